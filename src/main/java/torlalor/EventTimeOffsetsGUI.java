/*
 * Keeps a two-column table of race types and their start offsets, and works out adjusted times
 * from it. UpdateRaceTypes rebuilds the rows from the race settings and carries offsets over by
 * name. SetRaceOffsets fills the offsets by position. GetAdjustedTime and GetEventOffsetSeconds
 * look an event up by name and parse its offset with DivisionScoring.parseSeconds. Rebuilding,
 * writing by position, Close and the close box all commit any cell still being edited first. The
 * frame is only hidden, so the table and its offsets last for the whole session.
 */
package torlalor;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;

import torlalor.scoring.DivisionScoring;

/**
 * Event start time offsets: one start offset per race type, for events that start later than the
 * race clock. A runner's adjusted time is the race time less the event's offset less the runner's
 * own start offset. Offsets are typed as HH:MM:SS; one that is blank or does not parse counts as
 * no offset.
 */
public class EventTimeOffsetsGUI extends javax.swing.JFrame {

    /**
     * The text a new row starts with, and what GetRaceTimeOffset gives for a position past the
     * last row.
     */
    static final String NO_OFFSET = "00:00:00";

    /**
     * Source of the race settings whose race types Initialize lists.
     */
    private final TorlaLorView _view;

