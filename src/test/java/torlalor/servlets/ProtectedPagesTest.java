/*
 * Drives the password-protected web pages over HTTP against the shared view. One setup adds two
 * events, one team, three runners and one timer finish with no bib, then starts the web server.
 * Before each test the password is set and a fresh Browser logs in with it. Tests cover login and
 * logout, check-in and editing, new registration, bib entry for the timer finish, search, locking
 * when no password is set, and form-token checks. Effects are read back from the runners and time
 * tables on the event thread. Tests change shared rows, so runners are looked up by last name, not
 * by position.
 */
package torlalor.servlets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import torlalor.RaceSettings;
import torlalor.TestApp;
import torlalor.TorlaLorView;
import torlalor.TorlaLorView.ColumnIndex;
import torlalor.UndoableTableModel;

/** The pages behind the web password, over HTTP, with the password set as Tools > Web Server Password sets it. */
class ProtectedPagesTest {

    static final String PASSWORD = "finish-line-42";
    static TorlaLorView view;
    /**
     * Index of the timer row added at setup, the one that has no bib.
     */
    static int finishRow;
    /**
     * Replaced before every test, so each test starts with a new session.
     */
    Browser browser;

    @BeforeAll
    static void race() throws Exception {
        view = TestApp.view();
        finishRow = TestApp.onEdt(() -> {
            RaceSettings s = view.GetRaceSettings();
            s.SetRaceTypes(new String[] {"5K", "10K"});
            s.SetTeamNames(new String[] {"Ridge"});
            view.AddNewRunner("Delta", "Dee", "5K", "", "", "Female", "21", "", "", "", "", "", "", "", "", "", "Ridge", "", "00:00:00", "");
            view.AddNewRunner("Foxtrot", "Finn", "5K", "", "", "Male", "41", "", "", "", "", "", "", "", "", "", "Ridge", "", "00:00:00", "");
            view.AddNewRunner("Golf", "Gail", "10K", "", "", "Female", "51", "", "", "", "", "", "", "", "", "", "Ridge", "", "00:00:00", "");
            // A finish taken on the race timer with no bib yet.
            view.GetTimeTable().addRow(new Object[] {String.valueOf(view.GetTimeTable().getRowCount() + 1), "00:09:59.000", "", "", "", ""});
            return view.GetTimeTable().getRowCount() - 1;
        });
        Browser.start(view);
    }

    @BeforeEach
    void logIn() throws Exception {
        // The password is set again each time because one test clears it. That test's finally
        // block restores it, so the login below always has a password to match.
        WebAuth.setPassword(PASSWORD.toCharArray());
        browser = new Browser();
        assertTrue(browser.logIn(PASSWORD));
    }

    /**
     * Scans the runners table by last name and returns the UUID as text. It returns null when no
     * runner matches, which the token test relies on to show nothing was added.
     */
    static String uuidOf(String lastName) throws Exception {
        return TestApp.onEdt(() -> {
            UndoableTableModel m = view.GetAllRunnersTableModel();
            for (int r = 0; r < m.getRowCount(); r++) {
                if (lastName.equals(m.getValueAt(r, ColumnIndex.LASTNAME.ordinal()))) {
                    return String.valueOf(m.getValueAt(r, ColumnIndex.UUID.ordinal()));
                }
            }
            return null;
        });
    }

    static String cell(String uuid, ColumnIndex column) throws Exception {
        // Racers.rowOf finds the current row for the UUID. String.valueOf turns a null cell into
        // "null".
        return TestApp.onEdt(() -> String.valueOf(view.GetAllRunnersTableModel().getValueAt(Racers.rowOf(view, uuid), column.ordinal())));
    }

    /**
     * The body goes into the failure message, so a page shown instead of a redirect can be read.
     */
    static void redirects(HttpResponse<String> response, String location) {
        assertEquals(303, response.statusCode(), response.body());
        assertEquals(location, Browser.location(response));
    }

