/*
 * Drives the race clock window that Start Race opens over a race of three runners. It checks how
 * taken times flow into the time table and into the runners' places and race times. Every test
 * starts from a paused, zeroed clock with no times. The helpers click buttons, send key presses to
 * the Take Time button, read cells and answer modal dialogs. Other tests cover autosave on pause,
 * confirmed stop, editing and clearing times, CSV export, the standalone clock, the reset window,
 * the time zone, and the results chart drawn and printed.
 */
package torlalor;

import static torlalor.TestApp.find;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import torlalor.TorlaLorView.ColumnIndex;

/** The race clock window as the program opens it from Race > Start Race, with a race of three runners loaded. */
class RaceClockTest {

    static TorlaLorView view;
    static RaceClock clock;
    static ResultsTableModel times;
    /**
     * The nanoTime suffix makes the race name unique to this run, so the autosave files it writes
     * can be told apart from others in the temporary folder.
     */
    static final String RACE = "Clock Test Race " + System.nanoTime();

    @BeforeAll
    static void openRace(@TempDir File dir) throws Exception {
        view = TestApp.view();
        File race = new File(dir, "clock.mad");
        Files.write(race.toPath(), List.of("~NAME~" + RACE, "~RACES~5K",
                "Ames,Ann,F,30,01/02/1995,M,101,5K", "Bell,Bob,M,40,01/02/1985,L,102,5K",
                "Cole,Cy,M,50,01/02/1975,S,103,5K"));
        TestApp.onEdt(() -> { view.OpenRaceFile(race); return null; });
        clock = view.raceClock;
        times = view.GetTimeTable();
        // Clicking the main frame's start button shows the clock window that this class drives.
        TestApp.onEdt(() -> { ((AbstractButton) find(view.getFrame(), "startRaceButton")).doClick(); return null; });
    }

    @AfterAll
    static void removeAutosaves() throws Exception {
        // Removes only the autosaves whose text names this run's race, leaving those of other
        // races.
        for (File f : new File(System.getProperty("java.io.tmpdir")).listFiles((d, n) -> n.startsWith("_lakeside") && n.endsWith(".autosave"))) {
            if (Files.readString(f.toPath()).contains("~NAME~" + RACE)) f.delete();
        }
    }

    @BeforeEach
    void stoppedAndEmpty() throws Exception {
        TestApp.onEdt(() -> {
            // Whatever the last test left running, each test gets a paused, zeroed clock and an
            // empty time table.
            if (!clock.myStopWatch.isPaused()) clock.myStopWatch.pauseWatch();
            clock.myStopWatch.resetWatch();
            clock.Initialize();
            times.RemoveAll();
            clock.RebuildIndexes(0);
            return null;
        });
    }

    static void click(String button) throws Exception {
        TestApp.onEdt(() -> {
            try {
                ((AbstractButton) find(clock, button)).doClick();
            } catch (IllegalArgumentException noSoundDevice) {
                // Take Time plays its click after recording; a machine without audio lines refuses the Clip.
            }
            return null;
        });
    }

    static void press(int keyCode, char keyChar) throws Exception {
        TestApp.onEdt(() -> {
            Component b = find(clock, "takeTimeButton");
            try {
                // Only a KEY_PRESSED event is sent, dispatched straight to the Take Time button,
                // with no KEY_TYPED or KEY_RELEASED after it.
                b.dispatchEvent(new KeyEvent(b, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, keyChar));
            } catch (IllegalArgumentException noSoundDevice) {
            }
            return null;
        });
    }

    static void type(String bib) throws Exception {
        // Each character is pressed with its extended key code, so digits and a space arrive as
        // keys.
        for (char c : bib.toCharArray()) press(KeyEvent.getExtendedKeyCodeForChar(c), c);
    }

    static Object runner(String bib, ColumnIndex col) throws Exception {
        // BibNumberToRowNumber maps the bib to its row in the runners model before the column is
        // read.
        return TestApp.onEdt(() -> view.GetAllRunnersTableModel().getValueAt(view.BibNumberToRowNumber(bib), col.ordinal()));
    }

    static Object cell(int row, int col) throws Exception {
        return TestApp.onEdt(() -> times.getValueAt(row, col));
    }

    /** Clicks a button of the showing modal dialog with this title. */
    static void answer(String title, String button) throws Exception {
        Dialog d = TestApp.waitForDialog(title);
        TestApp.onEdt(() -> {
            // Searches the dialog's whole tree, matches buttons by exact text and clicks the first
            // match.
            for (AbstractButton b : buttons(d)) if (button.equals(b.getText())) { b.doClick(); return null; }
            throw new AssertionError("no button " + button);
        });
    }

