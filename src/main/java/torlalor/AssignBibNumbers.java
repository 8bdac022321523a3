/*
 * Runs a Swing dialog that plans bib numbers and optional start-time offsets for the runners table
 * and then writes them into it. The constructor builds the controls, gathers the events from Race
 * Settings and from the sheet into an ordered, editable list (the EventsModel rows), applies saved
 * preferences, and draws a preview. Each tick, First Bib edit, Up/Down move or option change calls
 * respace to re-space the First Bib blocks and refresh to rebuild a Plan from a fresh read of the
 * table. Assign builds the Plan again, confirms any overwrites, writes the planned cells into the
 * table model, saves the options and closes the dialog.
 */
package torlalor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import torlalor.TorlaLorView.ColumnIndex;
import torlalor.bibs.BibPlanner;
import torlalor.bibs.BibPlanner.StartFormat;

/**
 * Auto-assigns bib numbers (and, optionally, start-time offsets) from the
 * event list.
 *
 * Bibs are assigned per EVENT: an event's First Bib starts its number block.
 *
 * Two ways to treat events that already have bibs:
 *  - Keep (default): existing bibs stay. Only racers with NO bib get a number,
 *    after the event's highest bib already assigned.
 *  - Replace: every racer in the event is renumbered from First Bib.
 * In Replace mode, overlapping ranges of ticked events and bibs of unticked
 * events inside a ticked event's range are reported as errors.
 *
 * Racer order: racers keep the order their coach listed them. With "Rotate
 * teams" one racer per team is numbered in turn, following the Teams order
 * from Race Settings; a team that runs out drops out of the rotation.
 *
 * Start-time offsets are optional. Within each event the first group goes out
 * at 1:00, in bib order; the event's own offset from Tools -> Event Start Time
 * Offsets is added on top. Replace All Offsets recalculates EVERY racer's
 * offset; left off, only blank (or 00:00:00) offsets are filled.
 */
public class AssignBibNumbers extends JFrame
{
    /**
     * Parallel to INTERVAL_LABELS: the selected combo index picks the seconds between starts, so
     * both arrays must keep the same length and order.
     */
    private static final int[] INTERVALS = {10, 15, 30, 60};
    private static final String[] INTERVAL_LABELS = {"10 seconds", "15 seconds", "30 seconds", "1 minute"};

    /**
     * Supplies the runners table model, Race Settings (events and teams) and the per-event start
     * offsets, and is told to refresh and mark unsaved after Assign.
     */
    private final TorlaLorView view;
    /**
     * The order of these rows is the order in which bib blocks are laid out by respace, and it is
     * changed only by the Up/Down buttons.
     */
    private final EventsModel events = new EventsModel();
    private final JTable eventsTable = new JTable(events);
    private final JCheckBox replaceBibsBox = new JCheckBox("Replace All Bibs (start from scratch)");
    private final JCheckBox rotateBox = new JCheckBox("Rotate teams: one racer per team in turn");
    private final JCheckBox offsetBox = new JCheckBox("Assign Start Offset");
    private final JCheckBox replaceOffsetsBox = new JCheckBox("Replace All Offsets");
    private final JComboBox<String> intervalCombo = new JComboBox<>(INTERVAL_LABELS);
    private final JComboBox<StartFormat> formatCombo = new JComboBox<>(StartFormat.values());
    private final JLabel preview = new JLabel(" ");

    /** One racer row, remembered from the table. */
    static final class Row
    {
        /**
         * Model row index of the racer, used as the key in every Plan map and as the row written
         * by assign.
         */
        int row;            // model row
        String event;
        String team;
        /**
         * Trimmed cell text; only an empty text counts as "no bib", so a non-numeric text is kept
         * as is, never renumbered, and adds nothing to highest or keptBibs.
         */
        String bibText;
        Integer bib;        // null when blank or not a number
        String offset;
    }

    /** One event in the ordered list. */
    static final class EventRow
    {
        String name;
        /**
         * New events start ticked.
         */
        boolean include = true;
        int count;          // racers in the event
        int first;          // first bib (editable)
        int unbibbed;       // racers with no bib yet
        /**
         * Highest numeric bib on the sheet for this event, or null when none parses as a number;
         * set once by loadEvents.
         */
        Integer highest;    // highest bib already on it
        /**
         * Copied from the plan's range by refresh; shown in the Last Bib column only while the
         * event is ticked.
         */
        Integer plannedLast;
    }

