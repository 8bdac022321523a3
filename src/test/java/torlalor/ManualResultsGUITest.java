/*
 * Opens a race whose results hold a clocked finish for bib 101 and a clock time with no bib, then
 * drives the manual result entry window. add types a bib and an h:mm:ss time, clicks Add and
 * returns the message shown, while place reads a runner's place from the runners model. The first
 * test checks that each manual finish is sorted in among the clock times and that places follow.
 * The second checks that badly formed entries are refused without adding a row.
 */
package torlalor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import torlalor.TorlaLorView.ColumnIndex;

/** Tools > Manual Result Entry, with a race whose clock holds a finish at 0:10 (bib 101) and a time at 0:30 without a bib. */
class ManualResultsGUITest {

    static TorlaLorView view;
    static ManualResultsGUI window;

    @BeforeAll
    static void openRace(@TempDir File dir) throws Exception {
        view = TestApp.view();
        File race = new File(dir, "manual.mad");
        Files.write(race.toPath(), List.of("~NAME~Manual Results Race", "~RACES~5K",
                "Ames,Ann,F,30,01/02/1995,M,101,5K", "Bell,Bob,M,40,01/02/1985,L,102,5K",
                "Cole,Cy,M,50,01/02/1975,S,103,5K",
                "~RESULT~1<<>>00:10:00.000<<>>101<<>>Ames, Ann<<>>F<<>>30<<>>5K<<>>00:10:00.000<<>><<>><<>>",
                "~RESULT~2<<>>00:30:00.000<<>><<>><<>><<>><<>>null<<>>null<<>>null<<>>null<<>>"));
        // The window is opened from its menu item in the same task that loads the file, so
        // manualResultsGui is already set when the task returns.
        TestApp.onEdt(() -> {
            view.OpenRaceFile(race);
            ((AbstractButton) TestApp.find(view.getMenuBar(), "manualResultEntry")).doClick();
            return null;
        });
        window = view.manualResultsGui;
    }

    static String add(String bib, String time) throws Exception {
        return TestApp.onEdt(() -> {
            ((JTextField) TestApp.find(window, "bibTextField")).setText(bib);
            ((JTextField) TestApp.find(window, "timeTextField")).setText(time);
            ((AbstractButton) TestApp.find(window, "addButton")).doClick();
            return ((JLabel) TestApp.find(window, "messageLabel")).getText();
        });
    }

    static Object place(String bib) throws Exception {
        return TestApp.onEdt(() -> view.GetAllRunnersTableModel().getValueAt(view.BibNumberToRowNumber(bib), ColumnIndex.PLACE.ordinal()));
    }

    @Test
    void aManualFinishTakesItsPlaceAmongTheClockTimes() throws Exception {
        assertTrue(TestApp.onEdt(window::isShowing));
        ResultsTableModel times = view.GetTimeTable();

        // 0:20 falls between the 0:10 and 0:30 clock times, so the entry becomes row 1 and the
        // bibless row is renumbered 3.
        assertEquals("Bib 102 finished in place 2.", add("102", "0:20:00"));
        assertEquals(3, times.getRowCount());
        assertEquals("00:20:00.000", times.getValueAt(1, 1));
        assertEquals("Bell, Bob", times.getValueAt(1, 3));
        assertEquals("3", times.getValueAt(2, 0));
        assertEquals("002", place("102"));
        // The runner's race time must be the same text as its row in the time table.
        assertEquals(view.GetTimeTable().getValueAt(1, 1),
                TestApp.onEdt(() -> view.GetAllRunnersTableModel().getValueAt(view.BibNumberToRowNumber("102"), ColumnIndex.RACE_TIME.ordinal())));

        // An earlier finish moves the later runners down a place.
        assertEquals("Bib 103 finished in place 1.", add("103", "0:05:00.5"));
        assertEquals("00:05:00.500", times.getValueAt(0, 1));
        assertEquals("001", place("103"));
        assertEquals("002", place("101"));
        assertEquals("003", place("102"));
        assertEquals("1", view.raceClock.GetBibsNeededCount());

        // A bib with a later clock time keeps that as its finish; the typed time becomes its split.
        assertEquals("Bib 101 finished in place 3.", add("101", "0:01:00"));
        assertEquals("SPLIT", times.getValueAt(0, 8));
        assertEquals("002", place("103"));
        assertEquals("003", place("101"));
        assertEquals("004", place("102"));
    }

    @Test
    void refusesAnEntryWithoutABibOrAnHmsTime() throws Exception {
        int rows = view.GetTimeTable().getRowCount();
        // A missing bib, a time without hours and 61 minutes are each refused with the same
        // message.
        assertEquals("Type a bib and a time as h:mm:ss.", add("", "0:20:00"));
        assertEquals("Type a bib and a time as h:mm:ss.", add("102", "20:00"));
        assertEquals("Type a bib and a time as h:mm:ss.", add("102", "0:61:00"));
        assertEquals(rows, view.GetTimeTable().getRowCount());
    }
}