    static List<AbstractButton> buttons(Container root) {
        List<AbstractButton> found = new java.util.ArrayList<>();
        for (Component c : root.getComponents()) {
            if (c instanceof AbstractButton) found.add((AbstractButton) c);
            if (c instanceof Container) found.addAll(buttons((Container) c));
        }
        return found;
    }

    @Test
    void takesTimesByButtonAndF11WithTheBibTypedAhead() throws Exception {
        assertTrue(TestApp.onEdt(clock::isShowing));
        click("playButton");
        assertFalse(clock.myStopWatch.isPaused());
        // Typing 109, a backspace and then 1 leaves 101 on the next-bib label, with the space
        // coming after it.
        type("109");
        press(KeyEvent.VK_BACK_SPACE, '\b');
        type("1 ");
        assertEquals("101", TestApp.onEdt(() -> ((JLabel) find(clock, "nextBibLabel")).getText()));
        // Three times are taken: by button with 101 typed, by F11 with 102 typed, and by button
        // with nothing typed, which leaves the third row without a bib.
        click("takeTimeButton");
        type("102");
        press(KeyEvent.VK_F11, KeyEvent.CHAR_UNDEFINED);
        click("takeTimeButton");

        assertEquals(3, times.getRowCount());
        assertEquals("101", cell(0, 2));
        assertEquals("Ames, Ann", cell(0, 3));
        assertEquals("102", cell(1, 2));
        assertEquals("", cell(2, 2));
        assertEquals("001", runner("101", ColumnIndex.PLACE));
        assertEquals("002", runner("102", ColumnIndex.PLACE));
        assertEquals(cell(1, 1), runner("102", ColumnIndex.RACE_TIME));
        // Only the third row lacks a bib, so one is still needed, and the next-bib label is empty
        // after use.
        assertEquals("1", clock.GetBibsNeededCount());
        assertEquals("", TestApp.onEdt(() -> ((JLabel) find(clock, "nextBibLabel")).getText()));
    }

    @Test
    void pauseAutosavesTheRaceAndStopEndsItOnlyWhenConfirmed() throws Exception {
        // A second is taken off so that a file system storing modification times to whole seconds
        // still counts the autosave as newer.
        long before = System.currentTimeMillis() - 1000;
        click("playButton");
        // The sleep lets the clock move past zero before it is paused.
        Thread.sleep(50);
        click("pauseButton");
        assertTrue(clock.myStopWatch.isPaused());
        String paused = clock.GetCurrentClockTime();
        assertNotEquals("00:00:00.000", paused);
        boolean found = false;
        for (File f : new File(System.getProperty("java.io.tmpdir")).listFiles((d, n) -> n.startsWith("_lakeside") && n.endsWith(".autosave"))) {
            found |= f.lastModified() >= before && Files.readString(f.toPath()).contains("~NAME~" + RACE);
        }
        assertTrue(found, "pausing saves the race to a temporary file");

        click("playButton");
        // Stop brings up a warning dialog, so the button is clicked from a later task while this
        // thread answers the dialog.
        TestApp.later(() -> ((AbstractButton) find(clock, "stopButton")).doClick());
        answer("Warning", "Cancel");
        assertFalse(clock.myStopWatch.isPaused(), "Cancel leaves the clock running");

        TestApp.later(() -> ((AbstractButton) find(clock, "stopButton")).doClick());
        answer("Warning", "Stop Clock (End Race)");
        // The empty task lets the events from the Stop choice finish before the clock is read.
        TestApp.onEdt(() -> null);
        assertTrue(clock.myStopWatch.isPaused());
        assertEquals("00:00:00.000", clock.GetCurrentClockTime());
        assertTrue(TestApp.onEdt(() -> find(clock, "playButton").isEnabled()));
    }