    /** The computed result of a plan. */
    static final class Plan
    {
        /**
         * Model row to new bib. Insertion order follows the event order and then the numbering
         * order, so assign writes cells in that order.
         */
        final Map<Integer, Integer> bibs = new LinkedHashMap<>();
        /**
         * Model row to formatted offset, filled only when offsets are turned on.
         */
        final Map<Integer, String> offsets = new LinkedHashMap<>();
        /** event -> [first, last] */
        final Map<String, int[]> range = new HashMap<>();
        /**
         * Racers given a new bib per event, used only for the preview text.
         */
        final Map<String, Integer> newBibCount = new HashMap<>();
        final Map<String, Integer> newOffsetCount = new HashMap<>();
        /**
         * When set, the plan stopped early and its maps may be empty or partial; refresh and
         * assign check this first.
         */
        String error;
        /**
         * In Replace mode, the racers in ticked events whose bib cell was not empty; any number
         * above zero makes assign ask for confirmation.
         */
        int bibsReplaced;
        /**
         * Non-blank offsets that will be overwritten, which can only happen with Replace All
         * Offsets ticked.
         */
        int offsetsReplaced;
    }

    /**
     * Table model over the event rows: Assign, Event, Racers, No Bib, First Bib, and Last Bib
     * taken from plannedLast.
     */
    private final class EventsModel extends AbstractTableModel
    {
        final List<EventRow> rows = new ArrayList<>();

        private final String[] cols = {"Assign", "Event", "Racers", "No Bib", "First Bib", "Last Bib"};

        @Override public int getRowCount() { return rows.size(); }
        @Override public int getColumnCount() { return cols.length; }
        @Override public String getColumnName(int column) { return cols[column]; }
        @Override public Class<?> getColumnClass(int column)
        {
            // Boolean makes column 0 a checkbox, and Integer makes JTable parse the First Bib edit
            // into an Integer before setValueAt sees it.
            return column == 0 ? Boolean.class : (column == 1 ? String.class : Integer.class);
        }
        /**
         * Only the Assign tick and First Bib can be edited; the counts come from the sheet.
         */
        @Override public boolean isCellEditable(int row, int column) { return column == 0 || column == 4; }

        @Override public Object getValueAt(int row, int column)
        {
            EventRow r = rows.get(row);
            switch (column)
            {
                case 0: return r.include;
                // Racers with a blank event are grouped under the empty name.
                case 1: return r.name.isEmpty() ? "(no event)" : r.name;
                case 2: return r.count;
                case 3: return r.unbibbed;
                case 4: return r.first;
                default: return r.include ? r.plannedLast : null;
            }
        }

        /**
         * Only the rows below the edited one are re-spaced, so a typed First Bib stays as entered.
         * A non-positive or non-Integer First Bib is ignored, but refresh still runs.
         */
        @Override public void setValueAt(Object value, int row, int column)
        {
            EventRow r = rows.get(row);
            if ( column == 0 )
            {   // Ticking/unticking shifts the blocks of the events below.
                r.include = Boolean.TRUE.equals(value);
                respace(row + 1);
            }
            else if ( column == 4 && value instanceof Integer && (Integer) value > 0 )
            {
                r.first = (Integer) value;
                respace(row + 1);
            }
            refresh();
        }
    }

    public AssignBibNumbers(TorlaLorView view)
    {
        this.view = view;

        setTitle("Auto-Assign Bib Numbers");
        // Order matters: loadEvents must fill the event rows before loadPrefs, whose combo
        // selections fire the refresh listeners, and loadPrefs' respace must run before the last
        // refresh so the Last Bib column shows the spaced blocks.
        setIconImage(view.GetMainIcon());
        buildUi();
        loadEvents();
        loadPrefs();
        refresh();
        // Comes after refresh, whose pack has set the final size, so the centred position uses
        // that size.
        setLocationRelativeTo(null);
    }

