/*
 * Turns the desktop's live race tables into data for the web pages and renders one division as
 * HTML. read runs on the event thread through Edt.call. It asks tabs for the division tabs, builds
 * each one with MeetSheetBuilder.buildDivision and keeps the rows and team lines in a Snapshot of
 * Div objects. The pages then work from that snapshot. find picks a division by tab number, and
 * divisionPanel, time and urlPart turn it into the results table and team standings.
 */
package torlalor.servlets;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.servlet.ServletException;

import torlalor.RaceSettings;
import torlalor.TorlaLorView;
import torlalor.UndoableTableModel;
import torlalor.export.MeetSheetBuilder;
import torlalor.export.MeetSheetExporter;
import torlalor.export.MeetSheetPdf;

/**
 * Snapshot of the live results for the public pages, and the HTML pieces they share.
 *
 * <p>The divisions are the ones the meet sheet and the website mirror use (MeetSheetBuilder, in
 * provisional mode), read on the EDT into plain objects.
 */
final class ResultsView
{
    /**
     * Only static helpers and nested types, so nothing outside creates an instance.
     */
    private ResultsView()
    {
    }

    /** The results of the whole race at one moment. */
    static final class Snapshot
    {
        /** In tab order. Empty when the race has no racers. */
        List<Div> divisions = new ArrayList<Div>();
        /** Whether the race has teams, by the rule the nav uses. */
        boolean hasTeams;
        /** How many Counters score per team. */
        int scorers;
    }

    /** One division tab. */
    static final class Div
    {
        /** The number in /servlets/<tab>: the filter tab's index, or 0 for the all-runners tab. */
        int tab;
        /**
         * The division title as returned by WebUi.str for the built division's name.
         */
        String name;
        /** The racers that have a place. */
        int finishers;
        /**
         * Every racer of the division, placed or not, as buildDivision returned them;
         * divisionPanel sorts its own list rather than this one.
         */
        List<MeetSheetExporter.SkierRow> skiers;
        /** Team lines in standing order, the leader first. */
        List<MeetSheetExporter.TeamLine> teams;
    }

    /**
     * The division tabs by tab number: every filter tab that has a model, or the all-runners tab
     * (0) when there are none. Unlike MeetSheetBuilder.divisions, this does not refresh the
     * desktop's tables, so reading a page changes nothing. Must run on the EDT.
     */
    static Map<Integer, MeetSheetBuilder.DivisionTab> tabs(TorlaLorView rtv)
    {
        // A LinkedHashMap keeps the tabs in ascending tab number, which becomes the order of the
        // snapshot's divisions.
        Map<Integer, MeetSheetBuilder.DivisionTab> tabs = new LinkedHashMap<Integer, MeetSheetBuilder.DivisionTab>();
        // Filter tabs are numbered from 1 to the filter map's size; with three filters and no
        // model on tab 2, the keys are 1 and 3.
        for (int index = 1; index <= rtv.GetFilterMap().size(); index++)
        {
            UndoableTableModel model = rtv.GetTableModelFromTab(index);
            if (model != null)
                tabs.put(Integer.valueOf(index), new MeetSheetBuilder.DivisionTab(rtv.GetTabTitle(index), model));
        }
        // The all-runners tab stands in under key 0 only when no filter tab has a model.
        if (tabs.isEmpty())
            tabs.put(Integer.valueOf(0), new MeetSheetBuilder.DivisionTab(rtv.GetTabTitle(0), rtv.GetAllRunnersTableModel()));
        return tabs;
    }

    /** Reads the live results on the EDT. */
    static Snapshot read(final TorlaLorView rtv) throws ServletException
    {
        // The callable builds the whole snapshot on the event thread, and Edt.call hands the
        // result back to the request.
        return Edt.call(new Callable<Snapshot>()
        {
            @Override
            public Snapshot call()
            {
                // hasTeams and scorers are set before the empty check, so even an empty snapshot
                // tells the pages whether to show team columns.
                Snapshot s = new Snapshot();
                RaceSettings settings = rtv.GetRaceSettings();
                s.hasTeams = WebUi.hasTeams(settings);
                s.scorers = RaceSettings.getSignificant();
                // No racers at all: the overview says so instead of showing empty divisions.
                if (rtv.GetAllRunnersTableModel().getRowCount() == 0)
                    return s;
                // The scorer's warnings are for the desktop; the pages leave them out.
                List<String> warnings = new ArrayList<String>();
                for (Map.Entry<Integer, MeetSheetBuilder.DivisionTab> tab : tabs(rtv).entrySet())
                {
                    // Each tab is built in provisional mode with the race's scorer count and its
                    // maximum number of Counters.
                    MeetSheetExporter.Division built = MeetSheetBuilder.buildDivision(rtv, tab.getValue(),
                            MeetSheetExporter.Mode.PROVISIONAL, s.scorers, settings.GetMaxCounters(), warnings);
                    Div d = new Div();
                    d.tab = tab.getKey().intValue();
                    d.name = WebUi.str(built.name);
                    d.skiers = built.skiers;
                    d.teams = built.teams;
                    // Counts the rows that have a place, so a division of 12 racers with 9 placed
                    // reports 9.
                    for (MeetSheetExporter.SkierRow r : built.skiers)
                        if (r.place != null)
                            d.finishers++;
                    s.divisions.add(d);
                }
                return s;
            }
        });
    }

