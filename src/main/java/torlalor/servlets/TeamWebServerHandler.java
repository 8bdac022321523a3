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
    private final TorlaLorView rtv;

    public TeamWebServerHandler(TorlaLorView rtv)
    {
        this.rtv = rtv;
    }

    /** The scores of every division, taken in one EDT call. TeamScorer results are plain Java. */
    private static final class Scores
    {
        int scorers;
        int maxCounters;
        final List<String> names = new ArrayList<String>();
        final List<TeamScorer.Result> results = new ArrayList<TeamScorer.Result>();
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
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
                for (Map.Entry<Integer, MeetSheetBuilder.DivisionTab> tab : ResultsView.tabs(rtv).entrySet())
                {
                    s.names.add(WebUi.str(tab.getValue().name));
                    s.results.add(DivisionScoring.score(tab.getValue().model, s.scorers, s.maxCounters));
                }
                return s;
            }
        });

        StringBuilder b = new StringBuilder("<h1 class=\"page-title\">Team scores</h1>"); //$NON-NLS-1$
        if (!race.hasTeams)
        {
            b.append("<div class=\"panel empty\"><p>This race has no teams.</p></div>"); //$NON-NLS-1$
        }
        else
        {
            b.append("<p class=\"muted\">Best ").append(scores.scorers).append(" Counters score per team (max ") //$NON-NLS-1$ //$NON-NLS-2$
                    .append(scores.maxCounters).append(" flagged). Missing scorer = Counters finished + 1. Lowest total wins.</p>"); //$NON-NLS-1$
            for (int d = 0; d < scores.results.size(); d++)
                division(b, scores.names.get(d), scores.results.get(d), scores.maxCounters);
        }
        WebUi.send(resp, WebUi.page(race, "Team scores", "teams", WebAuth.session(req), b.toString())); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** One division's standings: Place, Team, Total, C1..C{maxCounters}, Missing. */
    private static void division(StringBuilder b, String name, TeamScorer.Result result, int maxCounters)
    {
        b.append("<section class=\"panel\"><div class=\"panel-head\"><h2>").append(WebUi.esc(name)).append("</h2></div>"); //$NON-NLS-1$ //$NON-NLS-2$
        if (result.teams.isEmpty())
        {
            b.append("<div class=\"empty\"><p>No teams in this division.</p></div></section>"); //$NON-NLS-1$
            return;
        }
        b.append("<div class=\"table-wrap\"><table class=\"table compact-table\"><thead><tr>") //$NON-NLS-1$
                .append("<th class=\"rnum\">Place</th><th>Team</th><th class=\"rnum\">Total</th>"); //$NON-NLS-1$
        for (int i = 0; i < maxCounters; i++)
            b.append("<th class=\"rnum\">C").append(i + 1).append("</th>"); //$NON-NLS-1$ //$NON-NLS-2$
        b.append("<th class=\"rnum\">Missing (x").append(result.penaltyValue).append(")</th></tr></thead><tbody>"); //$NON-NLS-1$ //$NON-NLS-2$
        for (TeamScorer.TeamResult team : result.teams)
        {
            b.append("<tr><td class=\"rnum\">").append(team.rank).append("</td><td>").append(WebUi.esc(team.team)) //$NON-NLS-1$ //$NON-NLS-2$
                    .append("</td><td class=\"rnum\"><strong>").append(team.total).append("</strong></td>"); //$NON-NLS-1$ //$NON-NLS-2$
            // As in the window: a plain place counts, a (bracketed) one is beyond the scorers, and
            // places past maxCounters have no column.
            for (int i = 0; i < maxCounters; i++)
            {
                b.append("<td class=\"rnum\">"); //$NON-NLS-1$
                if (i < team.counterPlaces.size())
                {
                    int place = team.counterPlaces.get(i).intValue();
                    b.append(i < result.scorers ? String.valueOf(place) : "(" + place + ")"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                b.append("</td>"); //$NON-NLS-1$
            }
            // Blank rather than 0, so only teams short of scorers stand out.
            b.append("<td class=\"rnum\">").append(team.penalties == 0 ? "" : String.valueOf(team.penalties)) //$NON-NLS-1$ //$NON-NLS-2$
                    .append("</td></tr>"); //$NON-NLS-1$
        }
        b.append("</tbody></table></div><p class=\"muted small\">").append(result.counterFinishers) //$NON-NLS-1$
                .append(" Counters finished. Places in (brackets) are Counters beyond the scoring ") //$NON-NLS-1$
                .append(result.scorers).append(" and do not count.</p>"); //$NON-NLS-1$
        if (result.autoCounters)
            b.append("<p><strong>No Counters were flagged in this division, so each team's fastest ") //$NON-NLS-1$
                    .append(maxCounters).append(" finishers are used as its Counters.</strong></p>"); //$NON-NLS-1$
        for (String warning : result.warnings)
            b.append(WebUi.alert("error", "<strong>Warning:</strong> " + WebUi.esc(warning))); //$NON-NLS-1$ //$NON-NLS-2$
        b.append("</section>"); //$NON-NLS-1$
    }
}
