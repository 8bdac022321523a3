package torlalor.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import torlalor.PortalProcess;
import torlalor.RaceClock;
import torlalor.TestApp;
import torlalor.TorlaLorView;
import torlalor.TorlaLorView.ColumnIndex;
import torlalor.export.MeetSheetBuilder;
import torlalor.export.MeetSheetExporter;
import torlalor.license.LicenseManager;

/**
 * The race-website jobs as the program runs them from its menus and after a load or a time, against the portal
 * stand-in holding races of this PC's team (its licence key stored, never activated) and one of another team.
 */
class PortalRaceJobsTest {

    static final String NODE = "madtown-test/portal-web";
    static final String KEY = "MTT-TEAMA-00000-00000-00001";
    @TempDir
    static Path dir;
    static PortalProcess portal;
    static TorlaLorView view;
    static final BlockingQueue<String> done = new LinkedBlockingQueue<>();
    static final BlockingQueue<String> live = new LinkedBlockingQueue<>();
    static final List<String> shown = Collections.synchronizedList(new ArrayList<>());

    /** A runner row as DoSave writes it: 27 cells. */
    static String row(String last, String first, String bib, String time, String uuid) {
        String[] c = new String[ColumnIndex.SIZEOF.ordinal()];
        Arrays.fill(c, "");
        c[ColumnIndex.LASTNAME.ordinal()] = last;
        c[ColumnIndex.FIRSTNAME.ordinal()] = first;
        c[ColumnIndex.BIB_NUMBER.ordinal()] = bib;
        c[ColumnIndex.EVENT.ordinal()] = "5K";
        c[ColumnIndex.RACE_TIME.ordinal()] = time;
        c[ColumnIndex.UUID.ordinal()] = uuid;
        c[ColumnIndex.TEAM.ordinal()] = "LAK";
        return String.join(",", c);
    }

