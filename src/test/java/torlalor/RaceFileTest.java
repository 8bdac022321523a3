/*
 * Drives the running main window through its File menu to check that a race file survives a save
 * and reload intact, that an opened .cow file is saved beside itself as .mad, and that the
 * recent-files menu keeps the last five races without duplicates. Other tests cover exit, undo,
 * search and Save Changes across opened races. Every test shares one window started once, so each
 * opens its own race first instead of relying on what an earlier test left loaded. Window calls
 * run on the event thread through TestApp.onEdt. Actions that raise a modal dialog or file chooser
 * start through clickLater or TestApp.later, which leaves the test thread free to answer them.
 */
package torlalor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** File > Save, Save As, Load and the recent-files menu, through the main window. */
class RaceFileTest {

    /**
     * The one program window, shared by every test in the class and set once in start.
     */
    static TorlaLorView view;

    /**
     * An instance field, so JUnit gives each test a fresh folder; reusing names such as lake.mad
     * across tests therefore never collides.
     */
    @TempDir
    File dir;

    /** A race with every part a race file holds, in the order DoSave writes them. */
    static final String[] RACE = {
        "~NAME~Lake Run",
        "~DIRECTOR~Pat Doe",
        "~RACEDATE~06/15/2024",
        "~SHIRTS~S%5%2~M%7%1",
        "~RACES~5K~10K",
        "~OFFSETS~00:00:00~00:05:00",
        "~TEAMS~Hawks~Owls",
        "~SCORING~5~7~Lake Club",
        "Doe,Jane,F,30,1/2/1994,S,101,5K,jane@x.org,true,true,00:20:00.000,Mon Jan 01 10:00:00 CST 2024,u-1,1,"
            + "1 Main St,,Town,WI,53000,555-1234,1,Hawks,00:20:00.000,,00:00:00,X",
        "Roe,Rick,M,41,3/4/1983,M,102,10K,,false,false,DNS,Mon Jan 01 10:01:00 CST 2024,u-2,,,,,,,,0,Owls,,,00:00:00,",
        "~VOLUNTEER~Sam Lee~555-9999~sam@x.org~M~",
        "~RECEIPT~06/01/2024~Cones~25.00~",
        "~SPONSOR~Bank~Ann~100~",
        "~FILTER~Women~5K<_>10K~0~99~FEMALE",
        "~TABLEVIEW~E-Mail~UUID~",
        "~RESULT~1<<>>00:20:00.000<<>>101<<>>Jane Doe<<>>F<<>>30<<>>5K<<>>00:20:00.000<<>><<>>Hawks<<>>",
    };

    /**
     * Starts the program once for the whole class; no test restarts it.
     */
    @BeforeAll
    static void start() throws Exception {
        view = MenuDriver.start();
    }