    private void buildUi()
    {
        JPanel content = new JPanel(new BorderLayout(0, 10));
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        content.add(new JLabel(
                "<html><body style='width:460px'>Bibs are assigned per event, in the order below (use Up/Down). "
                + "Racers keep the order their coach listed them. Unless <b>Replace All Bibs</b> is ticked, bibs already "
                + "assigned are kept and only racers without one get a bib, after the event's highest bib.</body></html>"),
                BorderLayout.NORTH);

        // --- Ordered events table with Up/Down ---
        eventsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        eventsTable.setRowHeight(22);
        // Keeps the tick and count columns narrow so Event and the bib columns get the width.
        eventsTable.getColumnModel().getColumn(0).setMaxWidth(60);
        eventsTable.getColumnModel().getColumn(2).setMaxWidth(70);
        eventsTable.getColumnModel().getColumn(3).setMaxWidth(70);
        JScrollPane eventsScroll = new JScrollPane(eventsTable);
        eventsScroll.setPreferredSize(new Dimension(480, 110));

        JButton up = new JButton("Up");
        JButton down = new JButton("Down");
        // Up moves the selected event one row earlier, Down one row later.
        up.addActionListener(e -> move(-1));
        down.addActionListener(e -> move(1));
        JPanel arrows = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        // With gridx fixed at 0 and gridy left relative, each added button goes on a new row, so
        // Up sits above Down.
        gc.gridx = 0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = new Insets(0, 6, 4, 0);
        arrows.add(up, gc);
        arrows.add(down, gc);

        JPanel eventsPanel = new JPanel(new BorderLayout());
        eventsPanel.add(eventsScroll, BorderLayout.CENTER);
        eventsPanel.add(arrows, BorderLayout.EAST);

        // --- Options ---
        JPanel options = new JPanel(new GridBagLayout());
        GridBagConstraints oc = new GridBagConstraints();
        oc.gridx = 0;
        // Full-width rows span the four cells of the interval line below; gridy stays relative, so
        // these stack as rows 0 to 3.
        oc.gridwidth = 4;
        oc.anchor = GridBagConstraints.WEST;
        oc.insets = new Insets(2, 0, 2, 0);
        replaceBibsBox.setToolTipText("Renumber every racer in the ticked events, ignoring bibs already assigned.");
        options.add(replaceBibsBox, oc);
        rotateBox.setToolTipText("e.g. bib 1 Fort Kent, 2 Madawaska, 3 F.F., 4 P.I., 5 Fort Kent... "
                + "Teams follow the Teams list in Race Settings.");
        options.add(rotateBox, oc);
        JLabel rotateNote = new JLabel("      Teams take turns in the Teams order from Race Settings; a team that runs out drops out.");
        rotateNote.setFont(rotateNote.getFont().deriveFont(java.awt.Font.PLAIN, 11f));
        options.add(rotateNote, oc);

        oc.insets = new Insets(10, 0, 2, 0);
        options.add(offsetBox, oc);
        oc.gridwidth = 1;
        // Row 4 is the first row placed explicitly, right under offsetBox, which is row 3.
        oc.gridy = 4;
        oc.insets = new Insets(2, 24, 2, 6);
        options.add(new JLabel("Every:"), oc);
        oc.gridx = 1;
        oc.insets = new Insets(2, 0, 2, 12);
        options.add(intervalCombo, oc);
        oc.gridx = 2;
        oc.insets = new Insets(2, 0, 2, 6);
        options.add(new JLabel("Start:"), oc);
        oc.gridx = 3;
        oc.insets = new Insets(2, 0, 2, 0);
        options.add(formatCombo, oc);

        // Unticked, only blank offsets get filled; ticked, every racer's
        // offset is recalculated.
        oc.gridx = 0;
        oc.gridy = 5;
        oc.gridwidth = 4;
        oc.insets = new Insets(2, 20, 2, 0);
        replaceOffsetsBox.setToolTipText("Recalculate every racer's start offset. Unticked: "
                + "only racers with no offset (blank or 00:00:00) get one.");
        options.add(replaceOffsetsBox, oc);

        oc.gridy = 6;
        oc.insets = new Insets(4, 24, 0, 0);
        JLabel offsetNote = new JLabel(
                "<html><body style='width:420px'>The first group goes out at 1:00, in bib order. "
                + "Each event starts again at 1:00; its event offset (Tools &rarr; Event Start Time Offsets) "
                + "is added on top on the one race stopwatch.</body></html>");
        offsetNote.setFont(offsetNote.getFont().deriveFont(java.awt.Font.PLAIN, 11f));
        options.add(offsetNote, oc);

        oc.gridy = 7;
        oc.insets = new Insets(8, 0, 0, 0);
        preview.setForeground(new Color(30, 90, 30));
        options.add(preview, oc);

        // Switching between Keep and Replace changes every estimated block end, so all events
        // after the first get a new First Bib; the first row's First Bib is left as it is.
        replaceBibsBox.addActionListener(e -> { respace(1); refresh(); });
        offsetBox.addActionListener(e -> refresh());
        replaceOffsetsBox.addActionListener(e -> refresh());
        formatCombo.addActionListener(e -> refresh());
        intervalCombo.addActionListener(e -> refresh());
        rotateBox.addActionListener(e -> refresh());

        JPanel center = new JPanel(new BorderLayout(0, 10));
        center.add(eventsPanel, BorderLayout.NORTH);
        center.add(options, BorderLayout.CENTER);
        content.add(center, BorderLayout.CENTER);

        JButton assign = new JButton("Assign");
        JButton cancel = new JButton("Cancel");
        assign.addActionListener(e -> assign());
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
        buttons.add(assign);
        buttons.add(cancel);
        content.add(buttons, BorderLayout.SOUTH);

        setContentPane(content);
        // Enter in the dialog triggers Assign.
        getRootPane().setDefaultButton(assign);
    }

