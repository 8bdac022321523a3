/*
 * Collects one division's settings in a modal dialog that is filled, shown and then read. The
 * order of use is Initialize with the race types, optionally the Set methods to load an existing
 * division, then setVisible(true), which blocks because the dialog is modal. Once OK or Cancel
 * hides it, the caller checks IsComplete and reads the Get methods. The dialog is hidden rather
 * than disposed, so the same instance can be reused, and eventListModel is the one model shared by
 * Initialize, the event list and SetEventFilters.
 */
package torlalor;

import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;

/**
 * Division editor: the division's name, the sexes and the age range (both ends inclusive) it
 * takes, and the events it includes. OK hides the dialog with IsComplete() true; Cancel or the
 * close box hide it with IsComplete() false. The caller reacts when the dialog is hidden.
 */
public class RaceViewCreator extends javax.swing.JDialog {

    /**
     * Created by its field initializer before the constructor body runs, so it already exists when
     * initComponents hands it to eventList.
     */
    private final DefaultListModel eventListModel = new DefaultListModel();
    /**
     * Set only by Initialize and the OK and Cancel handlers; the close box leaves it untouched.
     */
    private boolean complete = false;

    /** Creates new form RaceViewCreator */
    public RaceViewCreator() {
        // No owner frame and modal true: setVisible(true) does not return to the caller until the
        // dialog is hidden.
        super((java.awt.Frame) null, true);
        initComponents();
        setLocationRelativeTo(null);
    }

    /**
     * Lists the race types as the events to choose from, none chosen, and resets the rest: no
     * name, both sexes, ages 0 to filteredRunnerViewPanel.ALL_AGES_MAX (all ages).
     */
    public void Initialize(Object[] raceTypes) {
        // Cleared first so an OK from an earlier use of this dialog is not read as this one's.
        complete = false;
        // Clearing before refilling keeps repeat calls from listing an event twice, and it drops
        // any earlier selection along with the removed entries.
        eventListModel.clear();
        for (Object raceType : raceTypes) {
            // Every entry is stored as a String, which GetEventFilters relies on when it copies
            // the selection into a String array; a null race type becomes the text null.
            eventListModel.addElement(String.valueOf(raceType));
        }
        divisionNameText.setText("");
        maleCheckBox.setSelected(true);
        femaleCheckBox.setSelected(true);
        minAgeSpinner.setValue(Integer.valueOf(0));
        maxAgeSpinner.setValue(Integer.valueOf(filteredRunnerViewPanel.ALL_AGES_MAX));
    }

    public boolean IsComplete() {
        return complete;
    }

    public String GetDivisionName() {
        return divisionNameText.getText();
    }

    public boolean IsMaleSelected() {
        return maleCheckBox.isSelected();
    }

    public boolean IsFemaleSelected() {
        return femaleCheckBox.isSelected();
    }

    public int GetMinAge() {
        // The spinner models hold Integers, so the cast reads the value directly; a number typed
        // but not yet committed is not seen unless OK committed it.
        return ((Number) minAgeSpinner.getValue()).intValue();
    }

    public int GetMaxAge() {
        return ((Number) maxAgeSpinner.getValue()).intValue();
    }

    /** The chosen events, as a String[] (the filter tab copies it into one). */
    public Object[] GetEventFilters() {
        // JList returns the selected values in list order, not in the order they were clicked;
        // with nothing chosen the result is an empty array.
        List selected = eventList.getSelectedValuesList();
        return (String[]) selected.toArray(new String[selected.size()]);
    }

    public void SetDivisionName(String name) {
        divisionNameText.setText(name);
    }

    /** Chooses the listed events that match a filter, ignoring case as the filter tab does. */
    public void SetEventFilters(String[] filters) {
        // Earlier choices are dropped first, so the result reflects only these filters.
        eventList.clearSelection();
        // Each listed event is compared with every filter, so a duplicate filter just selects the
        // same row again and a filter naming no listed event is skipped. With list 5K, 10K and
        // filters 5k, Half, only 5K is chosen. filters must not be null while the list has
        // entries, since the inner loop walks it.
        for (int i = 0; i < eventListModel.getSize(); i++) {
            for (String filter : filters) {
                if (String.valueOf(eventListModel.get(i)).equalsIgnoreCase(filter)) {
                    eventList.addSelectionInterval(i, i);
                }
            }
        }
    }

    public void SetFemaleSelected(boolean b) {
        femaleCheckBox.setSelected(b);
    }

    public void SetMaleSelected(boolean b) {
        maleCheckBox.setSelected(b);
    }

    public void SetMaxAge(int age) {
        maxAgeSpinner.setValue(Integer.valueOf(age));
    }

