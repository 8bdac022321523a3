/*
 * First wizard page: a panel of three labeled fields arranged with GroupLayout, labels in one
 * column and fields in the next, each row aligned on its baseline. The label texts and the date
 * tooltip come from the application's resource map for this class, not from the code. The date
 * field is a formatted field whose format object is taken from RaceSettings, and the constructor
 * fills it with today's date once the components exist.
 */
package torlalor.wizard;

import java.util.Date;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

/**
 * Race details page: the race name, the race director and the race date. The wizard collects the
 * fields by name: "raceNameTextField", "raceDirectorText" and "dateText".
 */
public class WizardPage0 extends JPanel {

    /** Creates new form WizardPage0 */
    public WizardPage0() {
        // The components must exist first, because dateText is null until initComponents runs.
        initComponents();
        // Today by default. The date is month/day/year, as the race settings read it; text that
        // is not such a date is put back to the last valid date when the field loses focus.
        dateText.setValue(new Date());
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        raceNameLabel = new javax.swing.JLabel();
        raceNameTextField = new javax.swing.JTextField();
        raceDirectorLabel = new javax.swing.JLabel();
        raceDirectorText = new javax.swing.JTextField();
        dateLabel = new javax.swing.JLabel();
        // Built with the race settings' own format object, which is what lets setValue(Date) show
        // as text and lets typed text parse back into a Date.
        dateText = new javax.swing.JFormattedTextField(torlalor.RaceSettings.DateFormat());

        setName("Form"); // NOI18N

        // Label texts and the tooltip are read from the TorlaLorApp resource map for WizardPage0,
        // so changing them means editing the resources, not this class.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(torlalor.TorlaLorApp.class).getContext().getResourceMap(WizardPage0.class);
        raceNameLabel.setText(resourceMap.getString("raceNameLabel.text")); // NOI18N
        raceNameLabel.setName("raceNameLabel"); // NOI18N

        // No text is set on this field; its name is how the wizard reads the value back, so
        // renaming it breaks that lookup.
        raceNameTextField.setName("raceNameTextField"); // NOI18N

        raceDirectorLabel.setText(resourceMap.getString("raceDirectorLabel.text")); // NOI18N
        raceDirectorLabel.setName("raceDirectorLabel"); // NOI18N

        raceDirectorText.setName("raceDirectorText"); // NOI18N

        dateLabel.setText(resourceMap.getString("dateLabel.text")); // NOI18N
        dateLabel.setName("dateLabel"); // NOI18N

        dateText.setToolTipText(resourceMap.getString("dateText.toolTipText")); // NOI18N
        dateText.setName("dateText"); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally, the labels share one leading-aligned column and the fields the next; the
        // two text fields start at 250 pixels and may stretch, while the date field stays at 100.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(raceNameLabel)
                    .addComponent(raceDirectorLabel)
                    .addComponent(dateLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(raceNameTextField, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                    .addComponent(raceDirectorText, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                    .addComponent(dateText, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        // Vertically, each label sits on its field's baseline and the rows are separated by
        // related gaps; the last container gap absorbs any extra height, so the rows stay at the
        // top.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(raceNameLabel)
                    .addComponent(raceNameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(raceDirectorLabel)
                    .addComponent(raceDirectorText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(dateLabel)
                    .addComponent(dateText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel dateLabel;
    /**
     * Holds a Date value, set by the constructor and parsed from typed text through the race
     * settings format.
     */
    private javax.swing.JFormattedTextField dateText;
    private javax.swing.JLabel raceDirectorLabel;
    private javax.swing.JTextField raceDirectorText;
    private javax.swing.JLabel raceNameLabel;
    private javax.swing.JTextField raceNameTextField;
    // End of variables declaration//GEN-END:variables

}
