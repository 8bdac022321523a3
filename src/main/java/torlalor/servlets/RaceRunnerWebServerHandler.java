/*
 * Shows one racer's place, time and team figures, looked up by bib in the results snapshot; the
 * handler makes no login check and passes the session only to the page layout. It scans the
 * divisions in order and takes the first skier whose trimmed bib equals the request value,
 * ignoring case. It then writes either a not-found panel or a header with stat tiles.
 */
package torlalor.servlets;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import torlalor.TorlaLorView;
import torlalor.export.MeetSheetExporter;

/**
 * The single-racer page: one racer's place, time and counter points.
 * It is read-only and needs no login.
 */
public class RaceRunnerWebServerHandler extends HttpServlet {

    /**
     * Set at construction; read here only through the two snapshot readers.
     */
    private final TorlaLorView rtv;

    public RaceRunnerWebServerHandler(TorlaLorView rtv) {
        this.rtv = rtv;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        // The racer is named by ?bib=, or by ?runnerid= when bib is absent.
        String bib = WebUi.param(req, "bib");
        // runnerid is only a second name for the same value and is matched against the bib field
        // too.
        if (bib.isEmpty()) {
            bib = WebUi.param(req, "runnerid");
        }

        WebUi.RaceInfo race = WebUi.RaceInfo.read(rtv);
        ResultsView.Snapshot results = ResultsView.read(rtv);

        MeetSheetExporter.SkierRow row = null;
        ResultsView.Div div = null;
        for (ResultsView.Div d : results.divisions) {
            for (MeetSheetExporter.SkierRow r : d.skiers) {
                // An empty value never matches, so a request with neither parameter gets the
                // not-found page. Only the stored bib is trimmed, so "?bib=a12" matches " A12 "
                // but "?bib= a12" does not.
                if (!bib.isEmpty() && r.bib.trim().equalsIgnoreCase(bib)) {
                    row = r;
                    div = d;
                    break;
                }
            }
            // The inner break leaves only the skier loop; this check stops the division loop as
            // well.
            if (row != null) {
                break;
            }
        }

        StringBuilder b = new StringBuilder();
        String title;
        if (row == null) {
            title = "Racer not found";
            // The bib comes from the request, so it is escaped before being echoed.
            b.append("<div class=\"panel empty\"><h1>No racer with bib ").append(WebUi.esc(bib)).append("</h1>")
                    .append("<p><a class=\"btn btn-secondary\" href=\"/servlets/\">Back to results</a></p></div>");
        } else {
            // Trimming removes the stray space when the first or last name is empty.
            title = (row.first + " " + row.last).trim();
            // Only a non-null place counts as finished; dnf and dns are checked only when there is
            // no place.
            boolean finished = row.place != null;
            b.append("<p><a href=\"/servlets/").append(div.tab).append("\">← ")
                    .append(WebUi.esc(div.name)).append("</a></p>");

            b.append("<section class=\"panel\"><div class=\"team-head\"><div class=\"team-badge\">")
                    .append(WebUi.esc(row.bib)).append("</div><div>")
                    .append("<h1 class=\"page-title\">").append(WebUi.esc(title)).append("</h1>")
                    .append("<span class=\"muted\">").append(WebUi.esc(row.team))
                    .append(row.team.isEmpty() ? "" : " · ").append(WebUi.esc(div.name)).append("</span></div></div>");

            b.append("<div class=\"stats\">");
            // Without a place, dnf wins over dns, and neither gives a dash.
            stat(b, finished ? String.valueOf(row.place) : (row.dnf ? "DNF" : row.dns ? "DNS" : "–"), "Place");
            stat(b, finished ? ResultsView.time(row.total) : "–", "Time");
            if (results.hasTeams) {
                stat(b, row.counter ? "Yes" : "No", "Counter");
                // Team points need both a finish and a non-null counterPlace.
                stat(b, finished && row.counterPlace != null ? String.valueOf(row.counterPlace) : "–", "Team points");
            }
            b.append("</div>");

            if (!finished) {
                b.append("<p class=\"muted\">")
                        .append(row.dnf ? "Did not finish." : row.dns ? "Did not start." : "No finish time yet.")
                        .append("</p>");
            }
            b.append("</section>");
        }

        WebUi.send(resp, WebUi.page(race, title, "results", WebAuth.session(req), b.toString()));
    }

    /**
     * Values are escaped here; labels are literals from doGet.
     */
    private static void stat(StringBuilder b, String value, String label) {
        b.append("<div class=\"stat\"><span class=\"stat-num\">").append(WebUi.esc(value))
                .append("</span><span class=\"stat-label\">").append(label).append("</span></div>");
    }
}
