/*
 * Shows one racer from the shared runners table and applies edits and quick actions to it. Behind
 * the login check, doGet looks the racer up by the id parameter, warns about a bib shared with
 * another racer, and renders either a read-only detail page with one-button forms or the full edit
 * form. doPost checks the session and form token, makes every change on the Event Dispatch Thread
 * through Edt.run, and redirects with an ok code to the detail page or back to the Registrations
 * list.
 */
package torlalor.servlets;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import torlalor.TorlaLorView;
import torlalor.UndoableTableModel;
import torlalor.scoring.TeamScorer;

/**
 * One racer: details and quick actions, or the edit form.
 */
public class RaceAdminRegisterWebServerHandler extends HttpServlet
{
    
    public RaceAdminRegisterWebServerHandler(TorlaLorView rtv)
    {
        super();
        this.rtv = rtv;
    }
    
    /**
     * The Swing view whose table models hold the racers; every read and write here goes through
     * it.
     */
    private final TorlaLorView rtv;
    
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        // A null session means require already wrote a locked page or a redirect, so nothing more
        // may be written.
        WebAuth.Session session = LoginWebServerHandler.require(req, resp, rtv, "registrations"); //$NON-NLS-1$
        if (session == null)
            return;

        WebUi.RaceInfo race = WebUi.RaceInfo.read(rtv);
        Racers racers = Racers.read(rtv);
        Object[] row = racers.byUuid(req.getParameter("id")); //$NON-NLS-1$
        if (row == null)
        {
            // A request carrying a runnerid parameter gets a different message from one whose id
            // simply no longer matches.
            String why = req.getParameter("runnerid") != null //$NON-NLS-1$
                    ? "This link is from an older version of MadTown Timing. Open the racer from the Registrations list." //$NON-NLS-1$
                    : "That racer isn't in this race any more."; //$NON-NLS-1$
            WebUi.send(resp, WebUi.page(race, "Racer not found", "registrations", session, //$NON-NLS-1$ //$NON-NLS-2$
                    "<div class=\"panel empty\"><h1>Racer not found</h1>" //$NON-NLS-1$
                    + "<p>" + why + "</p><p><a class=\"btn btn-primary\" href=\"/servlets/admin" //$NON-NLS-1$ //$NON-NLS-2$
                    + "\">Registrations</a></p></div>")); //$NON-NLS-1$
            return;
        }
        final String uuid = Racers.get(row, TorlaLorView.ColumnIndex.UUID);
        final String name = Racers.get(row, TorlaLorView.ColumnIndex.FIRSTNAME) + " " //$NON-NLS-1$
                + Racers.get(row, TorlaLorView.ColumnIndex.LASTNAME);
        // Only edit=1 opens the form; any other value, or none, shows the details.
        boolean edit = "1".equals(req.getParameter("edit")); //$NON-NLS-1$ //$NON-NLS-2$

        StringBuilder body = new StringBuilder();
        body.append("<p><a href=\"/servlets/admin\">← Registrations</a></p>") //$NON-NLS-1$
            .append(WebUi.okMessage(req.getParameter("ok"))); //$NON-NLS-1$
        // The duplicate check trims and ignores case, so bib " 12 " clashes with "12" and "a5"
        // clashes with "A5". An empty bib is never checked, and each other racer sharing the bib
        // adds its own alert.
        String bib = Racers.get(row, TorlaLorView.ColumnIndex.BIB_NUMBER).trim();
        if (!bib.isEmpty())
            for (Object[] other : racers.rows)
                if (other != row && bib.equalsIgnoreCase(Racers.get(other, TorlaLorView.ColumnIndex.BIB_NUMBER).trim()))
                    body.append(WebUi.alert("error", "Bib " + WebUi.esc(bib) + " is also given to " //$NON-NLS-1$ //$NON-NLS-2$
                            + WebUi.esc(Racers.get(other, TorlaLorView.ColumnIndex.FIRSTNAME) + " " //$NON-NLS-1$
                                    + Racers.get(other, TorlaLorView.ColumnIndex.LASTNAME)) + ".")); //$NON-NLS-1$

