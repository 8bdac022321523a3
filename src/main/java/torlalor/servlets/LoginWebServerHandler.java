/*
 * Guards the admin pages with the password session kept by WebAuth and renders the login form.
 * Other servlets call require first: it returns a session, or returns null after writing a locked
 * page or a redirect to the login form, so the caller must stop. A GET shows the form; a POST
 * checks the lockout, then the password, and redirects to a vetted next page. The same class with
 * logout set handles logout, which only happens on a POST that WebAuth.validForm accepts.
 */
package torlalor.servlets;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import torlalor.TorlaLorView;

public class LoginWebServerHandler extends HttpServlet
{
    
    /**
     * Builds the login handler; the package constructor with logout true builds the logout
     * handler.
     */
    public LoginWebServerHandler(TorlaLorView rtv)
    {
        this(rtv, false);
    }

    LoginWebServerHandler(TorlaLorView rtv, boolean logout)
    {
        super();
        this.rtv = rtv;
        this.logoutOnly = logout;
    }
    
    private final TorlaLorView rtv;
    
    private final boolean logoutOnly;
    
    /**
     * Shared by require and form so both locked pages give the same instructions.
     */
    static final String LOCKED_TEXT =
        "<p>These pages change racers and results, so they need a password.</p>"
        + "<p>On the timing computer, open <strong>MadTown Timing → Tools → Web Server Password…</strong> "
        + "and set one. Then log in here with it.</p>";

    /** Stop here unless this browser is logged in and a password is set. */
    static WebAuth.Session require(HttpServletRequest req, HttpServletResponse resp,
            TorlaLorView rtv, String section) throws IOException, ServletException
    {
        WebAuth.Session session = WebAuth.session(req);
        // Both a session and a set password are needed; with no password, even an existing session
        // is refused.
        if (session != null && WebAuth.hasPassword())
            return session;
        WebUi.RaceInfo race = WebUi.RaceInfo.read(rtv);
        // With no password set there is nothing to log in with, so the locked page is shown
        // instead of a redirect.
        if (!WebAuth.hasPassword())
        {
            WebUi.send(resp, WebUi.page(race, "Locked", section, null, //$NON-NLS-1$
                    "<div class=\"panel login-card\"><h1>" //$NON-NLS-1$
                    + "<svg class=\"ico\" viewBox=\"0 0 16 16\" aria-hidden=\"true\"><path d=\"M4 7V5a4 4 0 0 1 8 0v2h1v8H3V7h1zm2 0h4V5a2 2 0 0 0-4 0v2z\" fill=\"currentColor\"/></svg>" //$NON-NLS-1$
                    + " Locked</h1>" + LOCKED_TEXT + "</div>")); //$NON-NLS-1$ //$NON-NLS-2$
            return null;
        }
        // Send them back where they were after logging in, but only for a page they can re-open.
        String next = req.getRequestURI()
                + (req.getQueryString() == null ? "" : "?" + req.getQueryString()); //$NON-NLS-1$ //$NON-NLS-2$
        // A POST cannot be replayed by a redirect after login, so non-GET requests return to the
        // home page instead.
        if (!"GET".equals(req.getMethod())) //$NON-NLS-1$
            next = "/servlets/"; //$NON-NLS-1$
        WebUi.redirect(resp, "/servlets/login?next=" //$NON-NLS-1$
                + URLEncoder.encode(next, "UTF-8")); //$NON-NLS-1$
        return null;
    }

    /** A `next` value must be one of our own pages, or a logged-in visitor could be sent off-site. */
    static String safeNext(String next)
    {
        if (next == null || !next.startsWith("/servlets/") //$NON-NLS-1$
                || next.startsWith("//") || next.contains("\\") //$NON-NLS-1$ //$NON-NLS-2$
                || next.startsWith("/servlets/login")) //$NON-NLS-1$
            return "/servlets/admin"; //$NON-NLS-1$
        return next;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        if (logoutOnly)
            // A GET never logs out; it just goes home.
            WebUi.redirect(resp, "/servlets/"); //$NON-NLS-1$
        else
            form(req, resp, ""); //$NON-NLS-1$
    }