    /**
     * Rebuilds the whole plan from the live table on every call, so the preview and the Last Bib
     * column always match what Assign would write.
     */
    private void refresh()
    {
        boolean useOffsets = offsetBox.isSelected();
        formatCombo.setEnabled(useOffsets);
        replaceOffsetsBox.setEnabled(useOffsets);
        // The interval has no meaning for a mass start.
        intervalCombo.setEnabled(useOffsets && formatCombo.getSelectedItem() != StartFormat.MASS);

        Plan plan = plan();
        for ( EventRow r : events.rows )
        {
            int[] range = plan.range.get(r.name);
            // A ticked event whose racers end up with no numeric bib has no range, so its Last Bib
            // stays blank.
            r.plannedLast = range == null ? null : range[1];
        }
        // Signals every row as changed, which also clears the table selection; move selects the
        // row again afterwards.
        events.fireTableDataChanged();

        StringBuilder summary = new StringBuilder("<html>");
        if ( plan.error != null )
        {
            // An error replaces the whole summary, so no partial ranges are shown.
            summary.append("<font color='#b71c1c'>").append(plan.error).append("</font>");
        }
        else
        {
            int shown = 0;
            for ( EventRow r : events.rows )
            {
                int[] range = plan.range.get(r.name);
                if ( !r.include || range == null )
                    continue;
                int bibs = plan.newBibCount.containsKey(r.name) ? plan.newBibCount.get(r.name) : 0;
                int offsets = plan.newOffsetCount.containsKey(r.name) ? plan.newOffsetCount.get(r.name) : 0;
                summary.append(shown++ > 0 ? "<br>" : "")
                       .append("<b>").append(r.name.isEmpty() ? "(no event)" : r.name).append(":</b> bibs ")
                       .append(range[0]).append("&ndash;").append(range[1])
                       .append(", ").append(bibs).append(" new ").append(bibs == 1 ? "bib" : "bibs");
                if ( useOffsets )
                {
                    summary.append(", ").append(offsets).append(" new ").append(offsets == 1 ? "offset" : "offsets");
                    // Offset of the event's last starter.
                    StartFormat format = (StartFormat) formatCombo.getSelectedItem();
                    // Index count - 1 is the last starter's position in a start list holding every
                    // racer of the event, whether or not its offset changes.
                    int last = BibPlanner.offsetSeconds(r.count - 1, format, INTERVALS[intervalCombo.getSelectedIndex()]);
                    summary.append(" (01:00");
                    // When the last starter goes out at the first start time, as with one racer,
                    // only 01:00 is shown.
                    if ( last != BibPlanner.FIRST_START_SECONDS )
                        summary.append(" to ").append(BibPlanner.formatOffset(last).substring(last >= 3600 ? 0 : 3));
                    // The event offset is shown beside the range, not added into it, because the
                    // planned offsets stay relative to the event.
                    int eventOffset = view.GetStartTimeOffsetsFrame().GetEventOffsetSeconds(r.name);
                    if ( eventOffset > 0 )
                        summary.append(", +").append(BibPlanner.formatOffset(eventOffset)).append(" event offset");
                    summary.append(")");
                }
            }
        }
        preview.setText(summary.append("</html>").toString());
        pack();
    }

