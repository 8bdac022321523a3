/*
 * Turns the live view into the exporter's meet model. build fills the header from RaceSettings,
 * asks divisions for the tabs to export, and hands each tab to buildDivision, which walks the
 * table rows into skier rows and collects team lines. Scoring warnings from every division pile
 * into the one meet.warnings list, each tagged with its division name. START mode leaves place,
 * times and team totals unset and lists teams alphabetically; other modes add results and keep the
 * scorer's team order and totals.
 */
package torlalor.export;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import javax.swing.table.TableModel;

import torlalor.FinishStatus;
import torlalor.RaceSettings;
import torlalor.TorlaLorView;
import torlalor.UndoableTableModel;
import torlalor.scoring.DivisionScoring;
import torlalor.scoring.TeamScorer;

/**
 * Builds an exporter Meet model from the live TorlaLorView: one division
 * per filter tab, scored via DivisionScoring, with the meet-header fields
 * from RaceSettings. When the view has no filter tabs, the All tab is used.
 */
public final class MeetSheetBuilder {
    private MeetSheetBuilder() {
    }

    /** One division tab's title paired with its table model. */
    public static final class DivisionTab {
        public final String name;
        public final TableModel model;

        public DivisionTab(String name, TableModel model) {
            this.name = name;
            this.model = model;
        }
    }

    /**
     * The tabs to export, one per filter tab that has a model. Falls back to
     * the All tab with all runners when there are none.
     */
    public static List<DivisionTab> divisions(TorlaLorView view) {
        // Runs before the filter map is read, so the count and the tab models below come from the
        // refreshed views.
        view.RefreshFilterViews();
        List<DivisionTab> tabs = new ArrayList<DivisionTab>();
        int filterCount = view.GetFilterMap().size();

        // Filter tabs sit at indices 1 to filterCount, with index 0 being the All tab used in the
        // fallback; for three filters, tabs 1, 2 and 3 are read and any whose model is null is
        // skipped.
        for (int index = 1; index <= filterCount; index++) {
            UndoableTableModel tabModel = view.GetTableModelFromTab(index);
            if (tabModel != null) {
                tabs.add(new DivisionTab(view.GetTabTitle(index), tabModel));
            }
        }

        if (tabs.isEmpty()) {
            tabs.add(new DivisionTab(view.GetTabTitle(0), view.GetAllRunnersTableModel()));
        }

        return tabs;
    }

    public static MeetSheetExporter.Meet build(TorlaLorView view, MeetSheetExporter.Mode mode) {
        RaceSettings settings = view.GetRaceSettings();
        MeetSheetExporter.Meet meet = new MeetSheetExporter.Meet();
        meet.mode = mode;
        meet.raceName = settings.GetRaceName();
        meet.hostedBy = settings.GetHostedBy();
        // Null when the setting is blank or does not match MM/dd/yyyy.
        meet.raceDate = parseRaceDate(settings.GetRaceDate());
        meet.generatedAt = new Date();

        for (DivisionTab division : divisions(view)) {
            // Divisions are added in tab order, and their warnings are appended to the shared
            // meet.warnings list as each is built.
            meet.divisions.add(buildDivision(view, division, mode, RaceSettings.getSignificant(),
                    settings.GetMaxCounters(), meet.warnings));
        }

        return meet;
    }

