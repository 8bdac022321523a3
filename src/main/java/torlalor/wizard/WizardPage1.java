/*
 * Provides the team settings panel of the race wizard: a team event checkbox, then a list of team
 * names that the user adds to by typing and removes from by selection. The add and delete handlers
 * rebuild a hidden settingsBox field from the list model, writing each name followed by a tilde,
 * so the names travel as one string. That field sits inside teamPanel, whose visibility the
 * checkbox toggles. The name list, entry field and buttons stay visible whatever the checkbox
 * state.
 */
package torlalor.wizard;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class WizardPage1 extends JPanel {

    /**
     * Holds the team names in display order; field initialisation creates it before initComponents
     * binds it to the JList.
     */
    DefaultListModel myListModel = new DefaultListModel();


    /** Creates new form WizardPage1 */
    public WizardPage1() {
        initComponents();
        // Both start hidden: teamPanel until the checkbox is ticked, and settingsBox throughout
        // the code here, since it only carries the joined names.
        teamPanel.setVisible(false);
        settingsBox.setVisible(false);

    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        teamEventCheckBox = new javax.swing.JCheckBox();
        teamPanel = new javax.swing.JPanel();
        settingsBox = new javax.swing.JTextField();
        jScrollPane1 = new javax.swing.JScrollPane();
        wizardList = new javax.swing.JList();
        listNameLabel = new javax.swing.JLabel();
        newListItemText = new javax.swing.JTextField();
        addButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();

        setName("Form"); // NOI18N

        // The checkbox text, tooltip, button texts and label font and text are looked up in this
        // class's resource map by component name.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(torlalor.TorlaLorApp.class).getContext().getResourceMap(WizardPage1.class);
        teamEventCheckBox.setText(resourceMap.getString("teamEventCheckBox.text")); // NOI18N
        teamEventCheckBox.setToolTipText(resourceMap.getString("teamEventCheckBox.toolTipText")); // NOI18N
        teamEventCheckBox.setName("teamEventCheckBox"); // NOI18N
        teamEventCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                teamEventCheckBoxActionPerformed(evt);
            }
        });

        teamPanel.setName("teamPanel"); // NOI18N

        // This resource text stays the field's value until the first add or delete replaces it.
        settingsBox.setText(resourceMap.getString("settingsBox.text")); // NOI18N
        // The component name is fixed as settingsBox here, rather than passed in as in the generic
        // list panel.
        settingsBox.setName("settingsBox"); // NOI18N

        GroupLayout teamPanelLayout = new GroupLayout(teamPanel);
        teamPanel.setLayout(teamPanelLayout);
        // teamPanel holds only the hidden field, so its size follows that field's preferred size
        // in both directions.
        teamPanelLayout.setHorizontalGroup(
            teamPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(settingsBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );
        teamPanelLayout.setVerticalGroup(
            teamPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(settingsBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        wizardList.setModel(myListModel);
        wizardList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        // The JList is named teamNameList, although the Java field holding it is wizardList.
        wizardList.setName("teamNameList"); // NOI18N
        jScrollPane1.setViewportView(wizardList);

        listNameLabel.setFont(resourceMap.getFont("listNameLabel.font")); // NOI18N
        listNameLabel.setText(resourceMap.getString("listNameLabel.text")); // NOI18N
        listNameLabel.setName("listNameLabel"); // NOI18N

        // No resource text is loaded for the entry field, so it starts empty.
        newListItemText.setName("newListItemText"); // NOI18N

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

        GroupLayout panelLayout = new GroupLayout(this);
        this.setLayout(panelLayout);
        // The list is fixed at 225 pixels wide, and the entry field stretches from 95. teamPanel
        // gets a preferred width of zero, behind a flexible gap of at least 90 and followed by a
        // fixed gap of 162.
        panelLayout.setHorizontalGroup(
            panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelLayout.createSequentialGroup()
                .addComponent(teamEventCheckBox)
                .addContainerGap())
            .addGroup(panelLayout.createSequentialGroup()
                .addComponent(listNameLabel)
                .addContainerGap())
            .addGroup(panelLayout.createSequentialGroup()
                .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(panelLayout.createSequentialGroup()
                        .addComponent(newListItemText, GroupLayout.DEFAULT_SIZE, 95, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(addButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(deleteButton))
                    .addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE))
                .addGap(27, 27, 27))
            .addGroup(GroupLayout.Alignment.TRAILING, panelLayout.createSequentialGroup()
                .addContainerGap(90, Short.MAX_VALUE)
                .addComponent(teamPanel, GroupLayout.PREFERRED_SIZE, 0, GroupLayout.PREFERRED_SIZE)
                .addGap(162, 162, 162))
        );
        // Vertically, extra height goes to the top gap, so the contents sit at the bottom:
        // checkbox, list, label, then the entry row, with teamPanel 3 pixels under the buttons.
        panelLayout.setVerticalGroup(
            panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(teamEventCheckBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 145, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(listNameLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(newListItemText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(deleteButton)
                    .addComponent(addButton))
                .addGap(3, 3, 3)
                .addComponent(teamPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void teamEventCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_teamEventCheckBoxActionPerformed
        // Runs on each click and shows teamPanel only while the box is ticked; it changes nothing
        // in the list model or the hidden text.
        if (teamEventCheckBox.isSelected()) teamPanel.setVisible(true);
        else teamPanel.setVisible(false);
}//GEN-LAST:event_teamEventCheckBoxActionPerformed

    private void addButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addButtonActionPerformed
        // Keeps typing focus in the entry field for the next name.
        newListItemText.grabFocus();
        // Only empty text is skipped; duplicate names or names made of spaces are added as typed.
        if (!newListItemText.getText().isEmpty()){
            myListModel.addElement(newListItemText.getText());
            settingsBox.setText("");
            newListItemText.setText("");
            // Rebuilt in full on every add: after adding Red and then Blue, the hidden field reads
            // Red~Blue~.
            for (int i = 0; i <myListModel.getSize(); i++) settingsBox.setText(settingsBox.getText() + myListModel.get(i) + "~");
        }
}//GEN-LAST:event_addButtonActionPerformed

    private void deleteButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteButtonActionPerformed
        newListItemText.grabFocus();
        // Guards against no selection, where getSelectedIndex returns -1 and remove would throw.
        // Single selection mode limits a delete to one name.
        if (wizardList.getSelectedIndices().length > 0){
            myListModel.remove(wizardList.getSelectedIndex());
            settingsBox.setText("");
            // Removing Red from Red, Blue leaves Blue~, and removing every name leaves the field
            // empty.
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
    /**
     * In the code here, its state only drives teamPanel's visibility.
     */
    private javax.swing.JCheckBox teamEventCheckBox;
    private javax.swing.JPanel teamPanel;
    private javax.swing.JList wizardList;
    // End of variables declaration//GEN-END:variables

}
