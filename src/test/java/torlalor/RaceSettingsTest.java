/*
 * Drives the race settings dialog through the running program's shared main view and checks what
 * reaches RaceSettings afterwards. Each dialog test first sets up the settings on the Swing
 * thread. It then opens the dialog from the menu without blocking, types into the dialog's named
 * fields and clicks OK, and finally reads the results back on the Swing thread. The view is shared
 * with the other test classes, so each test sets the values it relies on instead of assuming a
 * fresh race.
 */
package torlalor;

import static torlalor.TestApp.find;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Dialog;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Edit > Race Settings as the program opens it. */
class RaceSettingsTest {

    /**
     * Started once by TestApp.view and then reused, so changes made here stay visible to later
     * tests in the same JVM.
     */
    static TorlaLorView view;

    @BeforeAll
    static void start() throws Exception {
        view = TestApp.view();
    }

    @Test
    void valuesTypedInTheDialogReachTheViewWhenItCloses() throws Exception {
        RaceSettings settings = view.GetRaceSettings();
        // Race types as a loaded race may have them, with a blank one the offsets match by position.
        TestApp.onEdt(() -> {
            settings.SetRaceTypes(new String[] { "5K", "", "10K" });
            return null;
        });
        Dialog dialog = openDialog();
        TestApp.onEdt(() -> {
            ((JTextField) find(dialog, "raceNameText")).setText("Spring Dash");
            ((JTextField) find(dialog, "raceDirectorText")).setText("Lee");
            ((JTextField) find(dialog, "dateText")).setText("04/05/2025");
            ((JTextField) find(dialog, "raceTypeText")).setText("Fun Run");
            ((AbstractButton) find(dialog, "addRaceTypeButton")).doClick();
            ((AbstractButton) find(dialog, "okButton")).doClick();
            return null;
        });
        // The title changes only after the OK click's own events have run, so the test polls for
        // up to 10 seconds, reading the title on the Swing thread each time.
        long end = System.currentTimeMillis() + 10000;
        while (!TestApp.onEdt(() -> view.getFrame().getTitle()).contains("Spring Dash")) {
            assertTrue(System.currentTimeMillis() < end, "the title never showed the new race name");
            Thread.sleep(50);
        }
        TestApp.onEdt(() -> {
            assertFalse(dialog.isShowing());
            assertEquals("Spring Dash", settings.GetRaceName());
            assertEquals("Lee", settings.GetRaceDirectorName());
            assertEquals("04/05/2025", settings.GetRaceDate());
            // The typed type lands after the three existing entries, blank one included; nothing
            // is dropped or reordered.
            assertArrayEquals(new Object[] { "5K", "", "10K", "Fun Run" }, settings.GetRaceTypes());
            return null;
        });
    }

    /** Edit > Race Settings as the menu opens it. */
    static Dialog openDialog() throws Exception {
        // The click goes through TestApp.later because showing the modal dialog blocks the call
        // that shows it; the second menu is searched for the item named jMenuItem1, and the dialog
        // is then found by its title.
        TestApp.later(() -> {
            for (Component item : ((JMenu) view.getMenuBar().getComponent(1)).getMenuComponents()) {
                if ("jMenuItem1".equals(item.getName())) {
                    ((AbstractButton) item).doClick();
                }
            }
        });
        return TestApp.waitForDialog("Race Settings");
    }

    /** A date typed in another form leaves the last valid date, so runners added afterwards get their age. */
    @Test
    void aDateNotMonthDayYearLeavesTheLastValidDate() throws Exception {
        TestApp.onEdt(() -> {
            view.GetRaceSettings().SetDate("06/21/2025");
            view.GetRaceSettings().SetRaceTypes(new String[] { "5K" });
            return null;
        });
        Dialog dialog = openDialog();
        TestApp.onEdt(() -> {
            ((JTextField) find(dialog, "dateText")).setText("June 21 2025");
            ((AbstractButton) find(dialog, "okButton")).doClick();
            return null;
        });
        TestApp.onEdt(() -> {
            // The typed text is rejected and the date set just before is kept.
            assertEquals("06/21/2025", view.GetRaceSettings().GetRaceDate());
            int rows = view.GetAllRunnersTableModel().getRowCount();
            view.AddNewRunner("Ames", "Al", "5K", "", "1990-07-04", "Male", "1", "", "", "", "", "", "", "", "", "", "", "");
            assertEquals(rows + 1, view.GetAllRunnersTableModel().getRowCount());
            // The kept race date drives the age: the birth year is 35 years before the race year
            // and the birthday falls later in the year than the race day, so 35 minus 1 gives 34.
            assertEquals("34", String.valueOf(view.GetAllRunnersTableModel().getValueAt(rows, TorlaLorView.ColumnIndex.AGE.ordinal())));
            return null;
        });
    }

    @Test
    void addRaceTypeAndAddTeamAppendOnlyWhatIsMissing() throws Exception {
        TestApp.onEdt(() -> {
            RaceSettings settings = view.GetRaceSettings();
            settings.SetRaceTypes(new String[] { "5K", "" });
            settings.SetTeamNames(new String[] { "Hawks" });
            // AddRaceType returns false for a type already listed and true when it appends one;
            // the blank entry stays in place and the new type goes after it.
            assertFalse(settings.AddRaceType("5K"));
            assertTrue(settings.AddRaceType("10K"));
            // AddTeam likewise skips a name already present, leaving one copy of it with the new
            // team appended.
            settings.AddTeam("Hawks");
            settings.AddTeam("Owls");
            assertArrayEquals(new Object[] { "5K", "", "10K" }, settings.GetRaceTypes());
            assertArrayEquals(new Object[] { "Hawks", "Owls" }, settings.GetTeamNames());
            return null;
        });
    }
}