    /**
     * Writes each given string as one line of a new or overwritten file in the test's folder,
     * ready to be opened as a race.
     */
    private File write(String name, String... lines) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), List.of(lines));
        return f;
    }

    /**
     * Opens the race directly, skipping the file chooser; the lambda returns null because onEdt
     * takes a callable that yields a value.
     */
    private static void open(File f) throws Exception {
        TestApp.onEdt(() -> { view.OpenRaceFile(f); return null; });
    }

    /**
     * Reads the loaded race's name on the event thread, which is how tests tell which race is
     * currently open.
     */
    private static String raceName() throws Exception {
        return TestApp.onEdt(() -> view.GetRaceSettings().GetRaceName());
    }

    @Test
    void savedAndLoadedBackKeepsTheWholeRace() throws Exception {
        open(write("lake.mad", RACE));

        // Saved without opening the T-shirt window: the stock the load stored must still be written.
        MenuDriver.clickLater(MenuDriver.item(view, "saveAsMenuItem"));
        // The name is typed without an extension; the next line expects the saved file to get .mad
        // added.
        MenuDriver.choose("Save", new File(dir, "copy"));
        File copy = new File(dir, "copy.mad");
        // The save happens after the chooser closes, away from the test thread, so the file is
        // polled for instead of read at once.
        MenuDriver.waitFor(copy::exists);
        // Line-for-line equality shows every section came back, in the same order and with the
        // same text.
        assertEquals(List.of(RACE), Files.readAllLines(copy.toPath()));

        // Another race in between, so what shows afterwards can only have come from the file.
        open(write("other.mad", "~NAME~Other", "~SHIRTS~S%0%0~M%0%0", "~RACES~Mile", "~TEAMS~"));
        assertEquals("Other", raceName());

        MenuDriver.clickLater(MenuDriver.item(view, "loadMenuItem"));
        MenuDriver.choose("Open", copy);
        // Loading also finishes after the chooser closes, so the test waits for the race name to
        // change rather than reading it at once.
        MenuDriver.waitFor(() -> "Lake Run".equals(view.GetRaceSettings().GetRaceName()));

        TestApp.onEdt(() -> {
            RaceSettings s = view.GetRaceSettings();
            assertEquals("Pat Doe", s.GetRaceDirectorName());
            assertEquals("06/15/2024", s.GetRaceDate());
            assertArrayEquals(new Object[] { "S", "M" }, s.GetShirtSizes());
            assertArrayEquals(new Object[] { "5K", "10K" }, s.GetRaceTypes());
            assertArrayEquals(new Object[] { "Hawks", "Owls" }, s.GetTeamNames());
            // getSignificant is read from the class, not the settings object; 5 is the first field
            // after ~SCORING~.
            assertEquals(5, RaceSettings.getSignificant());
            assertEquals(7, s.GetMaxCounters());
            assertEquals("Lake Club", s.GetHostedBy());
            // Offset 1 belongs to the second event, 10K, whose offset in ~OFFSETS~ is 00:05:00.
            assertEquals("00:05:00", view.GetStartTimeOffsetsFrame().GetRaceTimeOffset(1));

            UndoableTableModel runners = view.GetAllRunnersTableModel();
            assertEquals(2, runners.getRowCount());
            assertEquals("Jane", runners.getValueAt(0, TorlaLorView.ColumnIndex.FIRSTNAME.ordinal()));
            // Rick Roe's race-time field in his runner line is DNS, and it stays text instead of
            // becoming a time.
            assertEquals("DNS", runners.getValueAt(1, TorlaLorView.ColumnIndex.RACE_TIME.ordinal()));
            assertArrayEquals(new String[] { "Sam Lee", "555-9999", "sam@x.org", "M" },
                    view.GetVolunteerPtr().GetRowAt(0));

            assertEquals(1, view.GetFilterMap().size());
            // Tab 1 is the first tab after the main one and takes the name of the single ~FILTER~
            // line.
            assertEquals("Women", view.GetTabTitle(1));

            // Columns named in ~TABLEVIEW~ (E-Mail, UUID) load as hidden, so their flags are
            // false.
            assertFalse(view.GetColumnFilterArray()[TorlaLorView.ColumnIndex.EMAIL.ordinal()]);
            assertFalse(view.GetColumnFilterArray()[TorlaLorView.ColumnIndex.UUID.ordinal()]);
            assertEquals(25, view.GetAllRegistrationsTable().getColumnCount());

            assertEquals(1, view.GetTimeTable().getRowCount());
            // Column 2 of the time table is the third <<>>-separated field of the ~RESULT~ line,
            // the bib 101.
            assertEquals("101", view.GetTimeTable().getValueAt(0, 2));
            return null;
        });

        // The T-shirt window shows the loaded stock.
        javax.swing.JMenuItem tshirts = MenuDriver.item(view, "tshirtManagement");
        // The menu item is clicked on the event thread, and the window it opens is looked up
        // afterwards.
        TestApp.onEdt(() -> { tshirts.doClick(); return null; });
        tShirtManagementGUI shirts = MenuDriver.window(tShirtManagementGUI.class);
        TestApp.onEdt(() -> {
            // From ~SHIRTS~S%5%2~M%7%1: the middle number is runner stock (M gives 7) and the last
            // is volunteer stock (S gives 2).
            assertEquals(7, shirts.GetShirtCountForSize("M"));
            assertEquals(2, shirts.GetVolunteerShirtCountForSize("S"));
            // Hidden so the window does not stay open for later tests.
            shirts.setVisible(false);
            return null;
        });
    }

    @Test
    void anOpenedLegacyCowIsSavedAsMadBesideIt() throws Exception {
        File cow = write("old.cow", RACE);
        open(cow);
        javax.swing.JMenuItem save = MenuDriver.item(view, "saveMenuItem");
        // No chooser is expected because the race already has a file, so the save is done when
        // doClick returns.
        TestApp.onEdt(() -> { save.doClick(); return null; });

        File mad = new File(dir, "old.mad");
        assertEquals(List.of(RACE), Files.readAllLines(mad.toPath()));
        // The .cow file is left exactly as it was read.
        assertEquals(List.of(RACE), Files.readAllLines(cow.toPath()));

        // Later saves go to the .mad file.
        TestApp.onEdt(() -> {
            view.GetRaceSettings().SetRaceName("Renamed");
            save.doClick();
            return null;
        });
        assertEquals("~NAME~Renamed", Files.readAllLines(mad.toPath()).get(0));
        assertEquals(List.of(RACE), Files.readAllLines(cow.toPath()));
    }

    @Test
    void recentMenuListsTheLastFiveRacesAndOpensOne() throws Exception {
        List<String> paths = new ArrayList<>();
        // Six races are opened in turn, one more than the menu keeps, so the oldest, r1, should
        // drop out.
        for (int i = 1; i <= 6; i++) {
            File f = write("r" + i + ".mad", "~NAME~Race " + i);
            paths.add(f.getAbsolutePath());
            open(f);
        }
        JMenu recent = (JMenu) MenuDriver.item(view, "recentMenu");
        // subList(1, 6) is r2 to r6, oldest first, which is the menu's expected order.
        assertEquals(paths.subList(1, 6), texts(recent));

        // Opening a listed race again moves it to the end instead of listing it twice.
        open(new File(paths.get(2)));
        // Reopening r3 (paths index 2) removes it from the middle and appends it, giving r2, r4,
        // r5, r6, r3.
        assertEquals(List.of(paths.get(1), paths.get(3), paths.get(4), paths.get(5), paths.get(2)), texts(recent));

        // Item 1 is now r4, so clicking it must load "Race 4".
        TestApp.onEdt(() -> { recent.getItem(1).doClick(); return null; });
        assertEquals("Race 4", raceName());
    }

    /** Opening a race while the search tab lists runners of the old one clears that list. */
    @Test
    void openingARaceClearsTheSearchResults() throws Exception {
        open(write("lake.mad", RACE));
        javax.swing.JTable search = TestApp.onEdt(() -> {
            java.awt.Container main = view.getFrame().getContentPane();
            javax.swing.JTextField box = (javax.swing.JTextField) MenuDriver.named(main, "searchBoxTextField",
                    javax.swing.JTextField.class);
            box.setText("Doe");
            // The search runs on a key release, not on setText, so a release event is sent by
            // hand. "Doe" matches only Jane Doe, because Rick's last name is Roe.
            box.dispatchEvent(new java.awt.event.KeyEvent(box, java.awt.event.KeyEvent.KEY_RELEASED,
                    System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_E, 'e'));
            // The table is fetched in the same event-thread call so it can be checked again after
            // the next race opens.
            return (javax.swing.JTable) MenuDriver.named(main, "searchTable", javax.swing.JTable.class);
        });
        assertEquals(1, TestApp.onEdt(() -> search.getModel().getRowCount()));

        open(write("other.mad", "~NAME~Other", "~RACES~Mile", "~TEAMS~"));
        assertEquals("Other", raceName());
        assertEquals(0, TestApp.onEdt(() -> search.getModel().getRowCount()));
    }

    /** File > Exit with unsaved changes, answered Cancel: the program and the race stay as they were. */
    @Test
    void exitCancelledKeepsTheUnsavedRace() throws Exception {
        open(write("lake.mad", RACE));
        // Marking the race unsaved is what makes Exit show the warning instead of quitting.
        TestApp.onEdt(() -> { view.MarkUnsaved(); return null; });
        MenuDriver.clickLater(MenuDriver.item(view, "exitMenuItem"));
        // Waiting for the dialog first ensures the Cancel answer goes to a dialog that is already
        // showing.
        java.awt.Dialog warning = TestApp.waitForDialog("Warning!!!");
        RaceClockTest.answer("Warning!!!", "Cancel");
        // The frame is only checked after the warning has closed, so a quit triggered by the
        // answer would be seen.
        MenuDriver.waitFor(() -> !warning.isShowing());
        TestApp.onEdt(() -> {
            assertTrue(view.getFrame().isShowing());
            assertEquals("Lake Run", view.GetRaceSettings().GetRaceName());
            return null;
        });
    }

    /** Undo after another race opens has nothing of the previous race to undo, nor of the load. */
    @Test
    void undoAfterOpeningAnotherRaceChangesNothing() throws Exception {
        open(write("lake.mad", RACE));
        // This removal is an undoable edit on the first race's runner table; opening the next race
        // must drop it.
        TestApp.onEdt(() -> { view.GetAllRunnersTableModel().removeRow(1); return null; });
        // A runner without a UUID: the load gives it one, which is not an edit to undo.
        open(write("other.mad", "~NAME~Other", "~RACES~Mile", "~TEAMS~", "Poe,Pat,M,20,01/02/2004,S,9,Mile"));
        javax.swing.JMenuItem undo = MenuDriver.item(view, "undoMenuItem");
        TestApp.onEdt(() -> {
            UndoableTableModel runners = view.GetAllRunnersTableModel();
            // A snapshot of the loaded runner; after Undo the row count and contents must both be
            // unchanged.
            Object[] before = runners.getRow(0);
            undo.doClick();
            assertEquals(1, runners.getRowCount());
            assertArrayEquals(before, runners.getRow(0));
            return null;
        });
    }

    /** "Save Changes" goes on only when the race was saved: a cancelled or failed Save As keeps it. */
    @Test
    void saveChangesThatSavesNothingKeepsTheRace() throws Exception {
        open(write("lake.mad", RACE));
        TestApp.onEdt(() -> { view.MarkUnsaved(); return null; });
        String other = write("other.mad", "~NAME~Other").getAbsolutePath();

        // Started with later because the unsaved-changes warning is modal and must be answered
        // from this thread.
        TestApp.later(() -> view.OpenRaceFileFromAnotherCopy(other));
        RaceClockTest.answer("Warning!!!", "Save Changes");
        // Cancelling the Save chooser saves nothing, so the old race must still be loaded
        // afterwards.
        cancel("Save");
        assertEquals("Lake Run", raceName());

        // A folder that doesn't exist can't take the file: the user is told.
        TestApp.later(() -> view.OpenRaceFileFromAnotherCopy(other));
        RaceClockTest.answer("Warning!!!", "Save Changes");
        MenuDriver.choose("Save", new File(dir, "missing/lake.mad"));
        // The failure message comes as a dialog also titled "Save", answered OK.
        RaceClockTest.answer("Save", "OK");
        assertEquals("Lake Run", raceName());
    }

    /** A recent race whose file is gone is reported, stays where it was listed, and Save asks for a file. */
    @Test
    void aRecentRaceThatCannotBeReadIsReported() throws Exception {
        File gone = write("gone.mad", "~NAME~Gone");
        open(gone);
        open(write("kept.mad", "~NAME~Kept"));
        // Deleted only after both opens, so the path is still listed in the recent menu.
        Files.delete(gone.toPath());
        JMenu recent = (JMenu) MenuDriver.item(view, "recentMenu");
        List<String> listed = texts(recent);
        // The item is found by its path, since its position depends on the open order; the click
        // runs later because an error dialog is modal.
        TestApp.later(() -> recent.getItem(listed.indexOf(gone.getAbsolutePath())).doClick());
        RaceClockTest.answer("Try Again...", "OK");
        assertEquals(listed, texts(recent));

        // After the failed open the Save item is expected to ask for a file, so the chooser is
        // cancelled.
        MenuDriver.clickLater(MenuDriver.item(view, "saveMenuItem"));
        cancel("Save");
        // Nothing was written, so the deleted file must not have been recreated.
        assertFalse(gone.exists());
    }

    /**
     * Finds the JFileChooser inside the titled dialog by type alone (null name) and cancels it, as
     * pressing Cancel would.
     */
    private static void cancel(String title) throws Exception {
        java.awt.Dialog chooser = TestApp.waitForDialog(title);
        TestApp.onEdt(() -> {
            ((javax.swing.JFileChooser) MenuDriver.named(chooser, null, javax.swing.JFileChooser.class)).cancelSelection();
            return null;
        });
    }

    /**
     * Collects item texts on the event thread; recent-menu items show absolute paths, which is
     * what the tests compare against.
     */
    private static List<String> texts(JMenu menu) throws Exception {
        return TestApp.onEdt(() -> {
            List<String> out = new ArrayList<>();
            for (int i = 0; i < menu.getItemCount(); i++) {
                out.add(menu.getItem(i).getText());
            }
            return out;
        });
    }
}
