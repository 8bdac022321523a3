/*
 * Exercises the main window's runner buttons, the RegisterRunnerFrame form and the search box
 * through the running program, finding widgets by their component names. Every test changes the
 * shared all-runners model. Tests therefore add runners with their own last names, look rows up by
 * last name, and compare row counts against a count taken first. Clicks happen on the Swing
 * thread, and closeForm waits for the form's hide event so the view has applied the form's values
 * before the test reads the model. Sorting and searching make view and model row numbers differ,
 * so selections are made through convertRowIndexToView.
 */
package torlalor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowSorter;
import javax.swing.SortOrder;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import torlalor.TorlaLorView.ColumnIndex;

/** Adding and editing runners through the main window and the runner form. */
class RunnerFormTest {

    static TorlaLorView view;
    /**
     * The same model object the view holds, so reads here see rows added by any test.
     */
    static UndoableTableModel model;

    @BeforeAll
    static void start() throws Exception {
        view = TestApp.view();
        model = view.GetAllRunnersTableModel();
        TestApp.onEdt(() -> {
            // A fixed race date makes the age shown for a birthday predictable.
            view.GetRaceSettings().SetDate("07/05/2020");
            return null;
        });
    }

    /** The named component under root, menus included. */
    static <T> T find(Container root, String name, Class<T> type) {
        // A JMenu keeps its items in its popup rather than as its own children, so menus are
        // searched through getMenuComponents.
        Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents();
        for (Component c : children) {
            // The search is depth-first, so the first match in child order wins; a named component
            // of the wrong type is skipped, while its children are still searched.
            if (name.equals(c.getName()) && type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, name, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T> T inMain(String name, Class<T> type) {
        return find(view.getFrame().getRootPane(), name, type);
    }

    static RegisterRunnerFrame form() {
        // Window.getWindows also lists hidden windows, so this finds the form whether or not it is
        // showing; null means none was ever created.
        for (Window w : Window.getWindows()) {
            if (w instanceof RegisterRunnerFrame) {
                return (RegisterRunnerFrame) w;
            }
        }
        return null;
    }

    static int addRunner(String last, String first) {
        // Hands back AddNewRunner's result; only the last and first names vary, so tests tell
        // runners apart by last name.
        return view.AddNewRunner(last, first, "5K", "", "1/2/1980", "Male", "", "M", "", "", "", "", "", "", "", "",
                "", "");
    }

    static int rowOf(String last) {
        // Scans model rows, not view rows, so the answer is unaffected by sorting; the first row
        // with that last name wins, and -1 means none.
        for (int r = 0; r < model.getRowCount(); r++) {
            if (last.equals(model.getValueAt(r, ColumnIndex.LASTNAME.ordinal()))) {
                return r;
            }
        }
        return -1;
    }

    static Object cell(String last, ColumnIndex column) {
        return model.getValueAt(rowOf(last), column.ordinal());
    }

    /** Clicks the form's button; the view reacts when the form's hide event is handled. */
    static void closeForm(String button) throws Exception {
        TestApp.onEdt(() -> {
            find(form(), button, AbstractButton.class).doClick();
            return null;
        });
        // An empty call is queued behind the events the click posted, so when it returns the hide
        // event has been handled.
        TestApp.onEdt(() -> null);
    }

    static void sortByLastName() throws Exception {
        TestApp.onEdt(() -> {
            JTable table = view.GetAllRegistrationsTable();
            table.clearSelection();
            // Sets one ascending sort key on the last-name column, with the selection cleared
            // first so the sort starts with no row selected.
            table.getRowSorter().setSortKeys(
                    List.of(new RowSorter.SortKey(ColumnIndex.LASTNAME.ordinal(), SortOrder.ASCENDING)));
            return null;
        });
    }

    @Test
    void addButtonOpensTheFormAndOkAddsTheRunner() throws Exception {
        int before = TestApp.onEdt(() -> model.getRowCount());
        TestApp.onEdt(() -> {
            inMain("addRunnerButton", AbstractButton.class).doClick();
            RegisterRunnerFrame form = form();
            assertTrue(form.isShowing());
            find(form, "lastNameText", JTextField.class).setText("Newcomer");
            find(form, "firstNameText", JTextField.class).setText("Nia");
            find(form, "sexComboBox", JComboBox.class).setSelectedItem("Female");
            // GregorianCalendar counts months from zero, so month 6 is July.
            find(form, "birthdaySpinner", JSpinner.class).setValue(new GregorianCalendar(1990, 6, 4).getTime());
            find(form, "registeredCheckBox", AbstractButton.class).setSelected(true);
            return null;
        });
        closeForm("okButton");

        TestApp.onEdt(() -> {
            assertEquals(before + 1, model.getRowCount());
            assertEquals("Nia", cell("Newcomer", ColumnIndex.FIRSTNAME));
            assertEquals("Female", cell("Newcomer", ColumnIndex.SEX));
            assertEquals("07/04/1990", cell("Newcomer", ColumnIndex.BIRTHDAY));
            // The birthday falls one day before the race day, 30 years earlier, so the age is a
            // full 30.
            assertEquals("30", cell("Newcomer", ColumnIndex.AGE));
            // Registered is stored as the number 1, not as a Boolean.
            assertEquals(1, cell("Newcomer", ColumnIndex.REGISTERED));
            return null;
        });
    }

    /** A cancelled edit leaves its row alone, and the next Add still adds instead of editing it. */
    @Test
    void cancelChangesNothingAndAddAfterACancelledEditAdds() throws Exception {
        TestApp.onEdt(() -> {
            addRunner("Keepme", "Kim");
            JTable table = view.GetAllRegistrationsTable();
            // The table may still be sorted by an earlier test, so the model row is converted
            // before selecting.
            int viewRow = table.convertRowIndexToView(rowOf("Keepme"));
            table.setRowSelectionInterval(viewRow, viewRow);
            inMain("editButton", AbstractButton.class).doClick();
            find(form(), "firstNameText", JTextField.class).setText("Changed");
            return null;
        });
        closeForm("cancelButton");
        int before = TestApp.onEdt(() -> model.getRowCount());

        TestApp.onEdt(() -> {
            inMain("addRunnerButton", AbstractButton.class).doClick();
            // The form opened by Add starts with blank fields, not the cancelled edit's text.
            assertEquals("", find(form(), "firstNameText", JTextField.class).getText());
            find(form(), "lastNameText", JTextField.class).setText("Afterwards");
            return null;
        });
        closeForm("okButton");

        TestApp.onEdt(() -> {
            assertEquals("Kim", cell("Keepme", ColumnIndex.FIRSTNAME));
            // One more row proves that OK added a new runner rather than writing over the row
            // whose edit was cancelled.
            assertEquals(before + 1, model.getRowCount());
            assertTrue(rowOf("Afterwards") >= 0);
            return null;
        });
    }

    @Test
    void editFromTheSortedTableOpensTheSelectedRunner() throws Exception {
        TestApp.onEdt(() -> {
            addRunner("Sortc", "Cy");
            addRunner("Sortb", "Bo");
            addRunner("Sorta", "Al");
            return null;
        });
        sortByLastName();
        TestApp.onEdt(() -> {
            JTable table = view.GetAllRegistrationsTable();
            // With the table sorted by last name, this runner's view row differs from its model
            // row, so the form shows the right runner only when Edit maps the selected view row
            // back to the model.
            int viewRow = table.convertRowIndexToView(rowOf("Sorta"));
            table.setRowSelectionInterval(viewRow, viewRow);
            inMain("editButton", AbstractButton.class).doClick();
            assertEquals("Sorta", find(form(), "lastNameText", JTextField.class).getText());
            find(form(), "firstNameText", JTextField.class).setText("Alma");
            return null;
        });
        closeForm("okButton");

        TestApp.onEdt(() -> {
            assertEquals("Alma", cell("Sorta", ColumnIndex.FIRSTNAME));
            // The other two runners keep their names, so only the selected row was written.
            assertEquals("Bo", cell("Sortb", ColumnIndex.FIRSTNAME));
            assertEquals("Cy", cell("Sortc", ColumnIndex.FIRSTNAME));
            // The untouched birthday, and an event missing from the form's list, are kept.
            assertEquals("01/02/1980", cell("Sorta", ColumnIndex.BIRTHDAY));
            assertEquals("5K", cell("Sorta", ColumnIndex.EVENT));
            return null;
        });
    }

    static void typeInSearchBox(String text) throws Exception {
        TestApp.onEdt(() -> {
            JTextField box = inMain("searchBoxTextField", JTextField.class);
            box.setText(text);
            // setText alone sends no key events, and the search runs on a key release, so one is
            // dispatched by hand.
            box.dispatchEvent(new KeyEvent(box, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_A, 'a'));
            return null;
        });
    }

    @Test
    void searchBoxListsTheMatchingRunnersInTheSearchTab() throws Exception {
        TestApp.onEdt(() -> {
            addRunner("Findable", "Fay");
            addRunner("Hidden", "Hal");
            return null;
        });
        typeInSearchBox("findab");

        TestApp.onEdt(() -> {
            JTabbedPane tabs = inMain("runnersTabbedPane", JTabbedPane.class);
            JTable search = inMain("searchTable", JTable.class);
            // Typing switches the tabbed pane to the tab holding jPanel3.
            assertEquals(inMain("jPanel3", Component.class), tabs.getSelectedComponent());
            // The lowercase fragment matches exactly one runner, so the search ignores case and
            // matches part of a last name.
            assertEquals(1, search.getModel().getRowCount());
            assertEquals("Findable", search.getModel().getValueAt(0, ColumnIndex.LASTNAME.ordinal()));
            return null;
        });
        typeInSearchBox("");
        TestApp.onEdt(() -> {
            // An empty search leaves the search table with no rows.
            assertEquals(0, inMain("searchTable", JTable.class).getModel().getRowCount());
            return null;
        });
    }

    /** With the runner table sorted, a search row selects and opens the same runner. */
    @Test
    void editFromTheSearchTabOpensTheSameRunner() throws Exception {
        TestApp.onEdt(() -> {
            addRunner("Zzsought", "Other");
            addRunner("Aasought", "Target");
            return null;
        });
        sortByLastName();
        typeInSearchBox("Aasought");

        TestApp.onEdt(() -> {
            JTable table = view.GetAllRegistrationsTable();
            int modelRow = rowOf("Aasought");
            // Checks that the sort really moved the row; otherwise a mix-up of view and model
            // indexes would go unnoticed.
            assertNotEquals(modelRow, table.convertRowIndexToView(modelRow));
            inMain("searchTable", JTable.class).setRowSelectionInterval(0, 0);
            // Selecting the search row selects exactly one row in the runner table, the same
            // runner in model terms.
            assertEquals(1, table.getSelectedRowCount());
            assertEquals(modelRow, table.convertRowIndexToModel(table.getSelectedRow()));

            inMain("editButton", AbstractButton.class).doClick();
            assertEquals("Aasought", find(form(), "lastNameText", JTextField.class).getText());
            find(form(), "firstNameText", JTextField.class).setText("Found");
            return null;
        });
        closeForm("okButton");

        TestApp.onEdt(() -> {
            assertEquals("Found", cell("Aasought", ColumnIndex.FIRSTNAME));
            assertEquals("Other", cell("Zzsought", ColumnIndex.FIRSTNAME));
            assertFalse(form().isShowing());
            return null;
        });
        // Clears the search so later tests start with an empty search table.
        typeInSearchBox("");
    }
}
