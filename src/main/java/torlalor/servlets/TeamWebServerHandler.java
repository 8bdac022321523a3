/*
 * Renders the team standings page. doGet reads the race info, then gathers every division's name
 * and TeamScorer result in one Edt.call into a Scores holder, and builds HTML only from that
 * snapshot. division writes one panel per division: a C column for each allowed Counter, bracketed
 * places beyond the scorers, a penalty column and any warnings. Division and team names pass
 * through WebUi.esc before they enter the page, while numbers are appended as they are. WebUi.page
 * wraps the finished body together with the session, and WebUi.send writes it out.
 */
package torlalor.servlets;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import torlalor.RaceSettings;
import torlalor.TorlaLorView;
import torlalor.export.MeetSheetBuilder;
import torlalor.scoring.DivisionScoring;
import torlalor.scoring.TeamScorer;

/**
 * The team standings per division, as the desktop's Team Scores window shows them. Read-only and
 * open to everyone.
 */
public class TeamWebServerHandler extends HttpServlet
{
    /**
     * The view whose settings and division tabs are read on every request; set once in the
     * constructor.
     */
    private final TorlaLorView rtv;

    public TeamWebServerHandler(TorlaLorView rtv)
    {
        this.rtv = rtv;
    }

    /** The scores of every division, taken in one EDT call. TeamScorer results are plain Java. */
    private static final class Scores
    {
        /**
         * How many of each team's Counters score, from RaceSettings.getSignificant; places past
         * this index are shown bracketed.
         */
        int scorers;
        /**
         * Decides how many C columns every division table gets, and is also the cap passed to
         * DivisionScoring.score.
         */
        int maxCounters;
        /**
         * names and results are parallel lists: index d holds one division tab, in the order
         * tabs(rtv) iterated them.
         */
        final List<String> names = new ArrayList<String>();
        final List<TeamScorer.Result> results = new ArrayList<TeamScorer.Result>();
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        // Read outside the Edt call; its hasTeams decides whether the computed scores are shown at
        // all.
        WebUi.RaceInfo race = WebUi.RaceInfo.read(rtv);
        Scores scores = Edt.call(new Callable<Scores>()
        {
            @Override
            public Scores call()
            {
                Scores s = new Scores();
                // The same settings and scoring as TeamScoresFrame.refresh.
                s.scorers = RaceSettings.getSignificant();
                s.maxCounters = rtv.GetRaceSettings().GetMaxCounters();
                // Name and result are appended together in each pass, so the two lists stay
                // index-aligned.
                for (Map.Entry<Integer, MeetSheetBuilder.DivisionTab> tab : ResultsView.tabs(rtv).entrySet())
                {
                    s.names.add(WebUi.str(tab.getValue().name));
                    // Every division is scored with the same scorer count and Counter cap, so all
                    // panels share one column layout.
                    s.results.add(DivisionScoring.score(tab.getValue().model, s.scorers, s.maxCounters));
                }
                return s;
            }
        });

        StringBuilder b = new StringBuilder("<h1 class=\"page-title\">Team scores</h1>");
        // Without teams the scores are still computed above, but only the notice is shown.
        if (!race.hasTeams)
        {
            b.append("<div class=\"panel empty\"><p>This race has no teams.</p></div>");
        }
        else
        {
            b.append("<p class=\"muted\">Best ").append(scores.scorers).append(" Counters score per team (max ")
                    .append(scores.maxCounters).append(" flagged). Missing scorer = Counters finished + 1. Lowest total wins.</p>");
            // Walks the parallel lists by index; with no division tabs the page has only the
            // heading and the explanatory paragraph.
            for (int d = 0; d < scores.results.size(); d++)
                division(b, scores.names.get(d), scores.results.get(d), scores.maxCounters);
        }
        WebUi.send(resp, WebUi.page(race, "Team scores", "teams", WebAuth.session(req), b.toString()));
    }

    /** One division's standings: Place, Team, Total, C1..C{maxCounters}, Missing. */
    private static void division(StringBuilder b, String name, TeamScorer.Result result, int maxCounters)
    {
        b.append("<section class=\"panel\"><div class=\"panel-head\"><h2>").append(WebUi.esc(name)).append("</h2></div>");
        // A division without teams gets a closed section with a notice and no table; the early
        // return keeps the markup balanced.
        if (result.teams.isEmpty())
        {
            b.append("<div class=\"empty\"><p>No teams in this division.</p></div></section>");
            return;
        }
        b.append("<div class=\"table-wrap\"><table class=\"table compact-table\"><thead><tr>")
                .append("<th class=\"rnum\">Place</th><th>Team</th><th class=\"rnum\">Total</th>");
        // Exactly maxCounters C columns, so with maxCounters 5 the header reads Place, Team,
        // Total, C1 to C5, Missing.
        for (int i = 0; i < maxCounters; i++)
            b.append("<th class=\"rnum\">C").append(i + 1).append("</th>");
        // The header shows the per-missing-scorer value that the result carries.
        b.append("<th class=\"rnum\">Missing (x").append(result.penaltyValue).append(")</th></tr></thead><tbody>");
        for (TeamScorer.TeamResult team : result.teams)
        {
            b.append("<tr><td class=\"rnum\">").append(team.rank).append("</td><td>").append(WebUi.esc(team.team))
                    .append("</td><td class=\"rnum\"><strong>").append(team.total).append("</strong></td>");
            // As in the window: a plain place counts, a (bracketed) one is beyond the scorers, and
            // places past maxCounters have no column.
            for (int i = 0; i < maxCounters; i++)
            {
                b.append("<td class=\"rnum\">");
                // A team with fewer Counter places than maxCounters gets empty cells, so every row
                // is as wide as the header.
                if (i < team.counterPlaces.size())
                {
                    int place = team.counterPlaces.get(i).intValue();
                    // With scorers 3 and places [2, 5, 9, 14], the cells read 2, 5, 9, (14), and a
                    // fifth column would stay empty.
                    b.append(i < result.scorers ? String.valueOf(place) : "(" + place + ")");
                }
                b.append("</td>");
            }
            // Blank rather than 0, so only teams short of scorers stand out.
            b.append("<td class=\"rnum\">").append(team.penalties == 0 ? "" : String.valueOf(team.penalties))
                    .append("</td></tr>");
        }
        b.append("</tbody></table></div><p class=\"muted small\">").append(result.counterFinishers)
                .append(" Counters finished. Places in (brackets) are Counters beyond the scoring ")
                .append(result.scorers).append(" and do not count.</p>");
        // This notice appears only when the result reports that Counters were picked
        // automatically.
        if (result.autoCounters)
            b.append("<p><strong>No Counters were flagged in this division, so each team's fastest ")
                    .append(maxCounters).append(" finishers are used as its Counters.</strong></p>");
        // Each warning is escaped and wrapped in an error alert inside this division's section.
        for (String warning : result.warnings)
            b.append(WebUi.alert("error", "<strong>Warning:</strong> " + WebUi.esc(warning)));
        b.append("</section>");
    }
}
