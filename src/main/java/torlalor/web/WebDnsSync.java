package torlalor.web;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.TableModel;

import torlalor.FinishStatus;
import torlalor.TorlaLorView;
import torlalor.license.MiniJson;
import torlalor.scoring.TeamScorer;

/**
 * DNS sync: racers the website marks DNS become DNS in the open race on this PC, when they
 * have no time here. Racers with a time or a DNF are only reported, never changed.
 */
public final class WebDnsSync {
    private WebDnsSync() {
    }

    /** Result of applying the website's DNS list to the open race. */
    public static final class Result {
        /** Names of the records just marked DNS here (they had no real time). */
        public final List<String> marked = new ArrayList<>();
        /** Rows where this race records DNS but the website doesn't. */
        public final List<Integer> appOnlyRows = new ArrayList<>();
        /**
         * Parallel to appOnlyRows: same order, one name per row.
         */
        public final List<String> appOnly = new ArrayList<>();
        /** Website DNS racers that have a time or a DNF here &mdash; never touched automatically. */
        public final List<String> haveTime = new ArrayList<>();

        /**
         * appOnlyRows is left out because it always grows together with appOnly.
         */
        public boolean anything() {
            return !marked.isEmpty() || !appOnly.isEmpty() || !haveTime.isEmpty();
        }
    }

    static String cell(TableModel m, int row, TorlaLorView.ColumnIndex col) {
        Object v = m.getValueAt(row, col.ordinal());
        // A null cell and the literal text "null" both read as empty.
        return (v == null || "null".equals(String.valueOf(v))) ? "" : String.valueOf(v).trim();
    }

    static String name(TableModel m, int row) {
        String bib = cell(m, row, TorlaLorView.ColumnIndex.BIB_NUMBER);
        // For example "Ann Lee (bib 12)", or "Ann Lee" when the bib is blank.
        return (cell(m, row, TorlaLorView.ColumnIndex.FIRSTNAME) + " "
                + cell(m, row, TorlaLorView.ColumnIndex.LASTNAME)).trim()
                + (bib.isEmpty() ? "" : " (bib " + bib + ")");
    }

    /** Non-empty web ids of the open race's rows. */
    public static List<String> uuids(TableModel m) {
        List<String> out = new ArrayList<>();
        for (int row = 0; row < m.getRowCount(); row++) {
            String u = cell(m, row, TorlaLorView.ColumnIndex.UUID);
            if (!u.isEmpty()) {
                out.add(u);
            }
        }
        return out;
    }

    /** Mark the website's DNS uuids that are still blank as DNS & report the rest. */
    public static Result apply(TableModel m, Collection<String> webDnsUuids) {
        // Copied into a set for lookups; duplicate uuids in the web list have no extra effect.
        Set<String> dns = new HashSet<>(webDnsUuids);
        Result r = new Result();
        for (int row = 0; row < m.getRowCount(); row++) {
            String u = cell(m, row, TorlaLorView.ColumnIndex.UUID);
            Object time = m.getValueAt(row, TorlaLorView.ColumnIndex.RACE_TIME.ordinal());
            if (dns.contains(u)) {
                // Order matters: existing DNS first, then DNF, then no time. Only a row with no
                // time is ever written.
                if (FinishStatus.isDns(time)) {
                    continue; // already DNS
                }
                if (FinishStatus.isDnf(time)) {
                    r.haveTime.add(name(m, row) + " is DNF here (they started)");
                } else if (FinishStatus.notFinished(time)) {
                    // No time recorded here: mark DNS, exactly as typing DNS would (listeners see it).
                    m.setValueAt("DNS", row, TorlaLorView.ColumnIndex.RACE_TIME.ordinal());
                    r.marked.add(name(m, row));
                } else {
                    r.haveTime.add(name(m, row) + " has a time (" + String.valueOf(time).trim() + ")");
                }
            } else if (FinishStatus.isDns(time)) {
                // These row indexes are only meaningful while the table's rows stay the same until
                // clearDns runs.
                r.appOnlyRows.add(row);
                r.appOnly.add(name(m, row));
            }
        }
        return r;
    }

    /**
     * Clear the DNS mark on the given rows; rows that are no longer DNS are left alone.
     */
    public static void clearDns(TableModel m, List<Integer> rows) {
        for (int row : rows) {
            // Checked again so a row retyped since apply() is not wiped.
            if (FinishStatus.isDns(m.getValueAt(row, TorlaLorView.ColumnIndex.RACE_TIME.ordinal()))) {
                m.setValueAt("", row, TorlaLorView.ColumnIndex.RACE_TIME.ordinal());
            }
        }
    }

    /**
     * Racer records of the open race: uuid, name, team, event, bib, start offset, and the
     * counter / DNS flags.
     */
    public static List<Map<String, Object>> racers(TableModel m) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int row = 0; row < m.getRowCount(); row++) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("uuid", cell(m, row, TorlaLorView.ColumnIndex.UUID));
            o.put("last", cell(m, row, TorlaLorView.ColumnIndex.LASTNAME));
            o.put("first", cell(m, row, TorlaLorView.ColumnIndex.FIRSTNAME));
            o.put("team", cell(m, row, TorlaLorView.ColumnIndex.TEAM));
            o.put("event", cell(m, row, TorlaLorView.ColumnIndex.EVENT));
            o.put("bib", cell(m, row, TorlaLorView.ColumnIndex.BIB_NUMBER));
            o.put("offset", cell(m, row, TorlaLorView.ColumnIndex.PARTICIPANT_START_TIME_OFFSET));
            // Sent as a boolean decided by TeamScorer, not as the raw cell text.
            o.put("counter", TeamScorer.isCounterValue(
                    m.getValueAt(row, TorlaLorView.ColumnIndex.COUNTER.ordinal())));
            o.put("dns", FinishStatus.isDns(
                    m.getValueAt(row, TorlaLorView.ColumnIndex.RACE_TIME.ordinal())));
            out.add(o);
        }
        return out;
    }

    static String json(List<Map<String, Object>> racers) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("racers", racers);
        // The list is wrapped under a single "racers" key.
        return MiniJson.write(body);
    }
}
