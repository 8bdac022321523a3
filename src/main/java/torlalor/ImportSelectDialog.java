/*
 * Shows one CSV header cell and a combo box of field names, and records which field the user
 * picks. The caller builds it, shows it, and after it closes reads getReturnStatus; a modal show
 * blocks until then. Only OK stores a real index: Skip stores -1, and the close box leaves the
 * starting -1. The header and choices must not be null.
 */
package torlalor;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

/**
 * Asks which runner field one CSV header cell fills. getReturnStatus() is the index of the chosen
 * field in choices, or -1 when the user skips the column or closes the dialog.
 */
public class ImportSelectDialog extends javax.swing.JDialog {

    /**
     * Starts at -1, so closing without a button reports a skip.
     */
    private int returnStatus = -1;

    /** Creates new form ImportSelectDialog */
    public ImportSelectDialog(java.awt.Frame parent, boolean modal, String header, String[] choices) {
        super(parent, modal);
        initComponents();
        columnText.setText(header);
        // DefaultComboBoxModel selects the first choice when the array is not empty, so OK picks
        // index 0 when no choice matches the header.
        fieldComboBox.setModel(new DefaultComboBoxModel(choices));
        // A header that names a field selects that field.
        for (int i = 0; i < choices.length; i++) {
            // The loop does not stop at a match, so if two choices differ only in case, the last
            // one stays selected. Only the header is trimmed: " Name " matches "name", but a
            // choice " Name" would not.
            if (choices[i].equalsIgnoreCase(header.trim())) {
                fieldComboBox.setSelectedIndex(i);
            }
        }
        // Packed again because the header text set above may be wider than the empty label the
        // form was first packed for.
        pack();
        // Centred over the parent once the size is known; a null parent centres it on screen.
        setLocationRelativeTo(parent);
    }

    /** The index into choices of the chosen field; negative to skip the column. */
    public int getReturnStatus() {
        return returnStatus;
    }

    private void initComponents() {
        columnLabel = new javax.swing.JLabel();
        columnText = new javax.swing.JLabel();
        fieldLabel = new javax.swing.JLabel();
        fieldComboBox = new javax.swing.JComboBox();
        okButton = new javax.swing.JButton();
        skipButton = new javax.swing.JButton();

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(torlalor.TorlaLorApp.class).getContext().getResourceMap(ImportSelectDialog.class);
        // Disposing ends a modal show, as the buttons do, without changing returnStatus.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(resourceMap.getString("Form.title"));
        setName("Form");

        columnLabel.setText(resourceMap.getString("columnLabel.text"));
        columnLabel.setName("columnLabel");

        columnText.setName("columnText");

        fieldLabel.setText(resourceMap.getString("fieldLabel.text"));
        fieldLabel.setName("fieldLabel");

        fieldComboBox.setName("fieldComboBox");

        okButton.setText(resourceMap.getString("okButton.text"));
        okButton.setName("okButton");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        skipButton.setText(resourceMap.getString("skipButton.text"));
        skipButton.setName("skipButton");
        skipButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                skipButtonActionPerformed(evt);
            }
        });

        // Enter presses OK and accepts the selected field.
        getRootPane().setDefaultButton(okButton);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Labels share one column, and the header text and combo box share another that stretches,
        // at 200 wide by default.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(columnLabel)
                            .addComponent(fieldLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(columnText, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                            .addComponent(fieldComboBox, 0, 200, Short.MAX_VALUE)))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(okButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(skipButton)))
                .addContainerGap())
        );

        // OK and Skip get the same width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {skipButton, okButton});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(columnLabel)
                    .addComponent(columnText))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(fieldLabel)
                    .addComponent(fieldComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(okButton)
                    .addComponent(skipButton))
                .addContainerGap())
        );
        pack();
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // getSelectedIndex is -1 when nothing is selected, for example with no choices, so OK then
        // acts like Skip.
        returnStatus = fieldComboBox.getSelectedIndex();
        // Disposing closes the dialog, so a caller blocked in a modal show can read the result.
        dispose();
    }

    private void skipButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Set again explicitly, so Skip always reports -1.
        returnStatus = -1;
        dispose();
    }

    private javax.swing.JLabel columnLabel;
    private javax.swing.JLabel columnText;
    private javax.swing.JComboBox fieldComboBox;
    private javax.swing.JLabel fieldLabel;
    private javax.swing.JButton okButton;
    private javax.swing.JButton skipButton;
}
