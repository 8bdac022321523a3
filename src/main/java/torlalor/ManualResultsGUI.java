/*
 * Turns a typed bib and h:m:s time into a clock-format row of the view's time table. ClockTime
 * checks the text and pads it to the clock form. AddResult finds the slot by comparing time
 * strings, inserts the row, calls the race clock's RebuildIndexes and the view's
 * RefreshFinishOrders, then looks for a later row of the same bib. The add handler reports column
 * 0 of the row AddResult returns and clears the fields for the next entry. The frame only hides,
 * so one instance and its view reference are reused across openings.
 */
package torlalor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

/**
 * Records a finish by hand: a bib and its time become a row of the race clock's time table, placed
 * among the clock's rows in time order, and are then scored like a clock time.
 */
public class ManualResultsGUI extends javax.swing.JFrame {

    /**
     * The view whose time table, race clock and finish orders every add goes through; set once in
     * the constructor.
     */
    TorlaLorView _mainPanel;
    /**
     * Filled by initComponents and read by the add handler for its messages.
     */
    org.jdesktop.application.ResourceMap resourceMap;

    /** Hours, minutes, seconds and optional fraction, e.g. "0:21:07" or "0:21:07.25". */
    private static final Pattern TIME = Pattern.compile("(\\d{1,2}):([0-5]?\\d):([0-5]?\\d)(?:\\.(\\d{1,3}))?");

    /**
     * Built before the race settings exist, so only the view is kept here.
     */
    public ManualResultsGUI(TorlaLorView view) {
        _mainPanel = view;
        initComponents();
        setLocationRelativeTo(null);
    }

    /**
     * The clock's own text form, HH:MM:SS.mmm, so the time sorts and adjusts like a clock time;
     * null when the text is not h:m:s.
     */
    static String ClockTime(String text) {
        // Trimmed first because matches() needs the whole text to fit. Hours take one or two
        // digits, and minutes and seconds run 0 to 59 with an optional leading digit, so "0:60:00"
        // and "100:00:00" both return null.
        Matcher m = TIME.matcher(text.trim());
        if (!m.matches()) {
            return null;
        }
        // The fraction is right-padded to milliseconds: ".25" gives "25" + "00" = "2500", cut to
        // "250"; ".5" gives "500"; ".123" stays "123"; no fraction gives "000".
        String millis = m.group(4) == null ? "000" : (m.group(4) + "00").substring(0, 3);
        // Zero-padding every field gives one fixed width, so "0:7:5.5" becomes "00:07:05.500" and
        // plain string order matches time order in AddResult.
        return String.format("%02d:%02d:%02d.%s", Integer.parseInt(m.group(1)),
                Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), millis);
    }

    /**
     * Inserts the row above the first later time, so its sequence number, which RaceClock uses as
     * the place, counts every earlier finish. Returns the bib's finish row: as for clock times
     * that is its last row, so a later time of the same bib leaves this one a split.
     */
    int AddResult(String bib, String time) {
        ResultsTableModel timetable = _mainPanel.GetTimeTable();
        int row = 0;
        // Walks past every row whose time sorts at or before the new one, so an equal time goes
        // after the rows already there. With 00:20:00.000, 00:21:07.000 and 00:22:00.000, a new
        // 00:21:07.000 lands at row 2. String order equals time order only for rows in the same
        // padded form.
        while (row < timetable.getRowCount() && String.valueOf(timetable.getValueAt(row, 1)).compareTo(time) <= 0) {
            row++;
        }
        // The cells are sequence, time, bib and three empty ones. The sequence is left blank here
        // and read back by the add handler after the calls below.
        timetable.insertRow(row, new Object[]{"", time, bib, "", "", ""});
        // As after an edit of a time or bib in the clock's table.
        _mainPanel.raceClock.RebuildIndexes(0);
        _mainPanel.RefreshFinishOrders();
        // Only rows after the insert are searched, with the bib matched ignoring case, and the
        // last match wins. If the new row for bib 12 is at 3 and bib 12 also has a row at 7, then
        // 7 is returned.
        for (int r = row + 1; r < timetable.getRowCount(); r++) {
            if (String.valueOf(timetable.getValueAt(r, 2)).equalsIgnoreCase(bib)) {
                row = r;
            }
        }
        return row;
    }

    private void addButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Trimmed, so " 12 " and "12" are the same bib and a bib of only spaces counts as empty.
        String bib = bibTextField.getText().trim();
        String time = ClockTime(timeTextField.getText());
        // A bad entry leaves both fields as typed so they can be corrected.
        if (bib.isEmpty() || time == null) {
            messageLabel.setText(resourceMap.getString("badEntry.text"));
            return;
        }
        int row = AddResult(bib, time);
        // The value shown is column 0 of the bib's finish row, which is not the new row when the
        // bib already has a later time.
        messageLabel.setText(resourceMap.getString("added.text", bib, _mainPanel.GetTimeTable().getValueAt(row, 0)));
        // Cleared and focused on the bib so the next finish can be typed straight away.
        bibTextField.setText("");
        timeTextField.setText("");
        bibTextField.requestFocusInWindow();
    }

    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Cleared so the next opening doesn't show the last add's message; the frame is hidden,
        // not disposed, and keeps its fields.
        messageLabel.setText("");
        setVisible(false);
    }

    private void initComponents() {
        jLabel1 = new javax.swing.JLabel();
        bibTextField = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        timeTextField = new javax.swing.JTextField();
        addButton = new javax.swing.JButton();
        closeButton = new javax.swing.JButton();
        messageLabel = new javax.swing.JLabel();

        // Loaded before the first getString below and kept in the field for the add handler's
        // messages.
        resourceMap = org.jdesktop.application.Application.getInstance(torlalor.TorlaLorApp.class).getContext().getResourceMap(ManualResultsGUI.class);
        // Closing the window hides it like the Close button, so the same instance can be shown
        // again.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        setName("Form"); // NOI18N
        setResizable(false);

        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        bibTextField.setName("bibTextField"); // NOI18N

        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N

        timeTextField.setToolTipText(resourceMap.getString("timeTextField.toolTipText")); // NOI18N
        timeTextField.setName("timeTextField"); // NOI18N

        addButton.setText(resourceMap.getString("addButton.text")); // NOI18N
        addButton.setName("addButton"); // NOI18N
        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });

        closeButton.setText(resourceMap.getString("closeButton.text")); // NOI18N
        closeButton.setName("closeButton"); // NOI18N
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        messageLabel.setName("messageLabel"); // NOI18N

        // The labels sit in one column with the 100-pixel fields beside them. Add and Close are
        // right-aligned below, and the message label spans the width.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel1)
                            .addComponent(jLabel2))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(bibTextField, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                            .addComponent(timeTextField, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(addButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(closeButton))
                    .addComponent(messageLabel, GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(bibTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(timeTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(addButton)
                    .addComponent(closeButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(messageLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Sizes the frame to the layout's preferred sizes, which then stay fixed because the frame
        // is not resizable.
        pack();
    }

    // Variables declaration - do not modify
    private javax.swing.JButton addButton;
    private javax.swing.JTextField bibTextField;
    private javax.swing.JButton closeButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel messageLabel;
    private javax.swing.JTextField timeTextField;
    // End of variables declaration
}
