/*
 * Serves the public results pages, chosen by the first segment of the path info. With no segment
 * it shows an overview card for each division, with its finish progress and leading team. A
 * numeric segment selects one division: its live banner and results panel, with a 30-second
 * refresh hook added to the body tag. A non-numeric segment gets 404, and an unknown number
 * redirects to the overview.
 */
package torlalor.servlets;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import torlalor.TorlaLorView;

public class RaceWebServerHandler extends HttpServlet
{
    private final TorlaLorView rtv;

    public RaceWebServerHandler(TorlaLorView rtv)
    {
        this.rtv=rtv;
    }

    @Override
    protected void doGet (HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        // A null path counts as "/". "/".split gives an empty array, so tab stays -1. "/3" gives
        // ["", "3"], and "/3/x" also uses only "3".
        String[] paths = (request.getPathInfo() == null ? "/" : request.getPathInfo()).split("/");
        int tab = -1;
        if (paths.length > 1) {
            // -2 is the fallback toInt returns for a segment it cannot parse; such segments get a
            // 404.
            tab = WebFields.toInt(paths[1], -2);
            if (tab == -2) {
                // A path that is not a division number is a bad address.
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
        }

        WebUi.RaceInfo race = WebUi.RaceInfo.read(rtv);
        ResultsView.Snapshot results = ResultsView.read(rtv);
        WebAuth.Session session = WebAuth.session(request);

        StringBuilder b = new StringBuilder();
        String title;
        if (tab < 0) {
            // Landing page: a card per division with live progress.
            title = "Results";
            b.append("<h1 class=\"page-title\">Results</h1>");
            b.append(divisionNav(results, -1));

            if (results.divisions.isEmpty()) {
                b.append("<div class=\"panel empty\"><p>No racers yet.</p></div>");
            } else {
                b.append("<div class=\"div-grid\">");
                for (ResultsView.Div d : results.divisions) {
                    // The percentage is rounded: 2 of 3 finishers gives 66.7, shown as 67. An
                    // empty division shows 0.
                    int pct = d.skiers.isEmpty() ? 0 : (int) Math.round(100.0 * d.finishers / d.skiers.size());
                    b.append("<a class=\"div-card\" href=\"/servlets/").append(d.tab).append("\">");
                    b.append("<h2>").append(WebUi.esc(d.name)).append("</h2>");
                    b.append("<span class=\"muted\">").append(d.finishers).append(" of ").append(d.skiers.size()).append(" finished</span>");
                    b.append("<span class=\"progress\"><span style=\"width:").append(pct).append("%\"></span></span>");
                    // The first entry of d.teams is shown as the leader, and only once someone has
                    // finished and that entry has a total.
                    if (results.hasTeams && d.finishers > 0 && !d.teams.isEmpty() && d.teams.get(0).total != null) {
                        b.append("<span class=\"small\">Leading: <strong>")
                                .append(WebUi.esc(d.teams.get(0).team))
                                .append("</strong> (").append(d.teams.get(0).total).append(")</span>");
                    }
                    b.append("</a>");
                }
                b.append("</div>");
            }
        } else {
            // An unknown number redirects to the overview, unlike a non-numeric path, which gets
            // 404.
            ResultsView.Div div = ResultsView.find(results, tab);
            if (div == null) {
                // No division with this number: send the visitor to the overview.
                WebUi.redirect(response, "/servlets/");
                return;
            }
            title = div.name;
            b.append("<h1 class=\"page-title\">").append(WebUi.esc(div.name)).append(": results</h1>");
            b.append(divisionNav(results, tab));
            // Live timing: say plainly that these results are provisional.
            b.append("<div class=\"results-banner results-live\" role=\"status\">")
                    .append("<strong><span class=\"dot dot-live\"></span> LIVE: not final</strong>")
                    .append("<span>Straight from the timing computer. This page refreshes every 30 seconds. Click a column heading to sort.</span>")
                    .append("</div>");
            b.append(ResultsView.divisionPanel(div, results.scorers, results.hasTeams, true, true, false));
        }

        String html = WebUi.page(race, title, "results", session, b.toString());
        // The literal "<body>" is matched exactly, so only division pages refresh, and only if the
        // layout writes the tag without attributes.
        if (tab >= 0)
            // Splice the refresh hook into the opening body tag.
            html = html.replaceFirst("<body>", "<body data-refresh=\"30\">");
        WebUi.send(response, html);
    }

    /**
     * Builds the division tabs. A selected value of -1 marks "All divisions" as active. The
     * overview gets no nav with fewer than two divisions, but a division page always gets one.
     */
    private String divisionNav(ResultsView.Snapshot results, int selected)
    {
        if (results.divisions.size() < 2 && selected < 0)
            return ""; // a single division: the overview is the page
        StringBuilder n = new StringBuilder("<nav class=\"subnav\"><a href=\"/servlets/\"")
                .append(selected < 0 ? " class=\"active\"" : "").append(">All divisions</a>");
        for (ResultsView.Div d : results.divisions)
            n.append("<a href=\"/servlets/").append(d.tab).append("\"")
                    .append(d.tab == selected ? " class=\"active\"" : "").append(">")
                    .append(WebUi.esc(d.name)).append("</a>");
        return n.append("</nav>").toString();
    }
}