    /**
     * Builds one of three cards: locked when no password is set, logged in when a session exists,
     * or otherwise the form. The form puts message (an alert or empty) above it and carries the
     * vetted next value in a hidden field so doPost can redirect there.
     */
    private void form(HttpServletRequest req, HttpServletResponse resp, String message)
            throws ServletException, IOException
    {
        WebUi.RaceInfo race = WebUi.RaceInfo.read(rtv);
        WebAuth.Session session = WebAuth.session(req);
        StringBuilder body = new StringBuilder("<div class=\"panel login-card\">"); //$NON-NLS-1$
        if (!WebAuth.hasPassword())
            body.append("<h1>") //$NON-NLS-1$
                .append("<svg class=\"ico\" viewBox=\"0 0 16 16\" aria-hidden=\"true\"><path d=\"M4 7V5a4 4 0 0 1 8 0v2h1v8H3V7h1zm2 0h4V5a2 2 0 0 0-4 0v2z\" fill=\"currentColor\"/></svg>") //$NON-NLS-1$
                .append(" Locked</h1>") //$NON-NLS-1$
                .append(LOCKED_TEXT);
        else if (session != null)
            body.append("<h1>Logged in</h1>" //$NON-NLS-1$
                    + "<p>You can use Registrations, Enter Results and Search.</p>" //$NON-NLS-1$
                    + "<p><a class=\"btn btn-primary\" href=\"/servlets/admin\">Go to Registrations</a></p>"); //$NON-NLS-1$
        else
        {
            String next = safeNext(req.getParameter("next")); //$NON-NLS-1$
            body.append("<h1>Log in</h1><p class=\"muted center\">Registrations and results entry</p>") //$NON-NLS-1$
                .append(message)
                .append("<form method=\"post\" action=\"/servlets/login\" class=\"form\">" //$NON-NLS-1$
                    + "<input type=\"hidden\" name=\"next\" value=\"").append(WebUi.esc(next)).append("\">" //$NON-NLS-1$ //$NON-NLS-2$
                    + "<label class=\"field\"><span class=\"field-label\">Password</span>" //$NON-NLS-1$
                    + "<input type=\"password\" name=\"password\" autocomplete=\"current-password\" autofocus required>" //$NON-NLS-1$
                    + "</label><div class=\"form-actions\"><button class=\"btn btn-primary btn-block\">Log in</button></div>" //$NON-NLS-1$
                    + "</form><p class=\"muted small center\">The password is set on the timing computer: " //$NON-NLS-1$
                    + "Tools → Web Server Password…</p>"); //$NON-NLS-1$
        }
        body.append("</div>"); //$NON-NLS-1$
        WebUi.send(resp, WebUi.page(race, "Log in", "", session, body.toString())); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        WebUi.utf8(req);
        if (logoutOnly)
        {
            WebAuth.Session session = WebAuth.session(req);
            if (session != null)
            {
                // Only a form that WebAuth.validForm accepts for this session logs out; otherwise
                // the POST just redirects home.
                if (WebAuth.validForm(req, session))
                    WebAuth.logout(req, resp);
            }
            WebUi.redirect(resp, "/servlets/"); //$NON-NLS-1$
            return;
        }
        // Without a password, the POST just shows the locked card again.
        if (!WebAuth.hasPassword())
        {
            form(req, resp, ""); //$NON-NLS-1$
            return;
        }
        // The wait is checked per remote address before the password is compared, so a locked-out
        // address gets no password check at all.
        final long wait = WebAuth.waitSeconds(req.getRemoteAddr());
        if (wait > 0)
        {
            form(req, resp, WebUi.alert("error", //$NON-NLS-1$
                    "Too many wrong passwords. Try again in " + wait + " seconds.")); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }
        if (WebAuth.login(req, resp, req.getParameter("password"))) //$NON-NLS-1$
        {
            String next = safeNext(req.getParameter("next")); //$NON-NLS-1$
            // Appends ok=loggedin with ? or & depending on whether next already has a query; for
            // example, /servlets/register?id=7 becomes /servlets/register?id=7&ok=loggedin.
            WebUi.redirect(resp,
                    next + (next.contains("?") ? "&" : "?") + "ok=loggedin"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        else
            form(req, resp, WebUi.alert("error", "Wrong password.")); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