    /** The division with this tab number, or null. */
    static Div find(Snapshot results, int tab)
    {
        // A linear scan by tab number; a number that matches no division, such as the slideshow's
        // -1, gives null.
        for (Div d : results.divisions)
            if (d.tab == tab)
                return d;
        return null;
    }

    /**
     * The division's results table and, when the race has teams and someone has finished, its team
     * standings.
     *
     * @param sortable   headings sort the table (madtown.js)
     * @param links      names link to the racer's page
     * @param screen     the large-screen form: finishers only, in a bigger table
     */
    static String divisionPanel(Div div, int scorers, boolean hasTeams, boolean sortable, boolean links, boolean screen)
    {
        // A separate list, so filtering and sorting for display never reorder div.skiers, which
        // the team places below still read in full.
        List<MeetSheetExporter.SkierRow> rows = new ArrayList<MeetSheetExporter.SkierRow>();
        for (MeetSheetExporter.SkierRow r : div.skiers)
            if (!screen || r.place != null)
                rows.add(r);
        // Placed racers by place; the rest after them by team, then name, as on the meet sheet.
        Collections.sort(rows, new Comparator<MeetSheetExporter.SkierRow>()
        {
            @Override
            public int compare(MeetSheetExporter.SkierRow a, MeetSheetExporter.SkierRow b)
            {
                // Places 3 and 1 order as 1 then 3. A placed racer always precedes an unplaced
                // one. Two unplaced racers on ALPHA and beta compare by team ignoring case, so
                // ALPHA comes first.
                if (a.place != null && b.place != null)
                    return a.place.compareTo(b.place);
                if (a.place != null || b.place != null)
                    return a.place != null ? -1 : 1;
                int t = a.team.compareToIgnoreCase(b.team);
                return t != 0 ? t : a.name.compareToIgnoreCase(b.name);
            }
        });

        // A Counter's place scores only when it is one of its team's best `scorers`.
        Map<String, List<Integer>> teamPlaces = new HashMap<String, List<Integer>>();
        // Built from every racer of the division, not from the filtered rows, so the screen form
        // brackets the same places as the full page.
        for (MeetSheetExporter.SkierRow r : div.skiers)
        {
            if (r.counterPlace == null)
                continue;
            // Upper-cased with the root locale so that team names differing only in case share one
            // list, matching the case-insensitive sort above.
            String key = r.team.toUpperCase(Locale.ROOT);
            if (!teamPlaces.containsKey(key))
                teamPlaces.put(key, new ArrayList<Integer>());
            teamPlaces.get(key).add(r.counterPlace);
        }
        // Once sorted, a Counter's index in its list is its rank within the team. With scorers 3
        // and places 2, 5, 9, 14, the 14 sits at index 3 and is bracketed.
        for (List<Integer> places : teamPlaces.values())
            Collections.sort(places);

        // The attribute goes on every heading when sortable is set and on none otherwise.
        String sort = sortable ? " data-sort" : "";
        StringBuilder b = new StringBuilder();
        // The count uses every racer of the division, even when the screen form lists only
        // finishers.
        b.append("<section class=\"panel\"><div class=\"panel-head\"><h2>Results</h2><span class=\"muted\">")
                .append(div.finishers).append(" of ").append(div.skiers.size()).append(" finished</span></div>");
        // In the screen form rows is empty whenever nobody has a place yet, hence the two
        // different messages.
        if (rows.isEmpty())
        {
            b.append("<div class=\"empty\"><p>").append(screen ? "No finishers yet." : "No racers in this division.")
                    .append("</p></div>");
        }
        else
        {
            b.append("<div class=\"table-wrap\"><table class=\"table results-table")
                    .append(sortable ? " sortable" : "").append(screen ? " big-table" : "").append("\"><thead><tr>")
                    .append("<th class=\"rnum\"").append(sort).append(">Place</th>")
                    .append("<th class=\"rnum\"").append(sort).append(">Bib</th>")
                    .append("<th").append(sort).append(">Name</th>");
            if (hasTeams)
                b.append("<th").append(sort).append(">Team</th><th class=\"rnum\"").append(sort).append(">Team pts</th>");
            b.append("<th class=\"rnum\"").append(sort).append(">Time</th></tr></thead><tbody>");
            for (MeetSheetExporter.SkierRow r : rows)
            {
                // The first cell shows the place, else DNF, else DNS, else nothing; the time cell
                // is filled only for placed racers.
                b.append("<tr><td class=\"rnum\">")
                        .append(r.place != null ? String.valueOf(r.place) : r.dnf ? "DNF" : r.dns ? "DNS" : "")
                        .append("</td><td class=\"rnum\">").append(WebUi.esc(r.bib)).append("</td><td>");
                // The racer page finds a racer by bib, so a racer without one gets no link.
                if (links && !r.bib.trim().isEmpty())
                    b.append("<a href=\"/servlets/runner?bib=").append(urlPart(r.bib.trim())).append("\">")
                            .append(WebUi.esc(r.name)).append("</a>");
                else
                    b.append(WebUi.esc(r.name));
                b.append("</td>");
                if (hasTeams)
                {
                    b.append("<td>").append(WebUi.esc(r.team)).append("</td><td class=\"rnum\">");
                    if (r.counterPlace != null)
                    {
                        // Never null here, because every racer with a counterPlace was added to
                        // teamPlaces under the same upper-cased key.
                        List<Integer> places = teamPlaces.get(r.team.toUpperCase(Locale.ROOT));
                        // Places beyond the team's scorers are shown in brackets and do not count.
                        boolean scored = places.indexOf(r.counterPlace) < scorers;
                        b.append(scored ? String.valueOf(r.counterPlace) : "(" + r.counterPlace + ")");
                    }
                    b.append("</td>");
                }
                b.append("<td class=\"rnum\">").append(r.place != null ? WebUi.esc(time(r.total)) : "")
                        .append("</td></tr>");
            }
            b.append("</tbody></table></div>");
        }
        b.append("</section>");

        // Before anyone finishes every team has only penalties, so the standings wait for a
        // finisher, as the overview's leader does.
        if (hasTeams && div.finishers > 0 && !div.teams.isEmpty())
        {
            b.append("<section class=\"panel\"><div class=\"panel-head\"><h2>Team standings</h2></div>")
                    .append("<div class=\"table-wrap\"><table class=\"table compact-table").append(screen ? " big-table" : "")
                    .append("\"><thead><tr><th class=\"rnum\">Place</th><th>Team</th><th class=\"rnum\">Total</th></tr></thead><tbody>");
            // Equal totals share a place: 10, 10, 14 are places 1, 1, 3.
            int rank = 0;
            for (int i = 0; i < div.teams.size(); i++)
            {
                MeetSheetExporter.TeamLine t = div.teams.get(i);
                // A null total never equals the previous total, so a team without one always takes
                // its own row number as its place.
                if (i == 0 || t.total == null || !t.total.equals(div.teams.get(i - 1).total))
                    rank = i + 1;
                b.append("<tr><td class=\"rnum\">").append(rank).append("</td><td>").append(WebUi.esc(t.team))
                        .append("</td><td class=\"rnum\">").append(t.total == null ? "" : String.valueOf(t.total))
                        .append("</td></tr>");
            }
            // States the same scorer count that decided the brackets in the results table.
            b.append("</tbody></table></div><p class=\"muted small\">The best ").append(scorers)
                    .append(" Counters score per team; places in (brackets) do not count. Lowest total wins.</p></section>");
        }
        return b.toString();
    }

    /** A time in seconds as h:mm:ss.t, as on the meet sheet; "–" when there is none. */
    static String time(Double seconds)
    {
        return seconds == null ? "–" : MeetSheetPdf.hms(seconds.doubleValue(), true);
    }

    /** The value encoded for a URL query (UTF-8). */
    static String urlPart(String value)
    {
        // Null is encoded as the empty string. URLEncoder uses form encoding, so a space becomes +
        // and the bib A 12 becomes A+12.
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }
}