    /** Read every row of the runners table. */
    private List<Row> readRows()
    {
        UndoableTableModel model = view.GetAllRunnersTableModel();
        List<Row> rows = new ArrayList<>();
        for ( int i = 0; i < model.getRowCount(); ++i )
        {
            Row r = new Row();
            r.row = i;
            r.event = text(model.getValueAt(i, ColumnIndex.EVENT.ordinal()));
            r.team = text(model.getValueAt(i, ColumnIndex.TEAM.ordinal()));
            r.bibText = text(model.getValueAt(i, ColumnIndex.BIB_NUMBER.ordinal()));
            try
            {
                // Blank or non-numeric text throws here and leaves bib null; a signed text such as
                // -3 parses.
                r.bib = Integer.parseInt(r.bibText);
            }
            catch ( NumberFormatException ex )
            {
                r.bib = null;
            }
            r.offset = text(model.getValueAt(i, ColumnIndex.PARTICIPANT_START_TIME_OFFSET.ordinal()));
            rows.add(r);
        }
        return rows;
    }

    private static String text(Object value)
    {
        // Both null and the literal text "null" read as empty, so such cells count as having no
        // bib.
        return value == null || "null".equals(String.valueOf(value)) ? "" : String.valueOf(value).trim();
    }

    private void loadEvents()
    {
        // Seed from the configured events to keep their order, then fold in
        // whatever the sheet actually uses.
        Map<String, EventRow> byName = new LinkedHashMap<>();
        for ( Object type : view.GetRaceSettings().GetRaceTypes() )
        {
            String name = String.valueOf(type).trim();
            // Blank names and duplicates in the configured list are skipped, so each event appears
            // once.
            if ( !name.isEmpty() && !byName.containsKey(name) )
            {
                EventRow row = new EventRow();
                row.name = name;
                byName.put(name, row);
            }
        }

        for ( Row r : readRows() )
        {
            // Events found only on the sheet, including the blank event, are appended after the
            // configured ones in the order first met.
            EventRow row = byName.get(r.event);
            if ( row == null )
            {   // Event from the sheet that isn't in Race Settings.
                row = new EventRow();
                row.name = r.event;
                byName.put(r.event, row);
            }
            ++row.count;
            // Counts only empty cells; non-numeric bib text is neither unbibbed nor part of
            // highest.
            if ( r.bibText.isEmpty() )
                ++row.unbibbed;
            if ( r.bib != null && (row.highest == null || r.bib > row.highest) )
                row.highest = r.bib;
        }

        // Events with no racers are left out.
        List<String> typeOrder = new ArrayList<>(byName.keySet());
        List<EventRow> ordered = new ArrayList<>();
        for ( EventRow row : byName.values() )
        {
            if ( row.count > 0 )
                ordered.add(row);
        }
        // Events with a smaller event offset come first, and equal offsets keep their configured
        // order. Example: A and C at offset 0 and B at 600 give A, C, B.
        Collections.sort(ordered, new Comparator<EventRow>()
        {
            @Override public int compare(EventRow left, EventRow right)
            {
                int leftStart = view.GetStartTimeOffsetsFrame().GetEventOffsetSeconds(left.name);
                int rightStart = view.GetStartTimeOffsetsFrame().GetEventOffsetSeconds(right.name);
                // When there is an EVENT OFFSET, that governs whose race goes first

                if (leftStart != rightStart)
                    return Integer.compare(leftStart, rightStart);

                // Otherwise use event configured position to order
                return Integer.compare(typeOrder.indexOf(left.name), typeOrder.indexOf(right.name));
            }
        });
        events.rows.addAll(ordered);

        // The first event starts at 1.
        if ( !ordered.isEmpty() )
            ordered.get(0).first = 1;
    }

    /** Estimated last bib of an event's block. */
    private int estimatedLast(EventRow row)
    {
        if ( replaceBibsBox.isSelected() || row.highest == null )
            return row.first + row.count - 1;
        // Keep mode: racers without bibs are numbered after the kept ones;
        // already-bibbed racers keep their own numbers.
        int end = BibPlanner.keepModeStart(row.first, row.highest) + row.unbibbed - 1;
        return Math.max(row.highest, end);
    }