    @Test
    void loginAndLogout() throws Exception {
        Browser visitor = new Browser();
        // An anonymous GET is sent to the login page, with the requested path URL-encoded in next.
        redirects(visitor.get("/servlets/admin"), "/servlets/login?next=%2Fservlets%2Fadmin");
        assertTrue(visitor.post("/servlets/login", "password", "wrong", "next", "/servlets/admin").body().contains("Wrong password."));
        // A correct password returns to next, with ok=loggedin added.
        redirects(visitor.post("/servlets/login", "password", PASSWORD, "next", "/servlets/admin"), "/servlets/admin?ok=loggedin");

        String admin = visitor.get("/servlets/admin?ok=loggedin").body();
        assertTrue(admin.contains("You're logged in.") && admin.contains("Log out</button>"), admin);
        // Logging out is a POST that needs the admin page's token, and it ends at the public root.
        redirects(visitor.post("/servlets/logout", "csrf", Browser.csrf(admin)), "/servlets/");
        // Once logged out, the admin page redirects to login again.
        assertEquals(303, visitor.get("/servlets/admin").statusCode(), "logged out");
    }

    @Test
    void registrationsListAndRunnerPage() throws Exception {
        String uuid = uuidOf("Delta");
        String list = browser.get("/servlets/admin").body();
        // The admin list links each runner by UUID as "Last, First".
        assertTrue(list.contains("<a href=\"/servlets/register?id=" + uuid + "\">Delta, Dee</a>"), list);

        String page = browser.get("/servlets/register?id=" + uuid).body();
        assertTrue(page.contains(">Check in</button>") && page.contains(">Mark paid</button>") && page.contains(">Waiver signed</button>"), page);
        // One token is reused for several posts, so it must stay valid for the whole session.
        String csrf = Browser.csrf(page);
        // back=list returns to the admin list. Without it, the redirect goes to the runner's page
        // with the action's ok value.
        redirects(browser.post("/servlets/register", "csrf", csrf, "id", uuid, "action", "register", "back", "list"), "/servlets/admin?ok=registered");
        redirects(browser.post("/servlets/register", "csrf", csrf, "id", uuid, "action", "paid"), "/servlets/register?id=" + uuid + "&ok=paid");
        redirects(browser.post("/servlets/register", "csrf", csrf, "id", uuid, "action", "waiver"), "/servlets/register?id=" + uuid + "&ok=waiver");
        // Check-in stores "1", while paid and waiver store "True".
        assertEquals("1", cell(uuid, ColumnIndex.REGISTERED));
        assertEquals("True", cell(uuid, ColumnIndex.PAID));
        assertEquals("True", cell(uuid, ColumnIndex.WAIVER));

        assertTrue(browser.get("/servlets/register?id=" + uuid + "&edit=1").body().contains("name=\"action\" value=\"save\""));
        // Save sends every field. Here the first name, bib, event and counter change, and the rest
        // are sent unchanged.
        redirects(browser.post("/servlets/register", "csrf", csrf, "id", uuid, "action", "save", "firstname", "Dana", "lastname", "Delta",
                "bib", "22", "event", "10K", "team", "Ridge", "sex", "Female", "counter", "X", "paid", "True", "waiver", "True"),
                "/servlets/register?id=" + uuid + "&ok=saved");
        assertEquals("Dana", cell(uuid, ColumnIndex.FIRSTNAME));
        assertEquals("22", cell(uuid, ColumnIndex.BIB_NUMBER));
        assertEquals("10K", cell(uuid, ColumnIndex.EVENT));
        assertEquals("X", cell(uuid, ColumnIndex.COUNTER));
    }

    @Test
    void newRegistration() throws Exception {
        String form = browser.get("/servlets/newregistration").body();
        assertTrue(form.contains("<option>10K</option>"), form);
        HttpResponse<String> added = browser.post("/servlets/newregistration", "csrf", Browser.csrf(form), "firstname", "Hal",
                "lastname", "Hotel", "bib", "61", "event", "10K", "team", "Ridge", "sex", "Male", "counter", "X");
        assertEquals(303, added.statusCode());
        String location = Browser.location(added);
        // The new runner's UUID is known only from the Location header. With
        // "/servlets/register?id=U&ok=added", stripping the prefix and suffix leaves U.
        assertTrue(location.startsWith("/servlets/register?id=") && location.endsWith("&ok=added"), location);
        String uuid = location.substring("/servlets/register?id=".length(), location.length() - "&ok=added".length());
        assertEquals("Hotel", cell(uuid, ColumnIndex.LASTNAME));
        assertEquals("61", cell(uuid, ColumnIndex.BIB_NUMBER));
        assertEquals("X", cell(uuid, ColumnIndex.COUNTER));
        assertTrue(browser.get(location).body().contains("Registration added."));
    }