    public static MeetSheetExporter.Division buildDivision(TorlaLorView view, DivisionTab division,
            MeetSheetExporter.Mode mode, int significant, int maxCounters, List<String> warnings) {
        TableModel model = division.model;
        MeetSheetExporter.Division result = new MeetSheetExporter.Division();
        result.name = division.name;
        // Scored in every mode: it supplies warnings, counters and the team list.
        TeamScorer.Result scored = DivisionScoring.score(model, significant, maxCounters);

        for (String warning : scored.warnings) {
            warnings.add(division.name + ": " + warning);
        }

        for (int row = 0; row < model.getRowCount(); row++) {
            MeetSheetExporter.SkierRow skier = new MeetSheetExporter.SkierRow();
            skier.first = str(model.getValueAt(row, TorlaLorView.ColumnIndex.FIRSTNAME.ordinal()));
            skier.last = str(model.getValueAt(row, TorlaLorView.ColumnIndex.LASTNAME.ordinal()));
            // Trimming keeps a lone name clean: an empty first name and a last name of Lee give
            // "Lee", not " Lee".
            skier.name = (skier.first + " " + skier.last).trim();
            skier.uuid = str(model.getValueAt(row, TorlaLorView.ColumnIndex.UUID.ordinal()));
            skier.counter = TeamScorer.isCounterValue(
                    model.getValueAt(row, TorlaLorView.ColumnIndex.COUNTER.ordinal()));
            skier.team = str(model.getValueAt(row, TorlaLorView.ColumnIndex.TEAM.ordinal()));
            skier.bib = str(model.getValueAt(row, TorlaLorView.ColumnIndex.BIB_NUMBER.ordinal()));
            // DNS and DNF are both read from the race time cell.
            skier.dns = FinishStatus.isDns(model.getValueAt(row, TorlaLorView.ColumnIndex.RACE_TIME.ordinal()));
            skier.dnf = FinishStatus.isDnf(model.getValueAt(row, TorlaLorView.ColumnIndex.RACE_TIME.ordinal()));

            String eventName = str(model.getValueAt(row, TorlaLorView.ColumnIndex.EVENT.ordinal()));
            Double offset = DivisionScoring.parseSeconds(
                    model.getValueAt(row, TorlaLorView.ColumnIndex.PARTICIPANT_START_TIME_OFFSET.ordinal()));
            // Time out is the event's base offset plus the racer's own offset, with 0 used for a
            // missing frame or an unparseable cell; a base of 120 and a cell of 30 seconds give
            // 150.
            int eventBase = view.GetStartTimeOffsetsFrame() == null
                    ? 0 : view.GetStartTimeOffsetsFrame().GetEventOffsetSeconds(eventName);
            skier.timeOut = eventBase + (offset == null ? 0.0 : offset);

            if (mode != MeetSheetExporter.Mode.START) {
                skier.place = DivisionScoring.parsePlace(
                        model.getValueAt(row, TorlaLorView.ColumnIndex.PLACE.ordinal()));
                // Unplaced rows leave timeIn, total and counterPlace at the SkierRow defaults.
                if (skier.place != null) {
                    skier.timeIn = DivisionScoring.parseSeconds(
                            model.getValueAt(row, TorlaLorView.ColumnIndex.RACE_TIME.ordinal()));
                    skier.total = DivisionScoring.parseSeconds(
                            model.getValueAt(row, TorlaLorView.ColumnIndex.ADJUSTED_RACE_TIME.ordinal()));
                    TeamScorer.SkierResult scoredRow = scored.get(row);
                    skier.counterPlace = scoredRow == null ? null : scoredRow.counterPlace;
                }
            }

            // The scorer can only raise the counter flag, never clear it, so a row marked counter
            // in the table stays a counter.
            TeamScorer.SkierResult scoredRow = scored.get(row);

            if (scoredRow != null && scoredRow.counter) {
                skier.counter = true;
            }

            result.skiers.add(skier);
        }

        if (mode == MeetSheetExporter.Mode.START) {
            // Keying on the upper-cased name sorts teams without regard to case and merges names
            // that differ only in case; put overwrites, so "Ridge" then "RIDGE" yield one line
            // spelled RIDGE.
            TreeMap<String, String> teams = new TreeMap<String, String>();
            for (TeamScorer.TeamResult team : scored.teams) {
                teams.put(team.team.toUpperCase(Locale.ROOT), team.team);
            }
            for (String team : teams.values()) {
                result.teams.add(new MeetSheetExporter.TeamLine(team, null));
            }
        } else {
            for (TeamScorer.TeamResult team : scored.teams) {
                result.teams.add(new MeetSheetExporter.TeamLine(team.team, team.total));
            }
        }

        return result;
    }

    static Date parseRaceDate(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        try {
            // A new parser per call, since SimpleDateFormat is not thread-safe; lenient parsing
            // rolls an out-of-range month or day over instead of failing.
            SimpleDateFormat parser = new SimpleDateFormat("MM/dd/yyyy");
            parser.setLenient(true);
            return parser.parse(value.trim());
        } catch (ParseException ignored) {
            return null;
        }
    }

    /**
     * Null becomes the empty string; anything else becomes its trimmed String.valueOf text.
     */
    static String str(Object value) {
        return value == null ? "" : String.valueOf(value).trim();
    }
}