    public void SetMinAge(int age) {
        minAgeSpinner.setValue(Integer.valueOf(age));
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        divisionNameLabel = new javax.swing.JLabel();
        divisionNameText = new javax.swing.JTextField();
        maleCheckBox = new javax.swing.JCheckBox();
        femaleCheckBox = new javax.swing.JCheckBox();
        minAgeLabel = new javax.swing.JLabel();
        minAgeSpinner = new javax.swing.JSpinner();
        maxAgeLabel = new javax.swing.JLabel();
        maxAgeSpinner = new javax.swing.JSpinner();
        eventsLabel = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        eventList = new javax.swing.JList();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Hiding rather than disposing keeps the widgets for the next Initialize; the close box
        // changes no state, so IsComplete reads false only because Initialize cleared it.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(torlalor.TorlaLorApp.class).getContext().getResourceMap(RaceViewCreator.class);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        setName("Form"); // NOI18N

        divisionNameLabel.setText(resourceMap.getString("divisionNameLabel.text")); // NOI18N
        divisionNameLabel.setName("divisionNameLabel"); // NOI18N

        divisionNameText.setName("divisionNameText"); // NOI18N

        maleCheckBox.setText(resourceMap.getString("maleCheckBox.text")); // NOI18N
        maleCheckBox.setName("maleCheckBox"); // NOI18N

        femaleCheckBox.setText(resourceMap.getString("femaleCheckBox.text")); // NOI18N
        femaleCheckBox.setName("femaleCheckBox"); // NOI18N

        minAgeLabel.setText(resourceMap.getString("minAgeLabel.text")); // NOI18N
        minAgeLabel.setName("minAgeLabel"); // NOI18N

        // A null maximum leaves both age spinners with no upper bound; both have a floor of 0 and
        // step by 1, and Initialize resets their values on each use.
        minAgeSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(0), null, Integer.valueOf(1)));
        minAgeSpinner.setName("minAgeSpinner"); // NOI18N

        maxAgeLabel.setText(resourceMap.getString("maxAgeLabel.text")); // NOI18N
        maxAgeLabel.setName("maxAgeLabel"); // NOI18N

        // Starts at the all-ages value so a new division takes every age until narrowed.
        maxAgeSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(filteredRunnerViewPanel.ALL_AGES_MAX), Integer.valueOf(0), null, Integer.valueOf(1)));
        maxAgeSpinner.setName("maxAgeSpinner"); // NOI18N

        eventsLabel.setText(resourceMap.getString("eventsLabel.text")); // NOI18N
        eventsLabel.setName("eventsLabel"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // The list shows eventListModel, so Initialize's refill appears here without rebinding.
        eventList.setModel(eventListModel);
        // Several separate events can be chosen at once, each becoming one filter.
        eventList.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        eventList.setToolTipText(resourceMap.getString("eventList.toolTipText")); // NOI18N
        eventList.setName("eventList"); // NOI18N
        jScrollPane1.setViewportView(eventList);

        okButton.setText(resourceMap.getString("okButton.text")); // NOI18N
        okButton.setName("okButton"); // NOI18N
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Rows stack in one column; the name field and the event list widen with the dialog, while
        // OK and Cancel sit at its right edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(divisionNameLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(divisionNameText, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(maleCheckBox)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(femaleCheckBox))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(minAgeLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(minAgeSpinner, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(maxAgeLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(maxAgeSpinner, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
                    .addComponent(eventsLabel)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(okButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton)))
                .addContainerGap())
        );
        // Vertically only the event list stretches, taking any extra height; the other rows keep
        // their preferred size.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(divisionNameLabel)
                    .addComponent(divisionNameText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(maleCheckBox)
                    .addComponent(femaleCheckBox))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(minAgeLabel)
                    .addComponent(minAgeSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(maxAgeLabel)
                    .addComponent(maxAgeSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(eventsLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 140, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(okButton)
                    .addComponent(cancelButton))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        // An age still being typed counts: it is committed before the dialog is read.
        try {
            // Both commits share one try block, so if the minimum's text fails to parse, the
            // maximum is not committed either.
            minAgeSpinner.commitEdit();
            maxAgeSpinner.commitEdit();
        } catch (java.text.ParseException e) {
            // Text that is not a number leaves the last valid age.
        }
        // Set before hiding because hiding releases the caller blocked in setVisible(true), which
        // then reads IsComplete.
        complete = true;
        setVisible(false);
    }//GEN-LAST:event_okButtonActionPerformed

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        // Cleared explicitly so Cancel wins even if an earlier OK left the flag set.
        complete = false;
        setVisible(false);
    }//GEN-LAST:event_cancelButtonActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel divisionNameLabel;
    private javax.swing.JTextField divisionNameText;
    /**
     * Its selection is what GetEventFilters reports; its entries are the race types given to
     * Initialize.
     */
    private javax.swing.JList eventList;
    private javax.swing.JLabel eventsLabel;
    private javax.swing.JCheckBox femaleCheckBox;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JCheckBox maleCheckBox;
    private javax.swing.JLabel maxAgeLabel;
    private javax.swing.JSpinner maxAgeSpinner;
    private javax.swing.JLabel minAgeLabel;
    private javax.swing.JSpinner minAgeSpinner;
    private javax.swing.JButton okButton;
    // End of variables declaration//GEN-END:variables

}
