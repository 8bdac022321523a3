/*
 * Serves the blank new-registration page and, on a valid POST, appends the submitted racer to the
 * roster. Both methods first require a session with the registrations permission through
 * LoginWebServerHandler.require, and stop when it returns null. The POST builds the new row's
 * values from the field names RegistrationForm renders and calls AddNewRunner through Edt.call. It
 * then redirects to the register page with the new row's UUID and ok=added.
 */
package torlalor.servlets;

import java.io.IOException;
import java.util.concurrent.Callable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import torlalor.TorlaLorView;

/**
 * New-registration form: adds a racer who isn't in the roster yet as a new
 * roster row.
 */
public class RegistrationWebServerHandler extends HttpServlet {
    private final TorlaLorView rtv;

    public RegistrationWebServerHandler(TorlaLorView rtv) {
        this.rtv = rtv;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        WebAuth.Session session = LoginWebServerHandler.require(req, resp, rtv, "registrations");
        if (session == null) {
            return;
        }
        form(resp, session, "");
    }

    /**
     * msg is placed above the panel; it is empty on GET and holds an alert when the POST rejects
     * the form.
     */
    private void form(HttpServletResponse resp, WebAuth.Session session, String msg)
            throws ServletException, IOException {
        WebUi.RaceInfo info = WebUi.RaceInfo.read(rtv);
        Racers racers = Racers.read(rtv);
        String body = "<p><a href=\"/servlets/admin\">\u2190 Registrations</a></p>" + msg
                + "<section class=\"panel\"><h1 class=\"page-title\">New registration</h1>"
                + "<form method=\"post\" action=\"/servlets/newregistration\" class=\"form\">"
                + WebAuth.csrfField(session)
                + RegistrationForm.fields(racers, null)
                + "<div class=\"form-actions\"><button class=\"btn btn-primary\">Add racer</button>"
                + "<a class=\"btn btn-secondary\" href=\"/servlets/admin\">Cancel</a></div>"
                + "</form></section>";
        WebUi.send(resp, WebUi.page(info, "New registration", "registrations", session, body));
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // The request encoding is set before any parameter is read, because the servlet API
        // applies it only to parameters not yet parsed.
        WebUi.utf8(req);
        WebAuth.Session session = LoginWebServerHandler.require(req, resp, rtv, "registrations");
        if (session == null) {
            return;
        }
        if (!WebAuth.validForm(req, session)) {
            resp.sendError(HttpServletResponse.SC_FORBIDDEN, "The form has expired. Go back, reload the page and try again.");
            return;
        }
        final String last = WebUi.param(req, "lastname");
        final String first = WebUi.param(req, "firstname");
        // A racer is rejected only when both names are empty; one name alone is accepted.
        if (last.isEmpty() && first.isEmpty()) {
            form(resp, session, WebUi.alert("error", "Enter the racer's name."));
            return;
        }
        final int[] bday = RegistrationForm.birthdayParam(req);
        // The birthday is passed here as year-month-day without padding, e.g. 1990-7-4. It is left
        // empty when the column is hidden or the dropdowns are incomplete.
        final String birthday = WebFields.shows(TorlaLorView.ColumnIndex.BIRTHDAY) && bday != null
                ? bday[2] + "-" + bday[0] + "-" + bday[1] : "";
        final String event = WebUi.param(req, "event");
        final String email = WebFields.shows(TorlaLorView.ColumnIndex.EMAIL) ? WebUi.param(req, "email") : "";
        final String sex = WebUi.param(req, "sex");
        final String bib = WebUi.param(req, "bib");
        final String shirt = WebFields.shows(TorlaLorView.ColumnIndex.SHIRT_SIZE) ? WebUi.param(req, "shirt") : "";
        // Unlike RegistrationForm.save(), an unchecked or hidden box gives an empty string rather
        // than False.
        final String paid = WebFields.shows(TorlaLorView.ColumnIndex.PAID)
                && req.getParameter("paid") != null ? "True" : "";
        final String waiver = WebFields.shows(TorlaLorView.ColumnIndex.WAIVER)
                && req.getParameter("waiver") != null ? "True" : "";
        final String team = WebUi.param(req, "team");
        final String counter = WebUi.param(req, "counter");
        // AddNewRunner returns the new row's index, which is used at once to read back that row's
        // UUID for the redirect.
        String uuid = Edt.call(new Callable<String>() {
            @Override
            public String call() {
                int row = rtv.AddNewRunner(last, first, event, email, birthday, sex, bib, shirt, paid, waiver,
                        "", "", "", "", "", "", team, "", "00:00:00", counter);
                return String.valueOf(rtv.GetAllRunnersTableModel().getValueAt(row, TorlaLorView.ColumnIndex.UUID.ordinal()));
            }
        });
        WebUi.redirect(resp, "/servlets/register?id=" + ResultsView.urlPart(uuid) + "&ok=added");
    }
}