    static String race(String file, String name, String... rows) throws Exception {
        List<String> lines = new ArrayList<>(List.of("~NAME~" + name, "~RACEDATE~04/18/2026", "~RACES~5K",
                "~SCORING~3~5~Lakeside"));
        lines.addAll(List.of(rows));
        return Files.write(dir.resolve(file), lines).toString();
    }

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("madtown.prefsNode", NODE);
        PortalProcess.removePrefs(NODE);
        Preferences.userRoot().node(NODE).node("license").put("license_key", KEY);
        portal = PortalProcess.start("--version", LicenseManager.APP_VERSION,
                "--race", KEY, race("spring.mad", "Spring Invite", row("Lee", "Ann", "12", "", "s-1"),
                        row("Kim", "Bo", "13", "DNS", "s-2"), row("Park", "Cy", "", "", "s-3")),
                "--race", KEY, race("relay.mad", "Relay Cup", row("Dunn", "Dee", "21", "DNS", "r-1"),
                        row("Ely", "Eve", "22", "", "r-2"), row("Fox", "Fay", "23", "DNS", "r-3")),
                "--race", KEY, race("fall.mad", "Fall Classic", row("Gray", "Gus", "1", "", "g-1"),
                        row("Hale", "Hal", "2", "", "g-2"), row("Ives", "Ida", "3", "", "g-3")),
                "--race", KEY, race("twilight.mad", "Twilight 5K", row("Kerr", "Kay", "41", "", "t-1"),
                        row("Lowe", "Lou", "42", "", "t-2")),
                "--race", KEY, race("final.mad", "Final Meet", row("Moss", "Max", "51", "", "f-1"),
                        row("Nash", "Ned", "52", "", "f-2")),
                "--race", "MTT-TEAMB-00000-00000-00002", race("hill.mad", "Hill Classic", row("Oak", "Oz", "7", "", "h-1")));
        System.setProperty("madtown.portal", portal.url);
        WebRaceSync.onDone = done::add;
        LiveResults.onEvent = live::add;
        WebRaceSync.ask = (title, message, options) -> {
            shown.add(title + ": " + (message instanceof JScrollPane
                    ? ((JTextArea) ((JScrollPane) message).getViewport().getView()).getText() : message));
            return options.length > 1 && options[1].equals("Clear DNS for these") ? 1 : 0;
        };
        view = TestApp.view();
        Window licence = TestApp.waitForDialog("License");
        TestApp.onEdt(() -> { licence.dispose(); return null; });
    }

    @AfterAll
    static void stop() throws Exception {
        portal.close();
        PortalProcess.removePrefs(NODE);
    }

    @BeforeEach
    void clear() {
        done.clear();
        live.clear();
        shown.clear();
    }

    static String await(BlockingQueue<String> events, String prefix) throws Exception {
        List<String> seen = new ArrayList<>();
        for (String e; (e = events.poll(40, TimeUnit.SECONDS)) != null; seen.add(e)) {
            if (e.startsWith(prefix)) return e;
        }
        throw new AssertionError("no " + prefix + " event; saw " + seen + ", popups " + shown);
    }

    /** Opens a race file as the program does and waits for the DNS check that follows. */
    static void open(String file) throws Exception {
        TestApp.onEdt(() -> { view.OpenRaceFile(new File(file)); return null; });
        await(done, "dns-");
    }

    static void click(String menuItem) {
        TestApp.later(() -> ((JMenuItem) TestApp.find(view.getFrame().getJMenuBar(), menuItem)).doClick());
    }

    static Object cell(String uuid, ColumnIndex col) throws Exception {
        return TestApp.onEdt(() -> {
            for (int r = 0; r < view.GetAllRunnersTableModel().getRowCount(); r++) {
                if (uuid.equals(view.GetAllRunnersTableModel().getValueAt(r, ColumnIndex.UUID.ordinal()))) {
                    return view.GetAllRunnersTableModel().getValueAt(r, col.ordinal());
                }
            }
            return null;
        });
    }

    /** Takes a time on the race clock and gives it this bib, as results entry does. */
    static void takeTime(String bib) throws Exception {
        TestApp.onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof RaceClock) ((RaceClock) w).takeTime();
            }
            view.GetTimeTable().setValueAt(bib, view.GetTimeTable().getRowCount() - 1, 2);
            return null;
        });
    }

    @Test
    void loadFromWebListsThisTeamsRacesAndOpensThePickedOne() throws Exception {
        TestApp.onEdt(() -> { view.OpenRaceFile(new File(race("empty.mad", "Empty"))); return null; });
        List<String> listed = new ArrayList<>();
        WebRaceSync.pickRace = races -> {
            races.forEach(r -> listed.add(r.toString()));
            return races.get(0);
        };
        WebRaceSync.chooseFile = name -> dir.resolve("web-" + name).toFile();
        click("syncOnlineMenuItem");
        assertEquals("loaded:web-spring.mad", await(done, "loaded"));
        // Only this team's five races, not the other team's Hill Classic.
        assertEquals(5, listed.size(), listed.toString());
        assertEquals("04/18/2026   Spring Invite   (Lakeside)   3 racers, 2 with bibs, 1 DNS", listed.get(0));
        assertTrue(listed.stream().noneMatch(r -> r.contains("Hill Classic")), listed.toString());
        assertEquals("Spring Invite", TestApp.onEdt(() -> view.GetRaceSettings().GetRaceName()));
        assertEquals(3, (int) TestApp.onEdt(() -> view.GetAllRunnersTableModel().getRowCount()));
        assertEquals("DNS", cell("s-2", ColumnIndex.RACE_TIME));
        assertEquals("dns-checked:0/0", await(done, "dns-"));
    }

    @Test
    void dnsCheckAfterALoadMarksWebsiteDnsAndClearsAppOnlyDns() throws Exception {
        open(race("relay-here.mad", "Relay Cup", row("Dunn", "Dee", "21", "", "r-1"),
                row("Ely", "Eve", "22", "DNS", "r-2"), row("Fox", "Fay", "23", "00:21:03.4", "r-3")));
        assertEquals("DNS", cell("r-1", ColumnIndex.RACE_TIME));
        assertEquals("", cell("r-2", ColumnIndex.RACE_TIME));
        assertEquals("00:21:03.4", cell("r-3", ColumnIndex.RACE_TIME));
        String popup = shown.get(0);
        assertTrue(popup.contains("Website DNS check for Relay Cup") && popup.contains("Dee Dunn (bib 21)")
                && popup.contains("Fay Fox (bib 23) has a time") && popup.contains("Eve Ely (bib 22)"), popup);
    }

    @Test
    void saveToWebShowsTheDryRunThenCommits() throws Exception {
        open(race("fall-here.mad", "Fall Classic", row("Gray", "Gus", "1", "", "g-1"),
                row("Hale", "Hal", "22", "", "g-2"), row("Jones", "Jo", "4", "", "g-4")));
        click("postResultsOnlineMenuItem");
        assertEquals("saved:1/1/1", await(done, "saved"));
        String plan = shown.get(0);
        assertTrue(plan.contains("Add (1):\n  • Jo Jones (bib 4)") && plan.contains("Remove from the website (1):\n  • Ida Ives (bib 3)")
                && plan.contains("Change (1):\n  • Hal Hale (bib 2): bib 2 \u2192 22") && plan.contains("1 racers stay the same."), plan);
        assertEquals("Save To Web: Saved to the website: 1 added, 1 removed, 1 changed.", shown.get(1));
        click("postResultsOnlineMenuItem");
        assertEquals("saved:nothing", await(done, "saved"));
    }

    @Test
    void liveResultsArePushedAfterATimeIsTaken() throws Exception {
        open(race("twilight-here.mad", "Twilight 5K", row("Kerr", "Kay", "41", "", "t-1"),
                row("Lowe", "Lou", "42", "", "t-2")));
        takeTime("41");
        assertEquals("sent:4", await(live, "sent"));
    }

    @Test
    void publishFinalResultsMarksRacersWithoutATimeDnsAndEndsLiveResults() throws Exception {
        open(race("final-here.mad", "Final Meet", row("Moss", "Max", "51", "", "f-1"),
                row("Nash", "Ned", "52", "", "f-2")));
        takeTime("51");
        File sheet = dir.resolve("final.xlsx").toFile();
        TestApp.onEdt(() -> {
            MeetSheetExporter.write(sheet, MeetSheetBuilder.build(view, MeetSheetExporter.Mode.FINAL));
            return null;
        });
        WebFinal.chooseSheet = folder -> sheet;
        click("publishFinalMenuItem");
        assertEquals("final-published:1", await(done, "final"));
        String popup = shown.get(0);
        assertTrue(popup.contains("Final results are published for Final Meet.") && popup.contains("(1 division(s), 2 racers)")
                && popup.contains("1 racer(s) without a final time were marked DNS") && popup.contains(portal.url + "/races/5/results"), popup);
        assertEquals(List.of("f-2"), WebRaceApi.dns(List.of("f-1", "f-2")).dnsUuids);
        takeTime("52");
        assertEquals("final", await(live, "final"));
    }
}
