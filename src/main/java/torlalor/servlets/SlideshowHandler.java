/*
 * Renders one division's results as a standalone big-screen page, in one of two modes chosen at
 * construction. The request picks a tab, and ResultsView reads a fresh snapshot for it. The body
 * tag carries the refresh time and, in stepping mode, the address of the next division. The table
 * comes from ResultsView.divisionPanel in its screen form, with no sortable headings and no racer
 * links.
 */
package torlalor.servlets;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import torlalor.TorlaLorView;

/**
 * A large-screen results display without the site's menus. /servlets/slideshow steps through the
 * divisions by itself (/servlets/slideshow?tab=n shows division n, then moves on to the next);
 * /servlets/showresults/n keeps showing division n. Read-only and open to everyone.
 */
public class SlideshowHandler extends HttpServlet
{
    /** Seconds each division stays on the screen before the next one. */
    private static final int STEP_SECONDS = 15;
    /** Seconds between reloads of a fixed division. */
    private static final int REFRESH_SECONDS = 30;

    /**
     * Read on every request, so each page shows the results as they stand at that moment.
     */
    private final TorlaLorView rtv;
    /** Set for /showresults/*: the division comes from the path and stays on the screen. */
    private final boolean fixed;

    public SlideshowHandler(TorlaLorView rtv)
    {
        // The one-argument constructor gives the stepping slideshow.
        this(rtv, false);
    }

    public SlideshowHandler(TorlaLorView rtv, boolean fixed)
    {
        this.rtv = rtv;
        this.fixed = fixed;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        // -1 means no division was asked for; find never matches it, because tab numbers start at
        // 0.
        int tab = -1;
        if (fixed)
        {
            // The path is read as on the results pages: /showresults/3 is tab 3, and a segment that
            // is not a number is a bad address. No number at all gives the stepping slideshow.
            String[] paths = (req.getPathInfo() == null ? "/" : req.getPathInfo()).split("/");
            if (paths.length > 1)
            {
                // -2 is the fallback for a segment WebFields.toInt does not read, and it answers
                // 404.
                tab = WebFields.toInt(paths[1], -2);
                if (tab == -2)
                {
                    resp.sendError(HttpServletResponse.SC_NOT_FOUND);
                    return;
                }
            }
        }
        else
            tab = WebFields.toInt(req.getParameter("tab"), -1);
        // A fixed page with no number behaves like the slideshow, including its refresh time and
        // next link.
        boolean stepping = !fixed || tab < 0;

        WebUi.RaceInfo race = WebUi.RaceInfo.read(rtv);
        ResultsView.Snapshot results = ResultsView.read(rtv);

        ResultsView.Div div = ResultsView.find(results, tab);
        if (div == null && !stepping)
        {
            // A division that no longer exists: show the slideshow instead.
            WebUi.redirect(resp, "/servlets/slideshow");
            return;
        }
        // The slideshow starts with the first division, also when the one asked for is gone.
        if (div == null && !results.divisions.isEmpty())
            div = results.divisions.get(0);

        // Stepping pages move on after STEP_SECONDS; fixed pages reload after REFRESH_SECONDS to
        // pick up new results.
        String refresh = " data-refresh=\"" + (stepping ? STEP_SECONDS : REFRESH_SECONDS) + "\"";
        // With a single division there is no data-next, so only the refresh attribute is set.
        if (stepping && results.divisions.size() > 1)
        {
            // madtown.js opens data-next when the time is up; after the last division it starts over.
            int next = (results.divisions.indexOf(div) + 1) % results.divisions.size();
            refresh += " data-next=\"/servlets/slideshow?tab=" + results.divisions.get(next).tab + "\"";
        }

        // With no division at all, the title falls back to Results and the body to a no-racers
        // notice.
        String title = div == null ? "Results" : div.name;
        StringBuilder b = new StringBuilder(8192);
        b.append("<!doctype html>\n<html lang=\"en\">\n<head>\n<meta charset=\"utf-8\">\n")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n")
                .append("<title>").append(WebUi.esc(title))
                .append(race.raceName.isEmpty() ? "" : " \u00b7 " + WebUi.esc(race.raceName))
                .append(" \u00b7 MadTown Timing</title>\n")
                .append("<link rel=\"stylesheet\" href=\"/servlets/assets/madtown.css\">\n")
                .append("</head>\n<body class=\"slideshow\"").append(refresh).append(">\n")
                .append("<header class=\"slide-head\"><h1>").append(WebUi.esc(title)).append("</h1>");
        if (!race.raceName.isEmpty())
        {
            b.append("<p class=\"muted\">").append(WebUi.esc(race.raceName));
            if (!race.raceDate.isEmpty())
                b.append(" \u00b7 ").append(WebUi.esc(race.raceDate));
            b.append("</p>");
        }
        b.append("<span class=\"results-banner results-live\"><span class=\"dot dot-live\"></span> LIVE: not final</span>")
                .append("</header>\n<main class=\"slide\">\n");
        if (div == null)
            b.append("<div class=\"panel empty\"><p>No racers yet.</p></div>");
        else
            b.append(ResultsView.divisionPanel(div, results.scorers, results.hasTeams, false, false, true));
        b.append("\n</main>\n<script src=\"/servlets/assets/madtown.js\"></script>\n</body>\n</html>\n");
        WebUi.send(resp, b.toString());
    }
}
