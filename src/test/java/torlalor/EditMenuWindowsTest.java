/*
 * Drives three windows of the main frame through their menu items and checks the effects on the
 * shared view. Hiding the Last Name column changes the registrations table, a bulk replace and its
 * undo change the runners model, and the About dialog shows its labels. The view comes from
 * TestApp once for the whole class, so each test sees changes left by the others. The replace test
 * therefore adds its own runners, and the column test ends with Last Name shown again.
 */
package torlalor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import torlalor.TorlaLorView.ColumnIndex;

/** Edit > Edit Table View, Edit > Search and Replace with Undo, and Help > About. */
class EditMenuWindowsTest {

    static TorlaLorView view;

    @BeforeAll
    static void start() throws Exception {
        view = TestApp.view();
    }

    static AbstractButton item(String name) {
        // Searches from the root pane, so menu bar items are found by their component name.
        return RunnerFormTest.find(view.getFrame().getRootPane(), name, AbstractButton.class);
    }

    static <T extends Window> T window(Class<T> type) {
        // Returns the first showing window of that type, or null when none is showing.
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) {
                return type.cast(w);
            }
        }
        return null;
    }

    static boolean lastNameShown() {
        // Visibility is read from the table's column model by matching each view column's model
        // index against Last Name's ordinal, so the result does not depend on where the column
        // sits.
        JTable table = view.GetAllRegistrationsTable();
        for (int c = 0; c < table.getColumnCount(); c++) {
            if (table.getColumnModel().getColumn(c).getModelIndex() == ColumnIndex.LASTNAME.ordinal()) {
                return true;
            }
        }
        return false;
    }

    /** Opens Edit Table View, sets the Last Name box, and closes with the button. */
    static void chooseLastName(boolean shown, String button) throws Exception {
        TestApp.onEdt(() -> {
            item("editTableViewMenuItem").doClick();
            EditTableViewGUI gui = window(EditTableViewGUI.class);
            RunnerFormTest.find(gui, "columnCheckBox" + ColumnIndex.LASTNAME.ordinal(), AbstractButton.class)
                    .setSelected(shown);
            RunnerFormTest.find(gui, button, AbstractButton.class).doClick();
            return null;
        });
        // An empty task queued behind the click lets the events posted by OK or Cancel run before
        // the caller reads the table.
        TestApp.onEdt(() -> null);
    }

    @Test
    void editTableViewHidesAndShowsAColumnAndCancelKeepsIt() throws Exception {
        assertTrue(TestApp.onEdt(() -> lastNameShown()));
        chooseLastName(false, "okButton");
        assertFalse(TestApp.onEdt(() -> lastNameShown()));
        // Cancel, even with the box ticked, must leave the column hidden by the previous OK.
        chooseLastName(true, "cancelButton");
        assertFalse(TestApp.onEdt(() -> lastNameShown()));
        chooseLastName(true, "okButton");
        assertTrue(TestApp.onEdt(() -> lastNameShown()));
    }

    @Test
    void replaceAllChangesTheCellsAndUndoTakesItBack() throws Exception {
        UndoableTableModel model = view.GetAllRunnersTableModel();
        // AddNewRunner returns each runner's row in the model, and those rows are kept for the
        // checks below.
        int[] rows = TestApp.onEdt(() -> new int[] {
                view.AddNewRunner("Walker", "Wes", "Fun Run 5K", "", "", "Male", "", "", "", "", "", "", "", "", "",
                        "", "", ""),
                view.AddNewRunner("Strider", "Sue", "Fun Run 5K", "", "", "Female", "", "", "", "", "", "", "", "",
                        "", "", "", "") });
        int event = ColumnIndex.EVENT.ordinal();

        TestApp.onEdt(() -> {
            // The whole exchange stays in one Swing-thread task, which relies on the click that
            // opens the search window returning while the window is still showing.
            item("searchAndReplaceMenuItem").doClick();
            MySearchAndReplace gui = window(MySearchAndReplace.class);
            RunnerFormTest.find(gui, "findText", JTextField.class).setText("Fun Run");
            RunnerFormTest.find(gui, "replaceText", JTextField.class).setText("Charity");
            RunnerFormTest.find(gui, "replaceAllButton", AbstractButton.class).doClick();
            assertEquals("Charity 5K", model.getValueAt(rows[0], event));
            assertEquals("Charity 5K", model.getValueAt(rows[1], event));
            assertEquals("2 cells changed.", RunnerFormTest.find(gui, "resultLabel", JLabel.class).getText());

            // Each undo takes back one cell, the last changed first. The first undo restores
            // rows[1] and leaves rows[0] replaced, and the second undo restores rows[0].
            item("undoMenuItem").doClick();
            assertEquals("Fun Run 5K", model.getValueAt(rows[1], event));
            assertEquals("Charity 5K", model.getValueAt(rows[0], event));
            item("undoMenuItem").doClick();
            assertEquals("Fun Run 5K", model.getValueAt(rows[0], event));
            RunnerFormTest.find(gui, "closeButton", AbstractButton.class).doClick();
            return null;
        });
    }

    @Test
    void helpAboutShowsTheNameAndVersion() throws Exception {
        // Clicked from a later task so this thread is free to wait for the dialog titled About.
        TestApp.later(() -> item("aboutMenuItem").doClick());
        Dialog about = TestApp.waitForDialog("About");
        TestApp.onEdt(() -> {
            assertEquals("1.13.0", RunnerFormTest.find(about, "appVersionLabel", JLabel.class).getText());
            assertEquals("Lakeside Clock Event Management System",
                    RunnerFormTest.find(about, "appTitleLabel", JLabel.class).getText());
            RunnerFormTest.find(about, "closeButton", AbstractButton.class).doClick();
            return null;
        });
        assertFalse(TestApp.onEdt(() -> about.isShowing()));
    }
}
