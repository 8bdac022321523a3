package torlalor.servlets;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.servlet.ServletException;

import torlalor.RaceSettings;
import torlalor.TorlaLorView;
import torlalor.TorlaLorView.ColumnIndex;
import torlalor.UndoableTableModel;

/**
 * Snapshot of the racer table for the web pages.
 *
 * <p>Pages read this off the Swing model on the EDT, so the rest of the handler
 * works from plain Java objects and never touches Swing during template
 * rendering.
 *
 * <p>The settings a registration form offers — the event names, team names,
 * shirt sizes — are copied here too.
 */
final class Racers {
    /** UUID column index, resolved once; every page indexes rows by it. */
    static final int UUID_COL = ColumnIndex.UUID.ordinal();

    /** One row per racer; cell values are coerced at each use site. */
    final List<Object[]> rows = new ArrayList<Object[]>();

    /** The event names from settings. */
    String[] events = new String[0];
    /** The team names from settings. */
    String[] teams = new String[0];
    /** The shirt sizes from settings. */
    String[] shirts = new String[0];
    /** Whether this race has teams at all; if not, pages hide every team field. */
    boolean hasTeams;

    private Racers() {
    }

    /**
     * The model is copied inside Edt.call so Swing is touched only on the EDT. Later table edits
     * do not change this snapshot; the row arrays are new, but the cell objects are shared.
     */
    static Racers read(final TorlaLorView rtv) throws ServletException {
        return Edt.call(new Callable<Racers>() {
            public Racers call() {
                Racers r = new Racers();
                UndoableTableModel model = rtv.GetAllRunnersTableModel();
                for (int i = 0; i < model.getRowCount(); i++) {
                    Object[] row = new Object[model.getColumnCount()];
                    for (int c = 0; c < row.length; c++) {
                        row[c] = model.getValueAt(i, c);
                    }
                    r.rows.add(row);
                }

                RaceSettings settings = rtv.GetRaceSettings();

                r.events = strings(settings.GetRaceTypes());
                r.teams = strings(settings.GetTeamNames());
                r.shirts = strings(settings.GetShirtSizes());
                r.hasTeams = WebUi.hasTeams(settings);
                return r;
            }
        });
    }

    /**
     * A null settings list becomes an empty array, and null entries become the string "null".
     */
    private static String[] strings(Object[] a) {
        if (a == null) {
            return new String[0];
        }
        String[] out = new String[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = String.valueOf(a[i]);
        }
        return out;
    }

    /** The row carrying this UUID, or null. */
    Object[] byUuid(String uuid) {
        if (uuid == null || uuid.isEmpty()) {
            return null;
        }
        for (Object[] r : rows) {
            // Linear scan in which the first row with this UUID wins; cells are compared as
            // strings.
            if (uuid.equals(String.valueOf(r[UUID_COL]))) {
                return r;
            }
        }
        return null;
    }

    static String get(Object[] row, ColumnIndex c) {
        // A null row or a row too short for the column gives "" instead of throwing.
        return row == null || c.ordinal() >= row.length ? ""
                : WebUi.str(row[c.ordinal()]);
    }

    /** The model row carrying this UUID, or -1. */
    static int rowOf(TorlaLorView rtv, String uuid) {
        // Reads the live model, not a snapshot, so the index is a model row. uuid must not be
        // null.
        UndoableTableModel model = rtv.GetAllRunnersTableModel();
        for (int i = 0; i < model.getRowCount(); i++) {
            if (uuid.equals(String.valueOf(model.getValueAt(i, UUID_COL)))) {
                return i;
            }
        }
        return -1;
    }

    /** The ways a ticked checkbox can be written: true, yes or 1. */
    static boolean isTrue(Object v) {
        // A null value becomes "null" and so is false. " Yes " and "TRUE" are true; "2" is false.
        String s = String.valueOf(v).trim();
        return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equals("1");
    }

    /** Whether a row is checked in, i.e. its REGISTERED cell is 1. */
    static boolean checkedIn(Object[] row) {
        // Only a value of exactly 1 counts as checked in; a blank or unparseable cell falls back
        // to 0 and counts as not checked in.
        return WebFields.toInt(
                row[ColumnIndex.REGISTERED.ordinal()], 0) == 1;
    }
}
