/*
 * Checks the runner table as the view builds it: edits and deletes are undone and redone through
 * the Edit menu, and the bib column sorts by number. Menu items are found by name across every
 * menu and clicked on the Swing thread. Each test adds its own runners to the shared model and
 * picks them out by last name.
 */
package torlalor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import torlalor.TorlaLorView.ColumnIndex;

/** The runner table as the program builds it: Edit > Undo and Redo, and sorting by bib. */
class RunnerTableTest {

    static TorlaLorView view;

    @BeforeAll
    static void start() throws Exception {
        view = TestApp.view();
    }

    @Test
    void undoAndRedoRestoreACellEditAndARowDelete() throws Exception {
        TestApp.onEdt(() -> {
            UndoableTableModel model = view.GetAllRunnersTableModel();
            JTable table = view.GetAllRegistrationsTable();
            // AddNewRunner's result is used as the model row of the new runner.
            int row = addRunner("Undo", "41");
            int last = ColumnIndex.LASTNAME.ordinal();

            // A user edit in the table, undone and redone from the Edit menu.
            table.setValueAt("Changed", table.convertRowIndexToView(row), table.convertColumnIndexToView(last));
            menuItem("undoMenuItem").doClick();
            assertEquals("Undo", model.getValueAt(row, last));
            menuItem("redoMenuItem").doClick();
            assertEquals("Changed", model.getValueAt(row, last));

            // Edit > Delete Runner on the selected row; undo puts the same row back in its place.
            int rows = model.getRowCount();
            // The UUID identifies the deleted runner, so the undo is checked to bring back that
            // very runner at the same model index.
            Object uuid = model.getValueAt(row, ColumnIndex.UUID.ordinal());
            int viewRow = table.convertRowIndexToView(row);
            table.setRowSelectionInterval(viewRow, viewRow);
            menuItem("deleteRunnerMenuItem").doClick();
            assertEquals(rows - 1, model.getRowCount());
            menuItem("undoMenuItem").doClick();
            assertEquals(rows, model.getRowCount());
            assertEquals(uuid, model.getValueAt(row, ColumnIndex.UUID.ordinal()));
            assertEquals("Changed", model.getValueAt(row, last));
            menuItem("redoMenuItem").doClick();
            assertEquals(rows - 1, model.getRowCount());

            // The redone delete is undone again, so undo/redo didn't record their own writes.
            menuItem("undoMenuItem").doClick();
            assertEquals(uuid, model.getValueAt(row, ColumnIndex.UUID.ordinal()));
            // A second undo reaches the cell edit, showing the stack still holds the edit and then
            // the delete, in that order.
            menuItem("undoMenuItem").doClick();
            assertEquals("Undo", model.getValueAt(row, last));
            return null;
        });
    }

    @Test
    void sortingTheRunnerTableOrdersBibsAsNumbers() throws Exception {
        List<Object> bibs = TestApp.onEdt(() -> {
            for (String bib : new String[] { "10", "9", "101", "12a", "2" }) {
                // The bibs are added out of order, one of them with a letter, all under the same
                // last name.
                addRunner("Sort", bib);
            }
            JTable table = view.GetAllRegistrationsTable();
            // What a click on the Bib header does.
            table.getRowSorter().toggleSortOrder(ColumnIndex.BIB_NUMBER.ordinal());
            List<Object> order = new ArrayList<>();
            for (int r = 0; r < table.getRowCount(); r++) {
                int m = table.convertRowIndexToModel(r);
                // Other tests' runners share the table, so only this test's rows, picked by last
                // name, are collected in view order.
                if ("Sort".equals(view.GetAllRunnersTableModel().getValueAt(m, ColumnIndex.LASTNAME.ordinal()))) {
                    order.add(view.GetAllRunnersTableModel().getValueAt(m, ColumnIndex.BIB_NUMBER.ordinal()));
                }
            }
            return order;
        });
        // Digit runs compare as numbers, so 9 comes before 10 and 12a falls between 10 and 101;
        // plain text order would put 10 before 2.
        assertEquals(Arrays.asList("2", "9", "10", "12a", "101"), bibs);
    }

    private static int addRunner(String last, String bib) {
        // Only the last name and the bib vary; the other fields are fixed.
        return view.AddNewRunner(last, "Pat", "5K", "", "", "F", bib, "M", "no", "no", "", "", "", "", "", "", "",
                "0");
    }

    private static JMenuItem menuItem(String name) {
        for (Component menu : view.getMenuBar().getComponents()) {
            // Searches the items of each top-level menu, and fails the test when no item carries
            // the name.
            for (Component item : ((JMenu) menu).getMenuComponents()) {
                if (name.equals(item.getName())) {
                    return (JMenuItem) item;
                }
            }
        }
        throw new AssertionError("no menu item " + name);
    }
}