    /** Column 0 the race type, column 1 its offset; only the offset can be edited. */
    private final DefaultTableModel offsetsTableModel = new DefaultTableModel(new Object[] {"Race Type", "Start Offset (HH:MM:SS)"}, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            // Race type names cannot be edited, so matching by name in UpdateRaceTypes and
            // EventOffset stays stable.
            return column == 1;
        }
    };

    /** Creates new form EventTimeOffsetsGUI */
    public EventTimeOffsetsGUI(TorlaLorView view) {
        _view = view;
        initComponents();
        setIconImage(java.awt.Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("torlalor/resources/plus.png")));
        setLocationRelativeTo(null);
    }

    /** Lists the race types of the race settings, keeping the offsets already set. */
    public void Initialize() {
        UpdateRaceTypes(_view.GetRaceSettings().GetRaceTypes());
    }

    /**
     * One row per race type in the given order. A race type already listed keeps its offset; a
     * new one starts with none.
     */
    public void UpdateRaceTypes(Object[] raceTypes) {
        // Commits an edit first. Otherwise the value being typed would be lost when setRowCount(0)
        // clears the rows.
        StopEditing();
        // Offsets are collected before the table is cleared, since the old rows are the only
        // record of them. Example: rows 5K=00:05:00 and 10K=00:02:00 with new types [10K, 1M] give
        // 10K=00:02:00 and 1M=00:00:00, and 5K is dropped.
        String[] offsets = new String[raceTypes.length];
        for (int i = 0; i < raceTypes.length; i++) {
            offsets[i] = NO_OFFSET;
            for (int row = 0; row < offsetsTableModel.getRowCount(); row++) {
                // An exact, case-sensitive match on the text form, unlike EventOffset, which
                // ignores case and surrounding spaces. If a name appears twice, the first row's
                // offset is used.
                if (String.valueOf(offsetsTableModel.getValueAt(row, 0)).equals(String.valueOf(raceTypes[i]))) {
                    offsets[i] = String.valueOf(offsetsTableModel.getValueAt(row, 1));
                    break;
                }
            }
        }
        // Rows are rebuilt in the new order, which sets the positions that SetRaceOffsets and
        // GetRaceTimeOffset use.
        offsetsTableModel.setRowCount(0);
        for (int i = 0; i < raceTypes.length; i++) {
            offsetsTableModel.addRow(new Object[] {String.valueOf(raceTypes[i]), offsets[i]});
        }
    }

    /** Sets the offsets by position, as a race file's ~OFFSETS~ line lists them. */
    public void SetRaceOffsets(String[] offsets) {
        StopEditing();
        // Offsets beyond the last row are dropped, and rows beyond the last offset keep their
        // value. The rows must already be listed, for example by UpdateRaceTypes, or nothing is
        // set.
        for (int i = 0; i < offsets.length && i < offsetsTableModel.getRowCount(); i++) {
            offsetsTableModel.setValueAt(offsets[i], i, 1);
        }
    }

    /** The offset text of the race type at that position; no offset past the listed ones. */
    public Object GetRaceTimeOffset(int raceTypeIndex) {
        if (raceTypeIndex < offsetsTableModel.getRowCount()) {
            // The cell comes back as text, and a null cell becomes "null".
            return String.valueOf(offsetsTableModel.getValueAt(raceTypeIndex, 1));
        }
        return NO_OFFSET;
    }

    /**
     * The race time less the event's offset less the runner's own start offset, as
     * HH:mm:ss.SSS with hours not wrapped, zero-padded so that times sort correctly as text. A
     * time that does not parse is returned as it is; a negative result gets a leading "-".
     * Example: "00:30:00.000" in an event starting at "00:10:00" for a runner leaving at
     * "00:01:30" gives "00:18:30.000".
     */
    public String GetAdjustedTime(String time, String event, String startTimeOffset) {
        Double raceSeconds = DivisionScoring.parseSeconds(time);
        if (raceSeconds == null) {
            return time;
        }
        // A runner offset that does not parse counts as zero, while a race time that does not
        // parse returns early.
        Double runnerSeconds = DivisionScoring.parseSeconds(startTimeOffset);
        // Worked out in seconds as doubles and rounded once to whole milliseconds. For the example
        // above, 1800 − 600 − 90 = 1110 s, which gives 1110000 ms.
        long millis = Math.round((raceSeconds - EventOffset(event) - (runnerSeconds == null ? 0.0 : runnerSeconds)) * 1000.0);
        // The sign is split off so the fields below are formatted from the size alone; −90500 ms
        // prints as -00:01:30.500.
        String sign = millis < 0 ? "-" : "";
        millis = Math.abs(millis);
        // Hours are not taken modulo 24, so 90000000 ms prints as 25:00:00.000. Minutes and
        // seconds are modulo 60, and the last field is the leftover milliseconds.
        return String.format("%s%02d:%02d:%02d.%03d", sign, millis / 3600000, (millis / 60000) % 60, (millis / 1000) % 60, millis % 1000);
    }

    /** Shows the running race clock, HH:mm:ss.SSS, next to the offsets. */
    public void SetRaceTime(String time) {
        // Only sets the label text; nothing is recalculated.
        raceTimeLabel.setText(time);
    }

    /** The event's offset in whole seconds; 0 for an event that is not listed or has none. */
    public int GetEventOffsetSeconds(String eventName) {
        // The cast drops the fraction toward zero: 90.7 s gives 90, and −0.5 s gives 0.
        return (int) EventOffset(eventName);
    }

    /** Seconds of the event's offset; race types match the event ignoring case and spaces around. */
    private double EventOffset(String event) {
        for (int row = 0; row < offsetsTableModel.getRowCount(); row++) {
            // The first matching row wins. Example: the event " 5k " matches the race type "5K".
            // The event must not be null, since it is trimmed.
            if (String.valueOf(offsetsTableModel.getValueAt(row, 0)).trim().equalsIgnoreCase(event.trim())) {
                // The cell is parsed as it is stored; an offset that does not parse counts as
                // zero.
                Double seconds = DivisionScoring.parseSeconds(offsetsTableModel.getValueAt(row, 1));
                return seconds == null ? 0.0 : seconds;
            }
        }
        return 0.0;
    }

    /** An offset still being typed is kept before the rows are read or replaced. */
    private void StopEditing() {
        if (offsetsTable.isEditing()) {
            // Moves the typed text into the model; until then the model still holds the old value.
            offsetsTable.getCellEditor().stopCellEditing();
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        offsetsTable = new javax.swing.JTable();
        raceTimeTitleLabel = new javax.swing.JLabel();
        raceTimeLabel = new javax.swing.JLabel();
        closeButton = new javax.swing.JButton();

        // Closing hides rather than disposes, so the offsets are kept; the listener below commits
        // an edit before the window goes.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(torlalor.TorlaLorApp.class).getContext().getResourceMap(EventTimeOffsetsGUI.class);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        setName("Form"); // NOI18N
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                StopEditing();
            }
        });

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // Uses the field model rather than a new one, so the table and every method share the same
        // rows.
        offsetsTable.setModel(offsetsTableModel);
        offsetsTable.setToolTipText(resourceMap.getString("offsetsTable.toolTipText")); // NOI18N
        offsetsTable.setName("offsetsTable"); // NOI18N
        jScrollPane1.setViewportView(offsetsTable);

        raceTimeTitleLabel.setText(resourceMap.getString("raceTimeTitleLabel.text")); // NOI18N
        raceTimeTitleLabel.setName("raceTimeTitleLabel"); // NOI18N

        raceTimeLabel.setFont(resourceMap.getFont("raceTimeLabel.font")); // NOI18N
        raceTimeLabel.setText(resourceMap.getString("raceTimeLabel.text")); // NOI18N
        raceTimeLabel.setName("raceTimeLabel"); // NOI18N

        closeButton.setText(resourceMap.getString("closeButton.text")); // NOI18N
        closeButton.setName("closeButton"); // NOI18N
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The table takes any extra width, and a flexible gap pushes the close button to the right
        // edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(raceTimeTitleLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(raceTimeLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(closeButton)))
                .addContainerGap())
        );
        // Only the table grows in height; 200 is its preferred height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(raceTimeTitleLabel)
                    .addComponent(raceTimeLabel)
                    .addComponent(closeButton))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_closeButtonActionPerformed
        // Commits an edit before hiding, the same as the close box does.
        StopEditing();
        setVisible(false);
    }//GEN-LAST:event_closeButtonActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton closeButton;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable offsetsTable;
    private javax.swing.JLabel raceTimeLabel;
    private javax.swing.JLabel raceTimeTitleLabel;
    // End of variables declaration//GEN-END:variables

}
