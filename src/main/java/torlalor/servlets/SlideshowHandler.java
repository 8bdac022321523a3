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

    private final TorlaLorView rtv;
    /** Set for /showresults/*: the division comes from the path and stays on the screen. */
    private final boolean fixed;

    public SlideshowHandler(TorlaLorView rtv)
    {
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
        int tab = -1;
        if (fixed)
        {
            // The path is read as on the results pages: /showresults/3 is tab 3, and a segment that
            // is not a number is a bad address. No number at all gives the stepping slideshow.
            String[] paths = (req.getPathInfo() == null ? "/" : req.getPathInfo()).split("/"); //$NON-NLS-1$ //$NON-NLS-2$
            if (paths.length > 1)
            {
                tab = WebFields.toInt(paths[1], -2);
                if (tab == -2)
                {
                    resp.sendError(HttpServletResponse.SC_NOT_FOUND);
                    return;
                }
            }
        }
        else
            tab = WebFields.toInt(req.getParameter("tab"), -1); //$NON-NLS-1$
        boolean stepping = !fixed || tab < 0;

        WebUi.RaceInfo race = WebUi.RaceInfo.read(rtv);
        ResultsView.Snapshot results = ResultsView.read(rtv);

        ResultsView.Div div = ResultsView.find(results, tab);
        if (div == null && !stepping)
        {
            // A division that no longer exists: show the slideshow instead.
            WebUi.redirect(resp, "/servlets/slideshow"); //$NON-NLS-1$
            return;
        }
        // The slideshow starts with the first division, also when the one asked for is gone.
        if (div == null && !results.divisions.isEmpty())
            div = results.divisions.get(0);

        String refresh = " data-refresh=\"" + (stepping ? STEP_SECONDS : REFRESH_SECONDS) + "\""; //$NON-NLS-1$ //$NON-NLS-2$
        if (stepping && results.divisions.size() > 1)
        {
            // madtown.js opens data-next when the time is up; after the last division it starts over.
            int next = (results.divisions.indexOf(div) + 1) % results.divisions.size();
            refresh += " data-next=\"/servlets/slideshow?tab=" + results.divisions.get(next).tab + "\""; //$NON-NLS-1$ //$NON-NLS-2$
        }

        String title = div == null ? "Results" : div.name; //$NON-NLS-1$
        StringBuilder b = new StringBuilder(8192);
        b.append("<!doctype html>\n<html lang=\"en\">\n<head>\n<meta charset=\"utf-8\">\n") //$NON-NLS-1$
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n") //$NON-NLS-1$
                .append("<title>").append(WebUi.esc(title)) //$NON-NLS-1$
                .append(race.raceName.isEmpty() ? "" : " \u00b7 " + WebUi.esc(race.raceName)) //$NON-NLS-1$ //$NON-NLS-2$
                .append(" \u00b7 MadTown Timing</title>\n") //$NON-NLS-1$
                .append("<link rel=\"stylesheet\" href=\"/servlets/assets/madtown.css\">\n") //$NON-NLS-1$
                .append("</head>\n<body class=\"slideshow\"").append(refresh).append(">\n") //$NON-NLS-1$ //$NON-NLS-2$
                .append("<header class=\"slide-head\"><h1>").append(WebUi.esc(title)).append("</h1>"); //$NON-NLS-1$ //$NON-NLS-2$
        if (!race.raceName.isEmpty())
        {
            b.append("<p class=\"muted\">").append(WebUi.esc(race.raceName)); //$NON-NLS-1$
            if (!race.raceDate.isEmpty())
                b.append(" \u00b7 ").append(WebUi.esc(race.raceDate)); //$NON-NLS-1$
            b.append("</p>"); //$NON-NLS-1$
        }
        b.append("<span class=\"results-banner results-live\"><span class=\"dot dot-live\"></span> LIVE: not final</span>") //$NON-NLS-1$
                .append("</header>\n<main class=\"slide\">\n"); //$NON-NLS-1$
        if (div == null)
            b.append("<div class=\"panel empty\"><p>No racers yet.</p></div>"); //$NON-NLS-1$
        else
            b.append(ResultsView.divisionPanel(div, results.scorers, results.hasTeams, false, false, true));
        b.append("\n</main>\n<script src=\"/servlets/assets/madtown.js\"></script>\n</body>\n</html>\n"); //$NON-NLS-1$
        WebUi.send(resp, b.toString());
    }
}
