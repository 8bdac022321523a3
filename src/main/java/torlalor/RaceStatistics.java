/*
 * Builds a plain-text summary of every row in the runner table and shows it read-only in a small
 * frame with a Close button. The constructor creates the widgets and then calls BuildReport once,
 * so the text never changes and later table edits need a new window. BuildReport walks each row,
 * tallying three columns into sorted maps and three yes/no columns into counters. It then writes
 * them out through resource strings, using AppendCounts for the grouped parts.
 */
package torlalor;

import java.util.Map;
import java.util.TreeMap;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.table.TableModel;

import torlalor.TorlaLorView.ColumnIndex;

/**
 * A report of the race drawn from the runner table as it is when the window opens: the number of
 * runners, runners per event, per sex and per shirt size, and how many have paid, signed the
 * waiver and checked in.
 */
public class RaceStatistics extends javax.swing.JFrame {

    /**
     * Source of the runner table; it must be set before BuildReport runs, which is why the
     * constructor assigns it first.
     */
    TorlaLorView _racePtr;

    /** Creates new form RaceStatistics */
    public RaceStatistics(TorlaLorView view) {
        _racePtr = view;
        setIconImage(java.awt.Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("torlalor/resources/plus.png")));
        // Must run before the report is written, since it creates reportTextArea.
        initComponents();
        setLocationRelativeTo(null);
        reportTextArea.setText(BuildReport());
        // Moves the caret back to the start so the scroll pane shows the first line rather than
        // the end of the text.
        reportTextArea.setCaretPosition(0);
    }

    /**
     * Paid and waiver cells count when they read true, yes or 1 (the ways the program and its web
     * pages write a ticked box); a runner is checked in when the Registered cell is 1.
     */
    String BuildReport() {
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(torlalor.TorlaLorApp.class).getContext().getResourceMap(RaceStatistics.class);
        TableModel runners = _racePtr.GetAllRunnersTableModel();

        // Each map is keyed by trimmed cell text and sorted by NaturalRowSorter.NATURAL, which
        // sets the order the groups are listed in; keys that comparator treats as equal share one
        // count.
        Map<String, Integer> byEvent = new TreeMap<String, Integer>(NaturalRowSorter.NATURAL);
        Map<String, Integer> bySex = new TreeMap<String, Integer>(NaturalRowSorter.NATURAL);
        Map<String, Integer> byShirt = new TreeMap<String, Integer>(NaturalRowSorter.NATURAL);
        int paid = 0, waivers = 0, checkedIn = 0;

        for (int r = 0; r < runners.getRowCount(); r++) {
            // Columns are found by ColumnIndex ordinals, so the table's column order must match
            // that enum's order.
            Count(byEvent, runners.getValueAt(r, ColumnIndex.EVENT.ordinal()));
            Count(bySex, runners.getValueAt(r, ColumnIndex.SEX.ordinal()));
            Count(byShirt, runners.getValueAt(r, ColumnIndex.SHIRT_SIZE.ordinal()));
            paid += IsTicked(runners.getValueAt(r, ColumnIndex.PAID.ordinal())) ? 1 : 0;
            waivers += IsTicked(runners.getValueAt(r, ColumnIndex.WAIVER.ordinal())) ? 1 : 0;
            // Only a cell reading exactly 1 after trimming counts; unlike the paid and waiver
            // columns, true or yes do not.
            checkedIn += String.valueOf(runners.getValueAt(r, ColumnIndex.REGISTERED.ordinal())).trim().equals("1") ? 1 : 0;
        }

        // Shown in place of an empty key, so runners with no event, sex or size still get a
        // visible line.
        String blank = resourceMap.getString("report.blank");
        StringBuilder report = new StringBuilder();
        // Each resource text takes its count as a format argument; a table with no rows gives 0 on
        // every line and headings with nothing under them.
        report.append(resourceMap.getString("report.runners", runners.getRowCount())).append('\n');
        report.append(resourceMap.getString("report.paid", paid)).append('\n');
        report.append(resourceMap.getString("report.waivers", waivers)).append('\n');
        report.append(resourceMap.getString("report.checkedIn", checkedIn)).append('\n');
        AppendCounts(report, resourceMap.getString("report.byEvent"), byEvent, blank);
        AppendCounts(report, resourceMap.getString("report.bySex"), bySex, blank);
        AppendCounts(report, resourceMap.getString("report.byShirt"), byShirt, blank);
        return report.toString();
    }

    /** A missing cell counts with the empty ones. */
    private static void Count(Map<String, Integer> counts, Object value) {
        // Trimming merges cells that differ only by spaces: sex cells M, " M", null and F give M:
        // 2, F: 1 and the blank text: 1.
        String key = (value == null) ? "" : String.valueOf(value).trim();
        Integer count = counts.get(key);
        counts.put(key, (count == null) ? 1 : count + 1);
    }

    private static boolean IsTicked(Object value) {
        // String.valueOf turns null into the text null, so a missing cell never counts; the words
        // match in any case, the digit only as 1.
        String s = String.valueOf(value).trim();
        return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equals("1");
    }

    private static void AppendCounts(StringBuilder report, String heading, Map<String, Integer> counts, String blank) {
        // A blank line sets each group apart from the lines before it.
        report.append('\n').append(heading).append('\n');
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            // Entries come out in the map's sorted order, indented four spaces, with the blank
            // text standing in for an empty key.
            report.append("    ").append(entry.getKey().isEmpty() ? blank : entry.getKey())
                    .append(": ").append(entry.getValue()).append('\n');
        }
    }

    /**
     * Closing the frame disposes it, just as the Close button does, so each report window is
     * released when shut; titles and the text area's font come from the resource map.
     */
    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        reportTextArea = new javax.swing.JTextArea();
        closeButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(torlalor.TorlaLorApp.class).getContext().getResourceMap(RaceStatistics.class);
        setTitle(resourceMap.getString("Form.title"));
        setName("Form");

        jScrollPane1.setName("jScrollPane1");

        reportTextArea.setEditable(false);
        reportTextArea.setColumns(40);
        reportTextArea.setRows(24);
        reportTextArea.setFont(resourceMap.getFont("reportTextArea.font"));
        reportTextArea.setName("reportTextArea");
        jScrollPane1.setViewportView(reportTextArea);

        closeButton.setText(resourceMap.getString("closeButton.text"));
        closeButton.setName("closeButton");
        closeButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The scroll pane stretches with the window while the Close button keeps its preferred
        // size at the right edge beneath it.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                    .addComponent(closeButton, GroupLayout.Alignment.TRAILING))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(closeButton)
                .addContainerGap())
        );
        pack();
    }

    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }

    // Variables declaration
    private javax.swing.JButton closeButton;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea reportTextArea;
    // End of variables declaration
}