    @Test
    void editInsertDeleteAndClearTimes() throws Exception {
        click("playButton");
        // Two times taken with no bib typed give two bibless rows.
        click("takeTimeButton");
        click("takeTimeButton");
        JTable table = find(clock, "resultsTable");
        // Typing a bib into a blank row scores it.
        TestApp.onEdt(() -> { table.setValueAt("103", 1, 2); return null; });
        assertEquals("002", runner("103", ColumnIndex.PLACE));
        assertEquals("1", clock.GetBibsNeededCount());
        // Editing a time moves it to the runner.
        TestApp.onEdt(() -> { table.setValueAt("00:25:00.000", 1, 1); return null; });
        assertEquals("00:25:00.000", runner("103", ColumnIndex.RACE_TIME));

        TestApp.onEdt(() -> { table.setRowSelectionInterval(0, 0); return null; });
        // With row 0 selected, inserting adds a copy of its time as row 1. 103's row moves to
        // index 2 and the rows are renumbered, so 103 becomes third and two rows now need a bib.
        click("insertTimeButton");
        assertEquals(3, times.getRowCount());
        assertEquals(cell(0, 1), cell(1, 1));
        assertEquals("3", cell(2, 0));
        assertEquals("003", runner("103", ColumnIndex.PLACE));
        assertEquals("2", clock.GetBibsNeededCount());

        TestApp.onEdt(() -> { table.setRowSelectionInterval(2, 2); return null; });
        // Deleting 103's row clears both its race time and its place.
        click("deleteTimeButton");
        assertEquals(2, times.getRowCount());
        assertEquals("", runner("103", ColumnIndex.RACE_TIME));
        assertEquals("", runner("103", ColumnIndex.PLACE));

        TestApp.later(() -> ((AbstractButton) find(clock, "clearButton")).doClick());
        // Clear asks for confirmation first, and the test answers Yes.
        answer("Select an Option", "Yes");
        TestApp.onEdt(() -> null);
        assertEquals(0, times.getRowCount());
        assertEquals("0", clock.GetBibsNeededCount());
    }

    @Test
    void exportsTheTimesToCsv(@TempDir File dir) throws Exception {
        click("playButton");
        type("101");
        click("takeTimeButton");
        File csv = new File(dir, "times.csv");
        TestApp.later(() -> ((AbstractButton) find(clock, "exportToCsvButton")).doClick());
        Dialog d = TestApp.waitForDialog("Save");
        TestApp.onEdt(() -> {
            JFileChooser fc = chooser(d);
            fc.setSelectedFile(csv);
            fc.approveSelection();
            return null;
        });
        // Checked on the Swing thread, so only once the export that runs there has written the file.
        MenuDriver.waitFor(csv::isFile);
        List<String> lines = Files.readAllLines(csv.toPath());
        assertEquals("FINISH,TIME,BIB #,NAME,SEX,AGE,EVENT,ADJUSTED,SPLITS,TEAM", lines.get(0));
        // The name is quoted because it holds a comma; the columns follow the header order.
        assertTrue(lines.get(1).startsWith("1," + cell(0, 1) + ",101,\"Ames, Ann\",F,30,5K,"), lines.get(1));
    }

    static JFileChooser chooser(Component c) {
        // Checks the component itself before its children, so a chooser at any depth in the dialog
        // is found.
        if (c instanceof JFileChooser) return (JFileChooser) c;
        if (c instanceof Container) for (Component k : ((Container) c).getComponents()) {
            JFileChooser f = chooser(k);
            if (f != null) return f;
        }
        return null;
    }

    @Test
    void standaloneClockOpensAndFollowsTheClock() throws Exception {
        click("standaloneClockButton");
        assertTrue(TestApp.onEdt(() -> clock._clock.isShowing()));
        click("playButton");
        // After 1.1 seconds on a running clock the label shows whole seconds only, so it must read
        // between 00:00:01 and 00:00:09.
        Thread.sleep(1100);
        String shown = TestApp.onEdt(() -> ((JLabel) find(clock._clock, "timeLabel")).getText());
        assertTrue(shown.matches("00:00:0[1-9]"), shown);
        TestApp.onEdt(() -> { clock._clock.setVisible(false); return null; });
    }

