/*
 * GUI test that creates a division through the same dialogs a user opens, then edits and deletes
 * it, checking which runners its tab shows. Setup adds three runners over two events to the view
 * once. Clicks that open dialogs go through TestApp.later, so the test thread can wait for the
 * modal dialog and then fill it inside TestApp.onEdt. The helpers poll for tabs for up to ten
 * seconds and compare last names sorted, so row order never matters.
 */
package torlalor;

import static torlalor.TestApp.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Creating, editing and deleting a division tab through the Division button, as a user does. */
class DivisionTabTest {

    static TorlaLorView view;

    @BeforeAll
    static void start() throws Exception {
        view = TestApp.view();
        TestApp.onEdt(() -> {
            view.GetRaceSettings().SetDate("06/15/2025");
            view.GetRaceSettings().SetRaceTypes(new String[] {"5K", "10K"});
            // Ames is a male 5K runner, Best a female 5K runner and Cole is in the 10K; the filter
            // assertions below depend on this mix.
            view.AddNewRunner("Ames", "Al", "5K", "", "1990-07-04", "Male", "1", "", "", "", "", "", "", "", "", "", "", "");
            view.AddNewRunner("Best", "Bea", "5K", "", "1991-02-03", "Female", "2", "", "", "", "", "", "", "", "", "", "", "");
            view.AddNewRunner("Cole", "Cy", "10K", "", "1985-05-06", "Male", "3", "", "", "", "", "", "", "", "", "", "", "");
            return null;
        });
    }

    @Test
    void divisionTabIsCreatedEditedAndDeleted() throws Exception {
        JTabbedPane tabs = TestApp.onEdt(() -> (JTabbedPane) find(view.getFrame(), "runnersTabbedPane"));

        // Create: men of the 5K.
        TestApp.later(() -> ((AbstractButton) find(view.getFrame(), "createRaceGroup")).doClick());
        Dialog dialog = TestApp.waitForDialog("Division");
        // Unchecking female and selecting only 5K should leave Ames alone in the new tab.
        TestApp.onEdt(() -> {
            ((JTextField) find(dialog, "divisionNameText")).setText("Men 5K");
            ((JCheckBox) find(dialog, "femaleCheckBox")).setSelected(false);
            ((JList) find(dialog, "eventList")).setSelectedValue("5K", false);
            ((AbstractButton) find(dialog, "okButton")).doClick();
            return null;
        });
        // The tab appears after the dialog closes, so the test waits for it by title.
        filteredRunnerViewPanel tab = waitForTab(tabs, "Men 5K");
        assertEquals(List.of("Ames"), lastNames(tab));

        // Edit from the tab, shown as a user clicks its buttons: both sexes, renamed.
        TestApp.onEdt(() -> {
            tabs.setSelectedComponent(tab);
            return null;
        });
        TestApp.later(() -> ((AbstractButton) find(tab, "editButton")).doClick());
        Dialog edit = TestApp.waitForDialog("Division");
        TestApp.onEdt(() -> {
            // The edit dialog must open with the saved name and event, showing that the division
            // survives the dialog round trip.
            assertEquals("Men 5K", ((JTextField) find(edit, "divisionNameText")).getText());
            assertEquals(List.of("5K"), ((JList) find(edit, "eventList")).getSelectedValuesList());
            ((JTextField) find(edit, "divisionNameText")).setText("Open 5K");
            ((JCheckBox) find(edit, "femaleCheckBox")).setSelected(true);
            ((AbstractButton) find(edit, "okButton")).doClick();
            return null;
        });
        // The same panel is renamed in place rather than replaced by a new one.
        assertEquals(tab, waitForTab(tabs, "Open 5K"));
        assertEquals(List.of("Ames", "Best"), lastNames(tab));

        // An edit in a row other than the selected one goes to that row's runner.
        TestApp.onEdt(() -> {
            JTable table = find(tab, "filteredTable");
            // The view row holding Ames; the sorter may put him at 0 or 1, so it is found through
            // convertRowIndexToModel.
            int ames = -1;
            for (int r = 0; r < table.getRowCount(); r++) {
                if ("Ames".equals(table.getModel().getValueAt(table.convertRowIndexToModel(r),
                        TorlaLorView.ColumnIndex.LASTNAME.ordinal()))) ames = r;
            }
            // With two rows, 1 - ames is the other row, so the selection is deliberately not on
            // the row being edited.
            table.setRowSelectionInterval(1 - ames, 1 - ames);
            table.setValueAt("Alan", ames, table.convertColumnIndexToView(TorlaLorView.ColumnIndex.FIRSTNAME.ordinal()));
            UndoableTableModel all = view.GetAllRunnersTableModel();
            // Ames was added first, so he is row 0 of the all-runners model, and Bea in row 1 must
            // be left unchanged.
            assertEquals("Alan", all.getValueAt(0, TorlaLorView.ColumnIndex.FIRSTNAME.ordinal()));
            assertEquals("Bea", all.getValueAt(1, TorlaLorView.ColumnIndex.FIRSTNAME.ordinal()));
            return null;
        });

        // Delete, confirming the question.
        TestApp.later(() -> ((AbstractButton) find(tab, "deleteButton")).doClick());
        // The confirmation uses the look and feel's default option pane title and Yes text, so the
        // test reads both from UIManager instead of hard-coding English.
        Dialog confirm = TestApp.waitForDialog(UIManager.getString("OptionPane.titleText"));
        TestApp.onEdt(() -> {
            for (AbstractButton b : buttons(confirm)) {
                if (UIManager.getString("OptionPane.yesButtonText").equals(b.getText())) b.doClick();
            }
            return null;
        });
        // The tab is removed after the dialog closes, so it is polled for up to ten seconds before
        // the final asserts.
        long end = System.currentTimeMillis() + 10000;
        while (TestApp.onEdt(() -> tabs.indexOfComponent(tab)) >= 0 && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals(-1, (int) TestApp.onEdt(() -> tabs.indexOfComponent(tab)));
        assertFalse(TestApp.onEdt(() -> tabs.indexOfTab("Open 5K") >= 0));
    }

    /**
     * Returns the panel under that title, checking every 50 ms; after ten seconds with no such tab
     * it throws an AssertionError.
     */
    static filteredRunnerViewPanel waitForTab(JTabbedPane tabs, String title) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Component c = TestApp.onEdt(() -> tabs.indexOfTab(title) < 0 ? null : tabs.getComponentAt(tabs.indexOfTab(title)));
            if (c != null) return (filteredRunnerViewPanel) c;
            Thread.sleep(50);
        }
        throw new AssertionError("no tab " + title);
    }

    /**
     * Reads the tab's own model rather than the sorted view, and sorts the names naturally so
     * assertions ignore row order.
     */
    static List<Object> lastNames(filteredRunnerViewPanel tab) throws Exception {
        return TestApp.onEdt(() -> {
            List<Object> names = new ArrayList<>();
            for (int r = 0; r < tab.GetTableModel().getRowCount(); r++) {
                names.add(tab.GetTableModel().getValueAt(r, TorlaLorView.ColumnIndex.LASTNAME.ordinal()));
            }
            names.sort(null);
            return names;
        });
    }

    /**
     * Collects buttons from the whole component tree, depth first, because the option pane nests
     * its buttons inside panels; an AbstractButton is also a Container, so its children are
     * searched too.
     */
    static List<AbstractButton> buttons(Container root) {
        List<AbstractButton> all = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (c instanceof AbstractButton) all.add((AbstractButton) c);
            if (c instanceof Container) all.addAll(buttons((Container) c));
        }
        return all;
    }
}
