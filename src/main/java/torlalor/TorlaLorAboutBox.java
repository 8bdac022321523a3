/*
 * Builds a modal, fixed-size About dialog whose title, label texts and button action all come from
 * the Swing Application Framework resource and action maps for this class, so the visible wording
 * lives in resources rather than code. The constructor builds the components and only then makes
 * the close button the root pane's default button, so Enter dismisses the dialog. The button's
 * action runs closeAboutBox, which disposes the window just as the window's close box does.
 */
package torlalor;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

import org.jdesktop.application.Action;

/**
 * Help > About: the program's name and version, read from the application resources.
 */
public class TorlaLorAboutBox extends javax.swing.JDialog {

    public TorlaLorAboutBox(java.awt.Frame parent) {
        super(parent);
        initComponents();
        // Must come after initComponents, because closeButton is still null until initComponents
        // creates it.
        getRootPane().setDefaultButton(closeButton);
    }

    @Action
    public void closeAboutBox() {
        dispose();
    }

    private void initComponents() {
        appTitleLabel = new javax.swing.JLabel();
        versionLabel = new javax.swing.JLabel();
        appVersionLabel = new javax.swing.JLabel();
        appDescLabel = new javax.swing.JLabel();
        closeButton = new javax.swing.JButton();

        // Keys such as title and Application.title are resolved against the resource map kept for
        // this class in TorlaLorApp's application context.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(torlalor.TorlaLorApp.class).getContext().getResourceMap(TorlaLorAboutBox.class);
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(resourceMap.getString("title"));
        setModal(true);
        setName("aboutBox");
        setResizable(false);

        // Derives a font from the label's default: it keeps the existing style, adds bold by
        // OR-ing the style bits, and enlarges the font by 4 points. A 12-point plain font, for
        // example, becomes 16-point bold.
        appTitleLabel.setFont(appTitleLabel.getFont().deriveFont(appTitleLabel.getFont().getStyle() | java.awt.Font.BOLD, appTitleLabel.getFont().getSize() + 4));
        appTitleLabel.setText(resourceMap.getString("Application.title"));
        appTitleLabel.setName("appTitleLabel");

        versionLabel.setFont(versionLabel.getFont().deriveFont(versionLabel.getFont().getStyle() | java.awt.Font.BOLD));
        versionLabel.setText(resourceMap.getString("versionLabel.text"));
        versionLabel.setName("versionLabel");

        appVersionLabel.setText(resourceMap.getString("Application.version"));
        appVersionLabel.setName("appVersionLabel");

        appDescLabel.setText(resourceMap.getString("appDescLabel.text"));
        appDescLabel.setName("appDescLabel");

        // The action map is bound to this instance, so the action found under the name
        // closeAboutBox calls closeAboutBox on this dialog. setAction also gives the button its
        // text from that action.
        javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(torlalor.TorlaLorApp.class).getContext().getActionMap(TorlaLorAboutBox.class, this);
        closeButton.setAction(actionMap.get("closeAboutBox"));
        closeButton.setName("closeButton");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, all rows share one left-aligned column with container gaps on both sides.
        // The version caption and its value sit side by side with a related-sized gap, and the
        // close button is pushed to the trailing edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(appTitleLabel)
                    .addComponent(appDescLabel)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(versionLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(appVersionLabel))
                    .addComponent(closeButton, GroupLayout.Alignment.TRAILING))
                .addContainerGap())
        );
        // Vertically, the title, description, version row and button stack in that order. The
        // version pair is baseline-aligned, and unrelated-sized gaps set the version row and the
        // button apart from the text above.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(appTitleLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(appDescLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(versionLabel)
                    .addComponent(appVersionLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(closeButton)
                .addContainerGap())
        );
        // Sizes the dialog to its preferred layout size; because resizing is disabled, this is the
        // size the user sees.
        pack();
    }

    private javax.swing.JLabel appDescLabel;
    private javax.swing.JLabel appTitleLabel;
    private javax.swing.JLabel appVersionLabel;
    private javax.swing.JButton closeButton;
    private javax.swing.JLabel versionLabel;
}