    /** Elapsed time doesn't depend on the machine's zone: Asia/Kolkata is five and a half hours off UTC. */
    @Test
    void theClockReadsElapsedTimeInAHalfHourZone() throws Exception {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // The default zone is JVM-wide, so it is set back in finally for the tests that follow.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            click("playButton");
            Thread.sleep(1100);
            assertTrue(clock.GetCurrentClockTime().startsWith("00:00:0"), clock.GetCurrentClockTime());
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    void resetTimeSetsOrZeroesOnlyARunningClock() throws Exception {
        click("resetTimeButton");
        manualClockResetGUI reset = clock._resetGUI;
        assertTrue(TestApp.onEdt(reset::isShowing));
        // The clock is still paused from setup, so setting a time is refused and the clock stays
        // at zero.
        setClock(reset, "1:02:03");
        assertEquals("Start the clock first.", TestApp.onEdt(() -> ((JLabel) find(reset, "messageLabel")).getText()));
        assertEquals("00:00:00.000", clock.GetCurrentClockTime());

        click("playButton");
        // "1:2" lacks the seconds field and is refused. "1:00:03" is accepted, the clock runs on
        // from it and the window hides.
        setClock(reset, "1:2");
        assertEquals("Type the time as h:mm:ss.", TestApp.onEdt(() -> ((JLabel) find(reset, "messageLabel")).getText()));
        setClock(reset, "1:00:03");
        assertTrue(clock.GetCurrentClockTime().startsWith("01:00:0"), clock.GetCurrentClockTime());
        assertFalse(TestApp.onEdt(reset::isShowing));

        // Zero brings a running clock back to about zero without pausing it.
        TestApp.onEdt(() -> { ((AbstractButton) find(reset, "zeroButton")).doClick(); return null; });
        assertTrue(clock.GetCurrentClockTime().startsWith("00:00:0"), clock.GetCurrentClockTime());
        assertFalse(clock.myStopWatch.isPaused());
    }

    static void setClock(manualClockResetGUI reset, String text) throws Exception {
        TestApp.onEdt(() -> {
            ((JTextField) find(reset, "timeTextField")).setText(text);
            ((AbstractButton) find(reset, "setButton")).doClick();
            return null;
        });
    }

    @Test
    void theResultsChartShowsFinishersWithEqualAdjustedTimes() throws Exception {
        click("playButton");
        for (String bib : new String[] {"101", "102"}) {
            type(bib);
            click("takeTimeButton");
        }
        JTable table = find(clock, "resultsTable");
        // Row 1 gets row 0's clock time, giving both runners the same adjusted time, which is the
        // tie the chart must draw.
        TestApp.onEdt(() -> { table.setValueAt(times.getValueAt(0, 1), 1, 1); return null; });
        assertEquals(runner("101", ColumnIndex.ADJUSTED_RACE_TIME), runner("102", ColumnIndex.ADJUSTED_RACE_TIME));
        click("viewAllResults");
        ResultsViewGUI results = MenuDriver.window(ResultsViewGUI.class);
        ResultsGraphicsPanel chart = find(results, "_graphicsPanel");
        Graphics2D g = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB).createGraphics();
        // The headings end 37 pixels down and each finisher drawn adds a 13-pixel line.
        assertEquals(37 + 2 * 13, (int) TestApp.onEdt(() -> chart.paintEventResults(view.GetTableModelFromTab(0), view.GetTabTitle(0), 0, g)));
        TestApp.onEdt(() -> { results.dispose(); return null; });
    }

    @Test
    void printsTheResultsChartPageByPage() throws Exception {
        click("playButton");
        for (String bib : new String[] {"103", "101", "102"}) {
            type(bib);
            click("takeTimeButton");
        }
        click("viewAllResults");
        ResultsViewGUI results = MenuDriver.window(ResultsViewGUI.class);
        Printable chart = find(results, "_graphicsPanel");
        // A short 612 by 300 page with a 540 by 228 printable area forces the chart onto several
        // pages.
        PageFormat pf = new PageFormat();
        Paper paper = new Paper();
        paper.setSize(612, 300);
        paper.setImageableArea(36, 36, 540, 228);
        pf.setPaper(paper);
        int pages = 0;
        BufferedImage first = null;
        // The cap of 50 stops the loop if print never answers NO_SUCH_PAGE.
        while (pages < 50) {
            BufferedImage img = new BufferedImage(612, 300, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            int page = pages;
            int answer = TestApp.onEdt(() -> chart.print(g, pf, page));
            g.dispose();
            if (answer == Printable.NO_SUCH_PAGE) break;
            if (first == null) first = img;
            pages++;
        }
        int height = TestApp.onEdt(() -> ((Component) chart).getHeight());
        // The chart is scaled down only when it is wider than 540, and each page then covers 228
        // divided by that scale of chart height. For example, a chart 1080 wide and 1000 high
        // scales by 0.5, so each page covers 456 pixels and ceil(1000 / 456) gives 3 pages.
        assertEquals((int) Math.ceil(height / (228 / Math.min(1.0, 540.0 / ((Component) chart).getWidth()))), pages);
        assertTrue(pages > 1);
        int dark = 0;
        // Counts the first page's pixels whose low byte, the blue channel, is below 128.
        for (int x = 0; x < 612; x++) for (int y = 0; y < 300; y++) if ((first.getRGB(x, y) & 0xFF) < 128) dark++;
        assertTrue(dark > 100, "the first page shows the race name and the finishers");
        TestApp.onEdt(() -> { results.dispose(); return null; });
    }
}