    /** Recompute First Bib of the ticked events from row index onward, keeping ordered blocks non-overlapping. */
    private void respace(int fromRow)
    {
        // Block end of the previous ticked event, including those above fromRow that are not
        // moved; 0 means no ticked event has been seen yet.
        int lastUsed = 0;
        for ( int i = 0; i < events.rows.size(); ++i )
        {
            EventRow row = events.rows.get(i);
            // Unticked events hold no block, so the next ticked event follows straight after the
            // last ticked one.
            if ( !row.include )
                continue;
            if ( i >= fromRow )
                row.first = lastUsed == 0 ? Math.max(1, row.first) : BibPlanner.nextBlockStart(lastUsed);
            lastUsed = estimatedLast(row);
        }
    }

    private void move(int direction)
    {
        int row = eventsTable.getSelectedRow();
        int target = row + direction;
        // Does nothing with no selection or when the move would leave the list.
        if ( row < 0 || target < 0 || target >= events.rows.size() )
            return;
        Collections.swap(events.rows, row, target);
        // The first ticked event starts again at 1.
        for ( EventRow r : events.rows )
        {
            // The whole order changed, so the first ticked event is reset to 1 and respace(0) lays
            // out every block again after it.
            if ( r.include )
            {
                r.first = 1;
                break;
            }
        }
        respace(0);
        refresh();
        // Reselects the moved event after refresh cleared the selection, so repeated presses keep
        // moving the same event.
        eventsTable.setRowSelectionInterval(target, target);
    }

