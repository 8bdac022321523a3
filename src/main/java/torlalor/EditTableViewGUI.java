/*
 * Lets the user choose which runner columns the view shows. The constructor builds one box per
 * name from GetColumnNames, Initialize copies the view's filter array into the boxes, and OK
 * copies the boxes back into that same array. The boxes and the array share indexes, so both must
 * follow the same column list. The frame is hidden rather than disposed, so one instance and its
 * boxes are reused; call Initialize before each show so the boxes match the current flags and
 * edition.
 */
package torlalor;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.LayoutStyle;

/**
 * Edit > Edit Table View: one check box per runner column. OK writes the boxes into the view's
 * column flags; the view applies the flags whenever this window hides, so Cancel changes nothing.
 */
public class EditTableViewGUI extends javax.swing.JFrame {

    /**
     * The view that supplies the column names and the filter array. It is read by initComponents,
     * so it must be set first.
     */
    TorlaLorView _racePtr;

    /** One box per column, indexed like the view's column names. */
    JCheckBox[] columnCheckBoxes;

    /** Creates new form EditTableViewGUI */
    public EditTableViewGUI(TorlaLorView view) {
        // Assigned before initComponents, which asks the view for its column names.
        _racePtr = view;
        initComponents();
        setLocationRelativeTo(null);
    }

    /**
     * Loads the boxes from the column flags. Columns the edition hides stay hidden whatever their
     * flag, so their boxes are disabled.
     */
    public void Initialize() {
        // OK writes into the array it gets from the view and never hands it back, so the flags
        // reach the view only through this shared array. The array must be at least as long as the
        // boxes.
        boolean[] filter = _racePtr.GetColumnFilterArray();
        for (int i = 0; i < columnCheckBoxes.length; i++) {
            columnCheckBoxes[i].setSelected(filter[i]);
            // A disabled box still shows its flag. OK writes that same value back, so the flag of
            // a column the edition hides comes through unchanged.
            columnCheckBoxes[i].setEnabled(!Edition.current().hides(i));
        }
    }

    private void initComponents() {
        titleLabel = new javax.swing.JLabel();
        checkBoxPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(torlalor.TorlaLorApp.class).getContext().getResourceMap(EditTableViewGUI.class);
        // Closing only hides the window and writes nothing, just like Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setTitle(resourceMap.getString("Form.title"));
        setName("Form");
        setResizable(false);

        titleLabel.setText(resourceMap.getString("titleLabel.text"));
        titleLabel.setName("titleLabel");

        checkBoxPanel.setName("checkBoxPanel");
        // Zero rows with three columns: the grid grows downward three boxes at a time, so 20
        // columns take 7 rows.
        checkBoxPanel.setLayout(new java.awt.GridLayout(0, 3));

        // The order of these names fixes the box indexes that Initialize and OK use.
        String[] names = _racePtr.GetColumnNames();
        columnCheckBoxes = new JCheckBox[names.length];
        for (int i = 0; i < names.length; i++) {
            columnCheckBoxes[i] = new JCheckBox(names[i]);
            columnCheckBoxes[i].setName("columnCheckBox" + i);
            checkBoxPanel.add(columnCheckBoxes[i]);
        }

        okButton.setText(resourceMap.getString("okButton.text"));
        okButton.setName("okButton");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setText(resourceMap.getString("cancelButton.text"));
        cancelButton.setName("cancelButton");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(titleLabel)
                    .addComponent(checkBoxPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(okButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton)))
                .addContainerGap())
        );

        // OK and Cancel get the same width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {cancelButton, okButton});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(titleLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(checkBoxPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(okButton)
                    .addComponent(cancelButton))
                .addContainerGap())
        );
        // Sizes the frame to hold all the boxes; the frame cannot be resized afterwards.
        pack();
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Every box is written, disabled ones included. That is safe for hidden columns only
        // because Initialize loaded their flags into the boxes.
        boolean[] filter = _racePtr.GetColumnFilterArray();
        for (int i = 0; i < columnCheckBoxes.length; i++) {
            filter[i] = columnCheckBoxes[i].isSelected();
        }
        setVisible(false);
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // The filter array is left as it was. The boxes keep their unsaved ticks until Initialize
        // reloads them on the next show.
        setVisible(false);
    }

    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel checkBoxPanel;
    private javax.swing.JButton okButton;
    private javax.swing.JLabel titleLabel;
}
