package torlalor.servlets;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import torlalor.RaceSettings;
import torlalor.TorlaLorView;

/**
 * Server-rendered web UI, built by hand with {@link StringBuilder}.
 *
 * <p>The shell is one full HTML page per request. Race details are read on the
 * EDT through {@link Edt}.
 */
final class WebUi {

    private WebUi() {}

    // ---------------- model for titling the shell ----------------

    /** Race identity + per-division tab names, captured on the EDT in one shot. */
    static final class RaceInfo {
        String raceName = "";
        String raceDate = "";
        String hostedBy = "";
        boolean hasTeams;
        /** Tab indices, 1-based, one per division. */
        final List<Integer> divisionTabs = new ArrayList<Integer>();
        /** Division display names, used as tab labels. */
        final List<String> divisionNames = new ArrayList<String>();

        static RaceInfo read(final TorlaLorView rtv) throws ServletException {
            // All view reads happen inside this one callable, so the name, date, host and tabs
            // come from one consistent moment.
            return Edt.call(new Callable<RaceInfo>() {
                @Override
                public RaceInfo call() {
                    RaceInfo info = new RaceInfo();
                    RaceSettings s = rtv.GetRaceSettings();
                    info.raceName = str(s.GetRaceName());
                    info.raceDate = str(s.GetRaceDate());
                    info.hostedBy = str(s.GetHostedBy());
                    info.hasTeams = hasTeams(s);
                    int divisions = rtv.GetFilterMap().size();
                    // Division tabs are numbered from 1 up to the filter map's size.
                    for (int i = 1; i <= divisions; i++) {
                        info.divisionTabs.add(Integer.valueOf(i));
                        info.divisionNames.add(rtv.GetTabTitle(i));
                    }
                    return info;
                }
            });
        }
    }

    static boolean hasTeams(RaceSettings s) {
        Object[] teams = s.GetTeamNames();
        if (teams == null) return false;
        for (Object t : teams) {
            // Null entries, blank entries and the literal text "null" do not count as teams. This
            // decides whether the Team Scores link is shown.
            if (t != null && !String.valueOf(t).trim().isEmpty() && !"null".equals(String.valueOf(t)))
                return true;
        }
        return false;
    }

    static String str(Object o) {
        // The literal text "null" is treated like a missing value, so it never appears on a page.
        if (o == null || "null".equals(String.valueOf(o))) return "";
        return String.valueOf(o);
    }

    /** HTML-escape a value, treating null/"null" as empty. */
    static String esc(Object o) {
        return WebFields.esc(o == null || "null".equals(String.valueOf(o)) ? "" : o);
    }

    // ---------------- page shell ----------------

    /** Inline brand mark (SVG). */
    static final String BRAND_SVG =
            "<svg viewBox=\"0 0 48 32\" aria-hidden=\"true\">"
            + "<path d=\"M2 30 L18 6 L26 18 L32 11 L46 30Z\" fill=\"currentColor\" opacity=\".95\"/>"
            + "<path d=\"M18 6 L22.5 12.5 L14 12.5Z\" fill=\"#fff\"/>"
            + "<path d=\"M32 11 L35 15 L29.5 15Z\" fill=\"#fff\"/></svg>";

    static final String LOCK =
            "<svg class=\"ico\" viewBox=\"0 0 16 16\" aria-hidden=\"true\">"
            + "<path d=\"M4 7V5a4 4 0 0 1 8 0v2h1v8H3V7h1zm2 0h4V5a2 2 0 0 0-4 0v2z\" "
            + "fill=\"currentColor\"/></svg>";

    /**
     * Render the full page: head (UTF-8 charset), topbar with nav + lock state,
     * the race header, and {@code body} below.
     *
     * @param info       race identity + division tabs
     * @param title      page subtitle (shown in the {@code <title>})
     * @param activeKey  nav key of the current page ("results", "teams", "registrations", "entry", "search")
     * @param authed     the caller's session, or {@code null} when not logged in
     * @param body       the page-specific content HTML
     */
    static String page(RaceInfo info, String title, String activeKey, WebAuth.Session authed, String body) {
        StringBuilder sb = new StringBuilder(8192);
        sb.append("<!doctype html>\n<html lang=\"en\">\n<head>\n")
          .append("<meta charset=\"utf-8\">\n")
          .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n")
          .append("<title>").append(esc(title))
          .append(info.raceName.isEmpty() ? "" : " \u00b7 " + esc(info.raceName))
          .append(" \u00b7 MadTown Timing</title>\n")
          .append("<link rel=\"stylesheet\" href=\"/servlets/assets/madtown.css\">\n")
          .append("</head>\n<body>\n");

        // ---- topbar ----
        sb.append("<header class=\"topbar\">\n")
          .append("<a class=\"brand\" href=\"/servlets/\">").append(BRAND_SVG)
          .append("<span>MadTown Timing</span></a>\n")
          .append("<nav class=\"topnav\">\n");
        nav(sb, activeKey, "results", "/servlets/", "Results", false, authed);
        if (info.hasTeams) nav(sb, activeKey, "teams", "/servlets/teamscores", "Team Scores", false, authed);
        // Gated links are always listed. For a visitor who is not logged in they show the lock
        // icon.
        nav(sb, activeKey, "registrations", "/servlets/admin", "Registrations", true, authed);
        nav(sb, activeKey, "entry", "/servlets/resultsentry", "Enter Results", true, authed);
        nav(sb, activeKey, "search", "/servlets/search", "Search", true, authed);
        sb.append("<a class=\"btn btn-ghost\" href=\"/servlets/slideshow\" target=\"_blank\">Slideshow</a>\n");
        if (authed != null) {
            // Logout is a POST that carries the csrf field, so a page on another site cannot log
            // the user out.
            sb.append("<form method=\"post\" action=\"/servlets/logout\" class=\"inline\">")
              .append(WebAuth.csrfField(authed))
              .append("<button class=\"btn btn-light\">Log out</button></form>\n");
        } else {
            sb.append("<a class=\"btn btn-light\" href=\"/servlets/login\">Log in</a>\n");
        }
        sb.append("</nav>\n</header>\n");

        // ---- main ----
        sb.append("<main>\n<div class=\"wrap\">\n");
        if (!info.raceName.isEmpty()) {
            sb.append("<p class=\"race-line muted\"><strong>").append(esc(info.raceName)).append("</strong>");
            if (!info.raceDate.isEmpty()) sb.append(" \u00b7 ").append(esc(info.raceDate));
            if (!info.hostedBy.isEmpty()) sb.append(" \u00b7 Hosted by ").append(esc(info.hostedBy));
            sb.append("</p>\n");
        }
        sb.append(body);
        sb.append("</div>\n</main>\n");

        // ---- footer with share URL ----
        sb.append("<footer class=\"footer\">");
        try {
            // The LAN hint is left out when the host address cannot be resolved. Port 8080 is
            // fixed in the text.
            String ip = InetAddress.getLocalHost().getHostAddress();
            sb.append("Other computers on this network can open these pages at <strong>http://")
              .append(esc(ip)).append(":8080/servlets/</strong><br>");
        } catch (Exception e) {
            // no LAN address known — skip the URL line
        }
        sb.append("MadTown Timing ").append(esc("1.13.0"))
          .append(" \u00b7 racetimer.example</footer>\n");

        sb.append("<script src=\"/servlets/assets/madtown.js\"></script>\n")
          .append("</body>\n</html>\n");
        return sb.toString();
    }

