/*
 * Exercises the public results pages over HTTP. Setup names the race, sets one 5K event and two
 * teams, and adds a Women and a Men division through the real toolbar button and dialog. It then
 * adds three runners, gives two of them timer finishes with bibs typed in, and starts the web
 * server. Tests cover the overview, division, runner, team-score, slideshow and error pages, the
 * final sheet's DNS, and that serving pages fires no change events on a division table. Division
 * tabs are numbered from 1 in the order they were created: Women, then Men.
 */
package torlalor.servlets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.http.HttpResponse;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.event.TableModelListener;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import torlalor.RaceSettings;
import torlalor.RaceViewCreator;
import torlalor.ResultsTableModel;
import torlalor.TestApp;
import torlalor.TorlaLorView;
import torlalor.export.MeetSheetBuilder;
import torlalor.export.MeetSheetExporter;

/** The public results pages, over HTTP, on a race with two divisions, two teams and two finishers of three. */
class ResultsPagesTest {

    static TorlaLorView view;
    /**
     * Never logged in, so only public pages are visited. Each test instance gets its own session.
     */
    final Browser browser = new Browser();

    @BeforeAll
    static void race() throws Exception {
        view = TestApp.view();
        TestApp.onEdt(() -> {
            RaceSettings s = view.GetRaceSettings();
            s.SetRaceName("Lakeside Relays");
            s.SetRaceTypes(new String[] {"5K"});
            s.SetTeamNames(new String[] {"Ridge", "Valley"});
            return null;
        });
        // Called from the test thread, not inside onEdt, because it waits for a dialog that a
        // later event-thread click opens.
        addDivision("Women", false, true);
        addDivision("Men", true, false);
        TestApp.onEdt(() -> {
            view.AddNewRunner("Alpha", "Ann", "5K", "", "", "Female", "11", "", "", "", "", "", "", "", "", "", "Ridge", "", "00:00:00", "X");
            view.AddNewRunner("Beta", "Bea", "5K", "", "", "Female", "12", "", "", "", "", "", "", "", "", "", "Valley", "", "00:00:00", "X");
            view.AddNewRunner("Gamma", "Cal", "5K", "", "", "Male", "13", "", "", "", "", "", "", "", "", "", "Ridge", "", "00:00:00", "X");
            // Two finishes on the race timer, then their bibs typed in, as at the finish line.
            ResultsTableModel times = view.GetTimeTable();
            times.addRow(new Object[] {"1", "00:10:05.000", "", "", "", ""});
            times.addRow(new Object[] {"2", "00:11:30.500", "", "", "", ""});
            // Bib 11 gets 00:10:05.000 and bib 12 gets 00:11:30.500. Bib 13 gets no finish.
            times.setValueAt("11", 0, 2);
            times.setValueAt("12", 1, 2);
            return null;
        });
        Browser.start(view);
    }