    /** Compute every bib and offset change without touching the table. */
    Plan plan()
    {
        Plan plan = new Plan();
        boolean replaceBibs = replaceBibsBox.isSelected();
        List<Row> rows = readRows();

        List<EventRow> included = new ArrayList<>();
        Set<String> includedNames = new HashSet<>();
        for ( EventRow row : events.rows )
        {
            if ( row.include && row.count > 0 )
            {
                included.add(row);
                includedNames.add(row.name);
            }
        }
        if ( included.isEmpty() )
        {
            // Without a ticked event there is nothing to plan, and refresh shows this as the
            // error.
            plan.error = "Tick at least one event.";
            return plan;
        }

        // Bibs that stay, wherever they are: they must not be handed out again,
        // and must not sit inside a block someone else is about to take over.
        Set<Integer> keptBibs = new HashSet<>();
        List<String> clashes = new ArrayList<>();
        for ( Row r : rows )
        {
            // A racer is touched when its event is ticked and its bib is going to change: every
            // racer in Replace mode, only blank ones in Keep mode.
            boolean touched = includedNames.contains(r.event) && (replaceBibs || r.bibText.isEmpty());
            if ( !touched && r.bib != null )
                keptBibs.add(r.bib);

            if ( replaceBibs && !includedNames.contains(r.event) && r.bib != null )
            {   // A bib of an unticked event inside a ticked event's range.
                for ( EventRow e : included )
                {
                    // A ticked event's block is taken as first to first + count - 1, the bibs
                    // Replace mode uses at most.
                    if ( r.bib >= e.first && r.bib < e.first + e.count )
                        clashes.add(r.bibText + " (" + r.event + ")");
                }
            }
            // Counts any non-empty bib text, numeric or not, because all of them are overwritten
            // in Replace mode.
            if ( includedNames.contains(r.event) && replaceBibs && !r.bibText.isEmpty() )
                ++plan.bibsReplaced;
        }

        if ( replaceBibs )
        {
            // Overlapping ranges would interleave two events' racers.
            for ( int i = 0; i < included.size(); ++i )
            {
                for ( int j = i + 1; j < included.size(); ++j )
                {
                    EventRow left = included.get(i), right = included.get(j);
                    // Half-open blocks [first, first + count) are compared. Example: 1 with 10
                    // racers against 10 with 5 racers gives 1 < 15 and 10 < 11, so they overlap at
                    // bib 10.
                    if ( left.first < right.first + right.count && right.first < left.first + left.count )
                    {
                        plan.error = "Bib ranges overlap: " + left.name + " " + left.first + "-"
                                + (left.first + left.count - 1) + " and " + right.name + " " + right.first + "-"
                                + (right.first + right.count - 1) + ". Change a First Bib.";
                        return plan;
                    }
                }
            }
            if ( !clashes.isEmpty() )
            {
                // Lists at most six clashing bibs, followed by an ellipsis when there are more.
                plan.error = "Bibs already used in events you aren't renumbering: "
                        + String.join(", ", clashes.subList(0, Math.min(6, clashes.size())))
                        + (clashes.size() > 6 ? ", ..." : "") + ". Change a First Bib or tick those events too.";
                return plan;
            }
        }

        List<String> teamOrder = new ArrayList<>();
        for ( Object team : view.GetRaceSettings().GetTeamNames() )
            teamOrder.add(String.valueOf(team));
        // A null format means offsets are off, and each event then skips the offset step.
        StartFormat format = offsetBox.isSelected() ? (StartFormat) formatCombo.getSelectedItem() : null;
        // Read even when the combo is disabled, as in a mass start, where the interval is still
        // passed on.
        int interval = INTERVALS[intervalCombo.getSelectedIndex()];
        boolean replaceOffsets = replaceOffsetsBox.isSelected();

        for ( EventRow row : included )
        {
            List<BibPlanner.Racer> changing = new ArrayList<>();
            // Highest numeric bib kept in this event, or null when none; it raises the Keep-mode
            // start.
            Integer keepAtLeast = null;

            // Racers that keep their bib raise the start for the new ones.
            List<Row> eventRows = new ArrayList<>();
            for ( Row r : rows )
            {
                if ( !r.event.equals(row.name) )
                    continue;
                eventRows.add(r);
                // In Keep mode a racer with non-numeric bib text counts as kept and is not
                // renumbered, but leaves keepAtLeast unchanged.
                if ( replaceBibs || r.bibText.isEmpty() )
                    changing.add(new BibPlanner.Racer(r.row, r.event, r.team));
                else
                {
                    if ( r.bib != null && (keepAtLeast == null || r.bib > keepAtLeast) )
                        keepAtLeast = r.bib;
                }
            }

            // Replace mode starts at First Bib; Keep mode asks BibPlanner for a start that also
            // respects the highest kept bib.
            int start = replaceBibs ? row.first : BibPlanner.keepModeStart(row.first, keepAtLeast);

            // Number only the racers that change.
            Map<Integer, Integer> newBibs = BibPlanner.numberFrom(
                    BibPlanner.order(changing, teamOrder, rotateBox.isSelected()), start, keptBibs);
            plan.bibs.putAll(newBibs);
            plan.newBibCount.put(row.name, newBibs.size());

            // This event's final bibs, kept and new together, for the range
            // and for sorting the start order.
            Map<Integer, Integer> finalBib = new HashMap<>();
            for ( Row person : eventRows )
            {
                // A racer's final bib is the new one if assigned, otherwise its existing numeric
                // bib; racers with non-numeric text get no entry.
                Integer bib = newBibs.containsKey(person.row) ? newBibs.get(person.row) : person.bib;
                if ( bib != null )
                    finalBib.put(person.row, bib);
            }
            if ( !finalBib.isEmpty() )
                plan.range.put(row.name, new int[]{Collections.min(finalBib.values()), Collections.max(finalBib.values())});

            if ( format == null )
                continue;

            // Offsets restart for each event, in bib order.
            List<Row> starters = new ArrayList<>(eventRows);
            // Start order follows the final bib, racers without a numeric bib go last, and ties
            // between those fall back to sheet order.
            Collections.sort(starters, new Comparator<Row>()
            {
                @Override public int compare(Row left, Row right)
                {
                    Integer l = finalBib.get(left.row), rb = finalBib.get(right.row);
                    if ( l != null && rb != null )
                        return Integer.compare(l, rb);
                    if ( l == null && rb == null )
                        return Integer.compare(left.row, right.row);
                    return l == null ? 1 : -1;   // bibbed racers first
                }
            });
            int changedOffsets = 0;
            // Position i counts every starter, including those whose offsets are kept, so a filled
            // blank gets the time its place in bib order calls for.
            for ( int i = 0; i < starters.size(); ++i )
            {
                Row r = starters.get(i);
                boolean blank = BibPlanner.isBlankOffset(r.offset);
                if ( !replaceOffsets && !blank )
                    continue;
                plan.offsets.put(r.row, BibPlanner.formatOffset(BibPlanner.offsetSeconds(i, format, interval)));
                ++changedOffsets;
                if ( !blank )
                    ++plan.offsetsReplaced;
            }
            // Recorded even when zero so the preview can report "0 new offsets".
            plan.newOffsetCount.put(row.name, changedOffsets);
        }
        return plan;
    }