    private static void nav(StringBuilder sb, String active, String key, String href,
                            String label, boolean gated, WebAuth.Session authed) {
        // The href is inserted without escaping, so only fixed paths may be passed.
        sb.append("<a class=\"btn btn-ghost").append(key.equals(active) ? " is-active" : "")
          .append("\" href=\"").append(href).append("\">");
        if (gated && authed == null) sb.append(LOCK);
        sb.append(label).append("</a>\n");
    }

    // ---------------- response writers ----------------

    /** Write an HTML page with the security headers and UTF-8 (length set explicitly). */
    static void send(HttpServletResponse resp, String html) throws IOException {
        resp.setStatus(HttpServletResponse.SC_OK);
        resp.setContentType("text/html; charset=UTF-8");
        headers(resp);
        // The length is counted in UTF-8 bytes, not chars. For example, the "·" separator is one
        // char but two bytes.
        byte[] bytes = html.getBytes("UTF-8");
        resp.setContentLength(bytes.length);
        resp.getOutputStream().write(bytes);
    }

    /** Security + cache headers. */
    static void headers(HttpServletResponse resp) {
        resp.setHeader("Cache-Control", "no-store");
        resp.setHeader("X-Content-Type-Options", "nosniff");
        resp.setHeader("X-Frame-Options", "SAMEORIGIN");
        resp.setHeader("Referrer-Policy", "same-origin");
    }

    /** Redirect 303 to {@code location} (clamped to the servlet root). */
    static void redirect(HttpServletResponse resp, String location) throws IOException {
        headers(resp);
        // 303 makes the browser follow with a GET, so reloading the page after a POST does not
        // resubmit the form.
        resp.setStatus(HttpServletResponse.SC_SEE_OTHER);
        // Any target outside /servlets/ is replaced by the root, so a redirect never leaves the
        // site.
        resp.setHeader("Location", location.startsWith("/servlets/") ? location : "/servlets/");
        resp.setContentLength(0);
    }

    /** A flash alert block of the given {@code kind}; {@code message} is inserted as HTML. */
    static String alert(String kind, String message) {
        // The message is inserted unescaped. Callers must pass text that is already escaped or
        // fixed.
        return "<div class=\"alert alert-" + kind + "\" role=\"status\">" + message + "</div>\n";
    }

    /** Read request params as UTF-8 when no encoding is set. */
    static void utf8(HttpServletRequest req) {
        try {
            // This takes effect only if it runs before the first parameter is read. After that,
            // the servlet container has already decoded the body.
            if (req.getCharacterEncoding() == null) req.setCharacterEncoding("UTF-8");
        } catch (Exception ignore) {
            // best-effort
        }
    }

    /** Trimmed parameter accessor (never null). */
    static String param(HttpServletRequest req, String name) {
        String v = req.getParameter(name);
        // A missing parameter and a blank one both become "".
        return v == null ? "" : v.trim();
    }

    /** Success flash message for a status code, or empty for unknown codes. */
    static String okMessage(String code) {
        if (code == null) return "";
        switch (code) {
            case "saved":        return alert("success", "Saved.");
            case "added":        return alert("success", "Registration added.");
            case "registered":   return alert("success", "Racer checked in.");
            case "unregistered": return alert("success", "Check-in removed.");
            case "paid":         return alert("success", "Marked paid.");
            case "waiver":       return alert("success", "Waiver marked signed.");
            case "results":      return alert("success", "Results saved.");
            case "loggedin":     return alert("success", "You're logged in.");
            // Unknown codes produce no output, so a status value from the query string never
            // reaches the page.
            default:             return "";
        }
    }
}