    /** Adds a division tab for the 5K through the toolbar's Division button and its dialog. */
    static void addDivision(String name, boolean men, boolean women) throws Exception {
        // The filter count taken before the click is compared at the end to confirm exactly one
        // division was added.
        int before = TestApp.onEdt(() -> view.GetFilterMap().size());
        AbstractButton button = TestApp.onEdt(() -> (AbstractButton) named(view.getFrame().getRootPane(), "createRaceGroup"));
        // The click is queued without waiting, so the test thread stays free to look for the
        // dialog it opens.
        TestApp.later(button::doClick);
        RaceViewCreator dialog = null;
        // Checks every 50 ms, for up to 20 seconds, for a showing RaceViewCreator. If none
        // appears, creator stays null and the next step fails.
        for (long end = System.currentTimeMillis() + 20000; dialog == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            dialog = TestApp.onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof RaceViewCreator && w.isShowing()) return (RaceViewCreator) w;
                }
                return null;
            });
        }
        RaceViewCreator creator = dialog;
        TestApp.onEdt(() -> {
            creator.SetDivisionName(name);
            creator.SetMaleSelected(men);
            creator.SetFemaleSelected(women);
            creator.SetEventFilters(new String[] {"5K"});
            ((AbstractButton) named(creator.getRootPane(), "okButton")).doClick();
            return null;
        });
        // A division counts as added only if the filter map grew by exactly one.
        assertEquals(before + 1, (int) TestApp.onEdt(() -> view.GetFilterMap().size()));
    }

    /**
     * Searches depth-first through nested containers for a component with the given name. It
     * returns the first match in component order, or null.
     */
    static Component named(Container in, String name) {
        for (Component c : in.getComponents()) {
            if (name.equals(c.getName())) return c;
            Component inner = c instanceof Container ? named((Container) c, name) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    @Test
    void overviewAndDivisionPage() throws Exception {
        HttpResponse<String> overview = browser.get("/servlets/");
        assertEquals(200, overview.statusCode());
        String html = overview.body();
        // Women counts both female finishers: 2 of 2. Men has one runner with no time: 0 of 1.
        assertTrue(html.contains("<a class=\"div-card\" href=\"/servlets/1\"><h2>Women</h2><span class=\"muted\">2 of 2 finished</span>"), html);
        assertTrue(html.contains("<a class=\"div-card\" href=\"/servlets/2\"><h2>Men</h2><span class=\"muted\">0 of 1 finished</span>"), html);
        // Counter places 1 (Ridge) and 2 (Valley); each team is 3 scorers short at 3 points each.
        assertTrue(html.contains("Leading: <strong>Ridge</strong> (10)"), html);
        // Only division pages reload themselves, every 30 seconds.
        assertFalse(html.contains("data-refresh"), "the overview does not reload itself");

        String page = browser.get("/servlets/1").body();
        assertTrue(page.contains("<body data-refresh=\"30\">") && page.contains("LIVE: not final"), page);
        assertTrue(page.contains("<table class=\"table results-table sortable\">"), page);
        assertTrue(page.contains("<a href=\"/servlets/runner?bib=11\">Ann Alpha</a>"), page);
        // Rows are ordered by place, so the faster runner comes first.
        assertTrue(page.indexOf("Ann Alpha") < page.indexOf("Bea Beta"), "by place");
        assertTrue(page.contains("0:10:05.0"), page);
        assertTrue(page.contains("<td>Ridge</td><td class=\"rnum\">10</td>"), "team standings: " + page);
        // The Women page leaves out the male runner, who belongs to the other division.
        assertFalse(page.contains("Cal Gamma"), "another division's racer");

        for (String asset : new String[] {"madtown.css", "madtown.js"}) {
            HttpResponse<String> file = browser.get("/servlets/assets/" + asset);
            assertEquals(200, file.statusCode(), asset);
            assertFalse(file.body().isBlank(), asset);
        }
    }

    @Test
    void runnerPage() throws Exception {
        String html = browser.get("/servlets/runner?bib=12").body();
        assertTrue(html.contains("<h1 class=\"page-title\">Bea Beta</h1>"), html);
        assertTrue(html.contains("<span class=\"stat-num\">2</span><span class=\"stat-label\">Place</span>"), html);
        assertTrue(html.contains("<span class=\"stat-num\">0:11:30.5</span><span class=\"stat-label\">Time</span>"), html);
        // Bib 12's team, Valley, gets 2 points from her counter place.
        assertTrue(html.contains("<span class=\"stat-num\">2</span><span class=\"stat-label\">Team points</span>"), html);

        // An unknown bib gets a message page rather than an error.
        assertTrue(browser.get("/servlets/runner?bib=99").body().contains("No racer with bib 99"));
    }

    /** Cal Gamma has no time yet: blank in his division, not DNF, on his page too, and DNS on the Final sheet. */
    @Test
    void aRacerWithoutATimeIsLeftBlankUntilTheFinalSheet() throws Exception {
        // Row 0 of tab 2 is the Men division's only runner. His place is empty, not DNF, while he
        // has no time.
        assertEquals("", TestApp.onEdt(() -> view.GetTableModelFromTab(2).getValueAt(0, TorlaLorView.ColumnIndex.PLACE.ordinal())));
        assertTrue(browser.get("/servlets/runner?bib=13").body().contains("No finish time yet."));

        MeetSheetExporter.Meet meet = TestApp.onEdt(() -> MeetSheetBuilder.build(view, MeetSheetExporter.Mode.FINAL));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MeetSheetExporter.write(out, meet);
        try (Workbook book = new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray()))) {
            String cal = "";
            // The Final sheet is named after the division. Column 6 holds the status, as on the
            // results sheet.
            for (Row row : book.getSheet("Men")) {
                if (row.getCell(0) != null && "Cal Gamma".equals(row.getCell(0).toString())) cal = row.getCell(6).toString();
            }
            assertEquals("DNS", cal);
        }
    }

    @Test
    void teamScores() throws Exception {
        HttpResponse<String> response = browser.get("/servlets/teamscores");
        assertEquals(200, response.statusCode());
        String html = response.body();
        // The columns are rank, team, total in bold, and the place of the team's one finisher.
        // Three missing scorers make up the rest of each total.
        assertTrue(html.contains("<td class=\"rnum\">1</td><td>Ridge</td><td class=\"rnum\"><strong>10</strong></td><td class=\"rnum\">1</td>"), html);
        assertTrue(html.contains("<td class=\"rnum\">2</td><td>Valley</td><td class=\"rnum\"><strong>11</strong></td><td class=\"rnum\">2</td>"), html);
        assertTrue(html.contains("Missing (x3)"), html);
        assertTrue(html.contains("2 Counters finished."), html);
    }

    @Test
    void slideshow() throws Exception {
        String html = browser.get("/servlets/slideshow").body();
        // The slideshow shows tab 1 by default and refreshes every 15 seconds, moving to the tab
        // named in data-next.
        assertTrue(html.contains("<body class=\"slideshow\" data-refresh=\"15\" data-next=\"/servlets/slideshow?tab=2\">"), html);
        assertTrue(html.contains("<h1>Women</h1>") && html.contains("big-table") && html.contains("Ann Alpha"), html);
        String next = browser.get("/servlets/slideshow?tab=2").body();
        // From the last tab, data-next wraps back to tab 1.
        assertTrue(next.contains("data-next=\"/servlets/slideshow?tab=1\"") && next.contains("<h1>Men</h1>"), "back to the first: " + next);
        // The big screen lists only finishers, so the Men tab shows an empty message.
        assertTrue(next.contains("No finishers yet.") && !next.contains("Cal Gamma"), "the big screen lists finishers only");

        // showresults stays on one tab, refreshing every 30 seconds with no next link.
        String fixed = browser.get("/servlets/showresults/1").body();
        assertTrue(fixed.contains("<body class=\"slideshow\" data-refresh=\"30\">") && fixed.contains("Ann Alpha"), fixed);
    }

    @Test
    void badDivisionNumbers() throws Exception {
        assertEquals(404, browser.get("/servlets/abc").statusCode());
        assertEquals(404, browser.get("/servlets/-2").statusCode());
        // With division tabs there is no tab 0.
        HttpResponse<String> unknown = browser.get("/servlets/0");
        assertEquals(303, unknown.statusCode());
        assertEquals("/servlets/", Browser.location(unknown));
        HttpResponse<String> negative = browser.get("/servlets/-5");
        assertEquals(200, negative.statusCode());
        assertTrue(negative.body().contains("class=\"div-card\""), "a negative number shows the overview");

        assertEquals(404, browser.get("/servlets/showresults/abc").statusCode());
        // A showresults tab past the two divisions redirects to the slideshow.
        HttpResponse<String> gone = browser.get("/servlets/showresults/7");
        assertEquals(303, gone.statusCode());
        assertEquals("/servlets/slideshow", Browser.location(gone));
    }

    @Test
    void readingPagesLeavesTheDesktopTablesAlone() throws Exception {
        AtomicInteger changes = new AtomicInteger();
        TableModelListener listener = e -> changes.incrementAndGet();
        TestApp.onEdt(() -> {
            // Counts every TableModelEvent on the Women division's model while the pages are
            // served.
            view.GetTableModelFromTab(1).addTableModelListener(listener);
            return null;
        });
        try {
            for (String path : new String[] {"/servlets/", "/servlets/1", "/servlets/runner?bib=11", "/servlets/teamscores", "/servlets/slideshow"}) {
                assertEquals(200, browser.get(path).statusCode(), path);
            }
            // An empty event-thread call waits until any events already queued by the page reads
            // have run, so the count below is final.
            TestApp.onEdt(() -> null);
            assertEquals(0, changes.get(), "the division table was rebuilt");
        } finally {
            TestApp.onEdt(() -> {
                view.GetTableModelFromTab(1).removeTableModelListener(listener);
                return null;
            });
        }
    }
}
