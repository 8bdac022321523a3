/*
 * Provides an editable list of strings for a wizard page: the user types an entry and adds it, or
 * selects one and deletes it. After each change, the handlers rebuild a hidden text field from the
 * list model, writing every entry followed by a tilde. The wizard page can then pick up the whole
 * list as one string under the name given to the constructor. Once any add or delete has run, the
 * list model, the visible JList and the hidden field hold the same entries in the same order.
 */
package torlalor.wizard;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class WizardGenericList extends JPanel {

    /**
     * Backs the JList; field initialisers run before the constructor body, so the model already
     * exists when initComponents binds it.
     */
    DefaultListModel myListModel = new DefaultListModel();

    
    /** Creates new form WizardGenericList */
    public WizardGenericList(String listName, String boxName) {
        // initComponents must run first, since it creates the label and the hidden field that the
        // next lines change. The label text set here replaces the one loaded from the resource
        // map.
        initComponents();
        listNameLabel.setText(listName);
        // The hidden field only carries the joined list; its name, for example racetypes-list, is
        // the key under which the wizard page stores its text.
        settingsBox.setVisible(false);
        settingsBox.setName(boxName);

    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        listNameLabel = new javax.swing.JLabel();
        addButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        wizardList = new javax.swing.JList();
        newListItemText = new javax.swing.JTextField();
        settingsBox = new javax.swing.JTextField();

        setName("Form"); // NOI18N

        // The label and button texts and the label font are looked up in this class's resource map
        // by component name.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(torlalor.TorlaLorApp.class).getContext().getResourceMap(WizardGenericList.class);
        listNameLabel.setFont(resourceMap.getFont("listNameLabel.font")); // NOI18N
        listNameLabel.setText(resourceMap.getString("listNameLabel.text")); // NOI18N
        listNameLabel.setName("listNameLabel"); // NOI18N

        addButton.setText(resourceMap.getString("addButton.text")); // NOI18N
        addButton.setName("addButton"); // NOI18N
        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });

        deleteButton.setText(resourceMap.getString("deleteButton.text")); // NOI18N
        deleteButton.setName("deleteButton"); // NOI18N
        deleteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        wizardList.setModel(myListModel);
        wizardList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        wizardList.setName("wizardList"); // NOI18N
        jScrollPane1.setViewportView(wizardList);

        newListItemText.setText(resourceMap.getString("newListItemText.text")); // NOI18N
        newListItemText.setName("newListItemText"); // NOI18N

        // Until the first add or delete, the hidden field keeps this resource text rather than a
        // joined list.
        settingsBox.setText(resourceMap.getString("settingsBox.text")); // NOI18N
        settingsBox.setName("settingsBox"); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The list and the entry field stretch to fill extra width from 220 and 163 pixel
        // defaults; the buttons and the hidden field keep their natural size.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)
                    .addComponent(listNameLabel)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(newListItemText, GroupLayout.DEFAULT_SIZE, 163, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(addButton))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(deleteButton)
                        .addGap(27, 27, 27)
                        .addComponent(settingsBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // The list is held at 145 pixels tall, and any extra height goes to the gap at the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(listNameLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 145, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(addButton)
                    .addComponent(newListItemText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(deleteButton)
                    .addComponent(settingsBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void addButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addButtonActionPerformed
        // Focus returns to the entry field so several items can be typed in a row.
        newListItemText.grabFocus();
        // Only an empty field is ignored; text made only of spaces is added as it stands, and
        // duplicates are allowed.
        if (!newListItemText.getText().isEmpty()){
            myListModel.addElement(newListItemText.getText());
            newListItemText.setText("");
            settingsBox.setText("");
            // Rebuilds the joined string from scratch: after adding S, M and L, the field reads
            // S~M~L~, with a tilde after the last entry too.
            for (int i = 0; i <myListModel.getSize(); i++) settingsBox.setText(settingsBox.getText() + myListModel.get(i) + "~");
        }
}//GEN-LAST:event_addButtonActionPerformed

    private void deleteButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteButtonActionPerformed
        newListItemText.grabFocus();
        // With nothing selected, getSelectedIndex gives -1, which remove would reject, so this
        // check skips the delete. Single selection means at most one item goes.
        if (wizardList.getSelectedIndices().length > 0){
            myListModel.remove(wizardList.getSelectedIndex());
            settingsBox.setText("");
            newListItemText.grabFocus();
            // Rebuilt as in add: deleting M from S, M, L leaves S~L~, and deleting the only entry
            // leaves an empty string.
            for (int i = 0; i <myListModel.getSize(); i++) settingsBox.setText(settingsBox.getText() + myListModel.get(i) + "~");
        }
    }//GEN-LAST:event_deleteButtonActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton addButton;
    private javax.swing.JButton deleteButton;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel listNameLabel;
    private javax.swing.JTextField newListItemText;
    private javax.swing.JTextField settingsBox;
    private javax.swing.JList wizardList;
    // End of variables declaration//GEN-END:variables

}