    private void assign()
    {
        // Commits a First Bib still being typed, whose setValueAt re-spaces and refreshes before
        // the plan is built.
        if ( eventsTable.isEditing() )
            eventsTable.getCellEditor().stopCellEditing();

        Plan plan = plan();
        if ( plan.error != null )
        {
            JOptionPane.showMessageDialog(this, plan.error);
            return;
        }
        // Nothing would change, so the table is left untouched and the dialog stays open.
        if ( plan.bibs.isEmpty() && plan.offsets.isEmpty() )
        {
            JOptionPane.showMessageDialog(this,
                    "Nothing to assign: every racer in the ticked events already has a bib"
                    + (offsetBox.isSelected() ? " and a start offset" : "")
                    + ".\nTick Replace All Bibs (or Replace All Offsets) to start from scratch.");
            return;
        }

        // Asks only when existing bibs or offsets would be overwritten; filling blanks goes ahead
        // without a prompt.
        if ( plan.bibsReplaced > 0 || plan.offsetsReplaced > 0 )
        {
            String what = (plan.bibsReplaced > 0 ? plan.bibsReplaced + " assigned bibs" : "")
                    + (plan.bibsReplaced > 0 && plan.offsetsReplaced > 0 ? " and " : "")
                    + (plan.offsetsReplaced > 0 ? plan.offsetsReplaced + " assigned start offsets" : "");

            int choice = JOptionPane.showConfirmDialog(this,
                    "This replaces " + what + ". Continue?", "Replace?", JOptionPane.OK_CANCEL_OPTION);
            if ( choice != JOptionPane.OK_OPTION )
                return;
        }

        UndoableTableModel table = view.GetAllRunnersTableModel();
        // Bibs are written as text, matching the strings readRows parses back.
        for ( Map.Entry<Integer, Integer> entry : plan.bibs.entrySet() )
            table.setValueAt(String.valueOf(entry.getValue()), entry.getKey(), ColumnIndex.BIB_NUMBER.ordinal());
        for ( Map.Entry<Integer, String> entry : plan.offsets.entrySet() )
            table.setValueAt(entry.getValue(), entry.getKey(), ColumnIndex.PARTICIPANT_START_TIME_OFFSET.ordinal());

        // Options are saved only after a successful Assign; Cancel keeps the previously saved
        // ones. The two Replace boxes are never saved.
        savePrefs();
        view.RefreshFilterViews();
        view.MarkUnsaved();
        dispose();
    }

    private static java.util.prefs.Preferences prefs()
    {
        // The system property can redirect the parent node; bib options live in its "bibs" child.
        return java.util.prefs.Preferences.userRoot()
                .node(System.getProperty("madtown.prefsNode", "madtown/timing")).node("bibs");
    }

    private void loadPrefs()
    {
        java.util.prefs.Preferences p = prefs();
        // The defaults are: rotation on, offsets off, the first interval, and the SINGLES format.
        rotateBox.setSelected(p.getBoolean("rotate", true));
        offsetBox.setSelected(p.getBoolean("offsets", false));
        // Clamps a stored index outside the array, for example 7 becomes 3.
        intervalCombo.setSelectedIndex(Math.max(0, Math.min(INTERVALS.length - 1, p.getInt("interval", 0))));
        StartFormat format = StartFormat.SINGLES;
        try
        {
            // An unknown stored format name throws and leaves SINGLES selected.
            format = StartFormat.valueOf(p.get("format", format.name()));
        }
        catch ( Exception ignore ) { }
        formatCombo.setSelectedItem(format);
        // Fills First Bib for every event after the first, using the restored options and Keep
        // mode, because the Replace All Bibs box always starts unticked.
        respace(1);
    }

    private void savePrefs()
    {
        java.util.prefs.Preferences p = prefs();
        p.putBoolean("rotate", rotateBox.isSelected());
        p.putBoolean("offsets", offsetBox.isSelected());
        p.putInt("interval", intervalCombo.getSelectedIndex());
        p.put("format", ((StartFormat) formatCombo.getSelectedItem()).name());
    }
}