        // The edit form posts action=save with the CSRF field and the racer's id; Cancel returns
        // to the detail view.
        if (edit)
            body.append("<section class=\"panel\"><h1 class=\"page-title\">Edit ").append(WebUi.esc(name.trim())).append("</h1>") //$NON-NLS-1$ //$NON-NLS-2$
                .append("<form method=\"post\" action=\"/servlets/register\" class=\"form\">" //$NON-NLS-1$
                    + WebAuth.csrfField(session) + "<input type=\"hidden\" name=\"id\" value=\"") //$NON-NLS-1$
                .append(WebUi.esc(uuid)).append("\"><input type=\"hidden\" name=\"action\" value=\"save\">") //$NON-NLS-1$
                .append(RegistrationForm.fields(racers, row))
                .append("<div class=\"form-actions\"><button class=\"btn btn-primary\">Save</button><a class=\"btn btn-secondary\" href=\"/servlets/register?id=") //$NON-NLS-1$
                .append(ResultsView.urlPart(uuid)).append("\">Cancel</a></div></form></section>"); //$NON-NLS-1$
        else
        {
            // The badge shows a dash for a racer without a bib. The team follows the event only
            // when the race uses teams and this racer has one.
            body.append("<section class=\"panel\"><div class=\"team-head\"><div class=\"team-badge\">") //$NON-NLS-1$
                .append(bib.isEmpty() ? "–" : WebUi.esc(bib)).append("</div>") //$NON-NLS-1$ //$NON-NLS-2$
                .append("<div><h1 class=\"page-title\">").append(WebUi.esc(name.trim())).append("</h1>") //$NON-NLS-1$ //$NON-NLS-2$
                .append("<span class=\"muted\">").append(WebUi.esc(Racers.get(row, TorlaLorView.ColumnIndex.EVENT))) //$NON-NLS-1$
                .append(racers.hasTeams && !Racers.get(row, TorlaLorView.ColumnIndex.TEAM).isEmpty()
                        ? " · " + WebUi.esc(Racers.get(row, TorlaLorView.ColumnIndex.TEAM)) : "") //$NON-NLS-1$ //$NON-NLS-2$
                .append("</span></div></div>"); //$NON-NLS-1$
            body.append("<div class=\"actions\" style=\"margin-bottom:16px\">"); //$NON-NLS-1$
            // "&amp;" is needed because this URL sits inside an HTML attribute. The redirects in
            // doPost use a plain "&" because a Location header is not HTML.
            body.append("<a class=\"btn btn-primary\" href=\"/servlets/register?id=").append(ResultsView.urlPart(uuid)) //$NON-NLS-1$
                .append("&amp;edit=1\">Edit</a>"); //$NON-NLS-1$
            // Each quick action appears only when its field is enabled, and doPost checks that
            // again before writing. The paid and waiver buttons disappear once those fields are
            // set, while check-in switches between its two labels.
            if (WebFields.checkIn())
                body.append(Racers.checkedIn(row)
                        ? button(session, uuid, "unregister", "Undo check-in") //$NON-NLS-1$ //$NON-NLS-2$
                        : button(session, uuid, "register", "Check in")); //$NON-NLS-1$ //$NON-NLS-2$
            if (WebFields.shows(TorlaLorView.ColumnIndex.PAID) && !Racers.isTrue(row[TorlaLorView.ColumnIndex.PAID.ordinal()]))
                body.append(button(session, uuid, "paid", "Mark paid")); //$NON-NLS-1$ //$NON-NLS-2$
            if (WebFields.shows(TorlaLorView.ColumnIndex.WAIVER) && !Racers.isTrue(row[TorlaLorView.ColumnIndex.WAIVER.ordinal()]))
                body.append(button(session, uuid, "waiver", "Waiver signed")); //$NON-NLS-1$ //$NON-NLS-2$
            body.append("</div><dl class=\"detail-grid\">"); //$NON-NLS-1$
            dd(body, "Bib", bib); //$NON-NLS-1$
            dd(body, "Sex", Racers.get(row, TorlaLorView.ColumnIndex.SEX)); //$NON-NLS-1$
            if (WebFields.shows(TorlaLorView.ColumnIndex.AGE))
                dd(body, "Age", Racers.get(row, TorlaLorView.ColumnIndex.AGE)); //$NON-NLS-1$
            if (WebFields.shows(TorlaLorView.ColumnIndex.BIRTHDAY))
                dd(body, "Birthday", Racers.get(row, TorlaLorView.ColumnIndex.BIRTHDAY)); //$NON-NLS-1$
            dd(body, "Event", Racers.get(row, TorlaLorView.ColumnIndex.EVENT)); //$NON-NLS-1$
            if (racers.hasTeams)
                dd(body, "Team", Racers.get(row, TorlaLorView.ColumnIndex.TEAM)); //$NON-NLS-1$
            // Counter is shown as Yes or No using the team scorer's own test for the cell value.
            dd(body, "Counter", TeamScorer.isCounterValue(row[TorlaLorView.ColumnIndex.COUNTER.ordinal()]) ? "Yes" : "No"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            if (WebFields.shows(TorlaLorView.ColumnIndex.SHIRT_SIZE))
                dd(body, "Shirt size", Racers.get(row, TorlaLorView.ColumnIndex.SHIRT_SIZE)); //$NON-NLS-1$
            if (WebFields.shows(TorlaLorView.ColumnIndex.PAID))
                dd(body, "Paid", Racers.isTrue(row[TorlaLorView.ColumnIndex.PAID.ordinal()]) ? "Yes" : "No"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            if (WebFields.shows(TorlaLorView.ColumnIndex.WAIVER))
                dd(body, "Waiver", Racers.isTrue(row[TorlaLorView.ColumnIndex.WAIVER.ordinal()]) ? "Yes" : "No"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            if (WebFields.checkIn())
                dd(body, "Checked in", Racers.checkedIn(row) ? "Yes" : "No"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            if (WebFields.shows(TorlaLorView.ColumnIndex.EMAIL))
                dd(body, "E-mail", Racers.get(row, TorlaLorView.ColumnIndex.EMAIL)); //$NON-NLS-1$
            if (WebFields.shows(TorlaLorView.ColumnIndex.PHONE))
                dd(body, "Phone", Racers.get(row, TorlaLorView.ColumnIndex.PHONE)); //$NON-NLS-1$
            // The address parts are joined with spaces and commas, and the regex strips leading
            // and trailing commas and spaces. For example, with only a city of Springfield the raw
            // ", Springfield,  " becomes "Springfield". With every part empty the value becomes
            // empty, so dd shows a dash.
            if (WebFields.shows(TorlaLorView.ColumnIndex.ADDRESS_LINE_1))
                dd(body, "Address", ((Racers.get(row, TorlaLorView.ColumnIndex.ADDRESS_LINE_1) + " " //$NON-NLS-1$
                                + Racers.get(row, TorlaLorView.ColumnIndex.ADDRESS_LINE_2)).trim() + ", " //$NON-NLS-1$
                        + Racers.get(row, TorlaLorView.ColumnIndex.CITY) + ", " //$NON-NLS-1$
                        + Racers.get(row, TorlaLorView.ColumnIndex.STATE) + " " //$NON-NLS-1$
                        + Racers.get(row, TorlaLorView.ColumnIndex.ZIPCODE)).replaceAll("^[, ]+|[, ]+$", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            body.append("</dl></section>"); //$NON-NLS-1$
        }
        WebUi.send(resp, WebUi.page(race, name.trim(), "registrations", session, body.toString())); //$NON-NLS-1$
    }

    /**
     * Builds a one-button POST form carrying the CSRF field, the escaped id and the action; action
     * and label are written unescaped, so callers pass fixed strings.
     */
    private static String button(WebAuth.Session session, String uuid, String action, String label)
    {
        return "<form method=\"post\" action=\"/servlets/register\" class=\"inline\">" //$NON-NLS-1$
                + WebAuth.csrfField(session) + "<input type=\"hidden\" name=\"id\" value=\"" //$NON-NLS-1$
                + WebUi.esc(uuid) + "\"><input type=\"hidden\" name=\"action\" value=\"" + action + "\">" //$NON-NLS-1$ //$NON-NLS-2$
                + "<button class=\"btn btn-secondary\">" + label + "</button></form>"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Blank or whitespace-only values show a muted dash; other values are escaped but not trimmed.
     */
    private static void dd(StringBuilder body, String label, String value)
    {
        body.append("<dt>").append(label).append("</dt><dd>") //$NON-NLS-1$ //$NON-NLS-2$
            .append(value.trim().isEmpty() ? "<span class=\"muted\">–</span>" : WebUi.esc(value)) //$NON-NLS-1$
            .append("</dd>"); //$NON-NLS-1$
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        WebUi.utf8(req);
        WebAuth.Session session = LoginWebServerHandler.require(req, resp, rtv, "registrations"); //$NON-NLS-1$
        if (session == null)
            return;
        // A form that validForm rejects gets a 403 before anything reads the racer.
        if (!WebAuth.validForm(req, session))
        {
            resp.sendError(HttpServletResponse.SC_FORBIDDEN, "The form has expired. Go back, reload the page and try again."); //$NON-NLS-1$
            return;
        }
        final String uuid = WebUi.param(req, "id"); //$NON-NLS-1$
        final String action = WebUi.param(req, "action"); //$NON-NLS-1$
        // Only a save is checked this way; the quick-action forms post no names.
        if ("save".equals(action) && WebUi.param(req, "firstname").isEmpty() //$NON-NLS-1$ //$NON-NLS-2$
                && WebUi.param(req, "lastname").isEmpty()) //$NON-NLS-1$
        {
            // A racer needs a first or last name; back to the edit form.
            WebUi.redirect(resp, "/servlets/register?id=" //$NON-NLS-1$
                    + ResultsView.urlPart(uuid) + "&edit=1"); //$NON-NLS-1$
            return;
        }
        // A single-element array lets the anonymous Runnable report whether the racer was found,
        // since captured locals must be final.
        final boolean[] known = new boolean[1];
        Edt.run(new Runnable()
        {
            @Override
            public void run()
            {
                // The row is looked up again on the dispatch thread, so it reflects the table at
                // the moment of the write rather than when the page was rendered.
                int row = Racers.rowOf(rtv, uuid);
                if (row < 0)
                    return;
                known[0] = true;
                UndoableTableModel rtm = rtv.GetAllRunnersTableModel();
                // Unknown actions, or actions whose field is turned off, write nothing but still
                // count as known and still refresh the views.
                if ("save".equals(action))
                    RegistrationForm.save(rtv, row, req);
                else if ("register".equals(action) && WebFields.checkIn())
                    rtm.setValueAt(1, row, TorlaLorView.ColumnIndex.REGISTERED.ordinal());
                else if ("unregister".equals(action) && WebFields.checkIn())
                    rtm.setValueAt(0, row, TorlaLorView.ColumnIndex.REGISTERED.ordinal());
                else if ("paid".equals(action) && WebFields.shows(TorlaLorView.ColumnIndex.PAID))
                    rtm.setValueAt("True", row, TorlaLorView.ColumnIndex.PAID.ordinal()); //$NON-NLS-1$
                else if ("waiver".equals(action) && WebFields.shows(TorlaLorView.ColumnIndex.WAIVER))
                    rtm.setValueAt("True", row, TorlaLorView.ColumnIndex.WAIVER.ordinal()); //$NON-NLS-1$
                rtv.RefreshFilterViews();
            }
        });
        // If the racer was removed in the meantime, the request goes back to the detail URL, which
        // doGet reports as not found when the id no longer matches.
        if (!known[0])
        {
            WebUi.redirect(resp, "/servlets/register?id=" + ResultsView.urlPart(uuid)); //$NON-NLS-1$
            return;
        }
        // Quick actions come from two pages. A check-in or payment made from the Registrations
        // list should put you back there, not away.
        String done = "save".equals(action) ? "saved" //$NON-NLS-1$ //$NON-NLS-2$
                : "register".equals(action) ? "registered" //$NON-NLS-1$ //$NON-NLS-2$
                : "unregister".equals(action) ? "unregistered" : action; //$NON-NLS-1$ //$NON-NLS-2$
        // The ok code is the past-tense word for save, register and unregister, and the raw action
        // otherwise, so paid stays paid. A back=list parameter returns to the list instead of the
        // detail page.
        if ("list".equals(req.getParameter("back"))) //$NON-NLS-1$ //$NON-NLS-2$
            WebUi.redirect(resp, "/servlets/admin?ok=" + done); //$NON-NLS-1$
        else
            WebUi.redirect(resp, "/servlets/register?id=" //$NON-NLS-1$
                    + ResultsView.urlPart(uuid) + "&ok=" + done); //$NON-NLS-1$
    }
}