    @Test
    void resultsEntryByBib() throws Exception {
        String page = browser.get("/servlets/resultsentry").body();
        // Each finish row has a bib field named bib plus the row index. The setup row has an empty
        // value there.
        assertTrue(page.contains("name=\"bib" + finishRow + "\" value=\"\""), page);
        String csrf = Browser.csrf(page);
        String row = String.valueOf(finishRow);
        // rows is the number of finish rows the post covers, 0 to finishRow. Only finishRow's
        // fields are sent.
        String rows = String.valueOf(finishRow + 1);
        // A finish whose clock time changed since the page loaded is skipped, not overwritten.
        redirects(browser.post("/servlets/resultsentry", "csrf", csrf, "rows", rows, "bib" + row, "41", "was" + row, "", "t" + row, "00:00:01.000"),
                "/servlets/resultsentry?ok=results&skipped=1");
        // With t matching the table's time and was matching the empty bib, bib 41 is stored in
        // column 2. The runner with bib 41 then takes that time and a place.
        redirects(browser.post("/servlets/resultsentry", "csrf", csrf, "rows", rows, "bib" + row, "41", "was" + row, "", "t" + row, "00:09:59.000"),
                "/servlets/resultsentry?ok=results");
        assertEquals("41", TestApp.onEdt(() -> String.valueOf(view.GetTimeTable().getValueAt(finishRow, 2))));
        String uuid = uuidOf("Foxtrot");
        assertEquals("00:09:59.000", cell(uuid, ColumnIndex.RACE_TIME));
        assertFalse(cell(uuid, ColumnIndex.PLACE).isBlank(), "the finisher has a place");
    }

    @Test
    void search() throws Exception {
        // The search ignores case: GOLF finds "Golf". It reports how many racers matched.
        String found = browser.get("/servlets/search?q=GOLF").body();
        assertTrue(found.contains("\">Golf, Gail</a>") && found.contains("1 racer found."), found);
        assertFalse(found.contains("Foxtrot"), found);
        assertTrue(browser.get("/servlets/search?q=zzz").body().contains("No racer matches"));
    }

    @Test
    void protectedPagesNeedTheLoginAndAPassword() throws Exception {
        Browser visitor = new Browser();
        // next keeps the query string, encoded along with the path.
        redirects(visitor.get("/servlets/search?q=x"), "/servlets/login?next=%2Fservlets%2Fsearch%3Fq%3Dx");
        // A POST cannot be replayed after the login, so it is sent home afterwards.
        String uuid = uuidOf("Golf");
        redirects(visitor.post("/servlets/register", "id", uuid, "action", "paid"), "/servlets/login?next=%2Fservlets%2F");
        // The anonymous POST was redirected before anything changed.
        assertEquals("False", cell(uuid, ColumnIndex.PAID));

        // With no password set, each page answers 200 with a Locked heading and no form. The
        // finally block restores the password even when an assertion fails.
        WebAuth.clearPassword();
        try {
            for (String path : new String[] {"/servlets/admin", "/servlets/resultsentry", "/servlets/search", "/servlets/newregistration"}) {
                HttpResponse<String> locked = browser.get(path);
                assertEquals(200, locked.statusCode(), path);
                assertTrue(locked.body().contains(" Locked</h1>") && !locked.body().contains("name=\"csrf\""), path);
            }
        } finally {
            WebAuth.setPassword(PASSWORD.toCharArray());
        }
    }

    @Test
    void postsNeedTheFormToken() throws Exception {
        String uuid = uuidOf("Golf");
        // A forged token gets 403 and leaves the waiver unset.
        assertEquals(403, browser.post("/servlets/register", "csrf", "forged", "id", uuid, "action", "waiver").statusCode());
        assertEquals("False", cell(uuid, ColumnIndex.WAIVER));
        // A post with no token at all is refused too, and no runner is added.
        assertEquals(403, browser.post("/servlets/newregistration", "firstname", "Ivy", "lastname", "India").statusCode());
        assertEquals(null, uuidOf("India"));
        assertEquals(403, browser.post("/servlets/resultsentry", "csrf", "forged", "rows", "1", "bib0", "51", "was0", "").statusCode());
        // Logging out needs the token too.
        browser.post("/servlets/logout", "csrf", "forged");
        // The forged logout was refused, so the session still reaches the admin page.
        assertEquals(200, browser.get("/servlets/admin").statusCode());
    }
}
