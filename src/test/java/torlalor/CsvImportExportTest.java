/*
 * End-to-end tests that drive the main window through its menu items, file choosers and dialogs as
 * a user would, then check the runner table and the written files. One view is started for the
 * whole class and shared, and each test reopens a fresh race file, so runners from earlier tests
 * do not carry over. Swing work runs through TestApp.onEdt, while clicks that open modal dialogs
 * go through MenuDriver.clickLater, which leaves the test thread free to answer the dialog. The
 * edition test restores the full edition in finally, because the shared view keeps whatever
 * edition was last set.
 */
package torlalor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.io.BufferedReader;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** File > Import CSV and Export CSV, and Tools > Version, through the main window. */
class CsvImportExportTest {

    static TorlaLorView view;

    /**
     * JUnit gives each test its own directory, so in.csv and out.csv never meet another test's
     * files.
     */
    @TempDir
    File dir;

    @BeforeAll
    static void start() throws Exception {
        view = MenuDriver.start();
    }

    /** Each test starts from an empty race. */
    @BeforeEach
    void emptyRace() throws Exception {
        File empty = new File(dir, "empty.mad");
        // A race file holding only a name and one race type, 5K; the first import test relies on
        // 5K already being there.
        Files.write(empty.toPath(), List.of("~NAME~Empty", "~RACES~5K"));
        TestApp.onEdt(() -> { view.OpenRaceFile(empty); return null; });
    }

    /**
     * Always writes in.csv, replacing any earlier file of that name in this test's directory.
     */
    private File csv(String... lines) throws Exception {
        File f = new File(dir, "in.csv");
        Files.write(f.toPath(), List.of(lines));
        return f;
    }

    private static UndoableTableModel runners() {
        return view.GetAllRunnersTableModel();
    }

    private static Object cell(int row, TorlaLorView.ColumnIndex column) throws Exception {
        return TestApp.onEdt(() -> runners().getValueAt(row, column.ordinal()));
    }

    /** Answers the next header dialog with the given field, or the one it offers when null. */
    private static void mapHeader(String header, String field) throws Exception {
        // Blocks until the next header dialog is up; headers are asked one at a time in file
        // order, so calls must follow the CSV's header order.
        ImportSelectDialog d = MenuDriver.window(ImportSelectDialog.class);
        TestApp.onEdt(() -> {
            // Checks which header the dialog is asking about before answering, so a dialog that
            // comes out of order fails the test.
            assertEquals(header, ((JLabel) MenuDriver.named(d, "columnText", JLabel.class)).getText());
            if (field != null) {
                ((JComboBox<?>) MenuDriver.named(d, "fieldComboBox", JComboBox.class)).setSelectedItem(field);
            }
            ((JButton) MenuDriver.named(d, "okButton", JButton.class)).doClick();
            return null;
        });
    }

    @Test
    void importMapsTheHeadersAndKeepsAQuotedComma() throws Exception {
        // Row 2 has a comma inside quotes, row 4 a doubled quote pair, and the all-empty row 3
        // must be dropped, leaving two runners.
        File in = csv("Last Name,Given,Event,Bib #,Team",
                "\"Smith, Jr.\",Al,10K,7,Hawks",
                ",,,,",
                "Lee,\"Bo \"\"B\"\"\",5K,8,");
        MenuDriver.clickLater(MenuDriver.item(view, "importMenuItem"));
        MenuDriver.choose("Open", in);
        mapHeader("Last Name", null);
        // "Given" is answered with First Name explicitly; every other header takes the field the
        // dialog offers.
        mapHeader("Given", "First Name");
        mapHeader("Event", null);
        mapHeader("Bib #", null);
        mapHeader("Team", null);
        // The import ends after the last dialog closes, so the test polls until two rows exist.
        MenuDriver.waitFor(() -> runners().getRowCount() == 2);

        assertEquals("Smith, Jr.", cell(0, TorlaLorView.ColumnIndex.LASTNAME));
        assertEquals("Al", cell(0, TorlaLorView.ColumnIndex.FIRSTNAME));
        // The bib reads back as the text 7, not as an Integer.
        assertEquals("7", cell(0, TorlaLorView.ColumnIndex.BIB_NUMBER));
        assertEquals("Hawks", cell(0, TorlaLorView.ColumnIndex.TEAM));
        assertEquals("Bo \"B\"", cell(1, TorlaLorView.ColumnIndex.FIRSTNAME));
        assertEquals("5K", cell(1, TorlaLorView.ColumnIndex.EVENT));
        // A new event from the file becomes a race type; one already there is not added again.
        assertArrayEquals(new Object[] { "5K", "10K" }, TestApp.onEdt(() -> view.GetRaceSettings().GetRaceTypes()));
    }

    @Test
    void anUnlicensedImportStopsAtTwentyRunners() throws Exception {
        // 25 runners, five more than the trial limit asserted below.
        List<String> lines = new ArrayList<>(List.of("Last Name"));
        for (int i = 1; i <= 25; i++) lines.add("Runner" + i);
        File in = csv(lines.toArray(new String[0]));
        JMenuItem importItem = MenuDriver.item(view, "importMenuItem");

        MenuDriver.clickLater(importItem);
        MenuDriver.choose("Open", in);
        mapHeader("Last Name", null);
        // The limit dialog appears partway through the import; once it is disposed, only the first
        // 20 rows remain.
        Dialog limit = TestApp.waitForDialog("Trial Limit Reached!");
        TestApp.onEdt(() -> { limit.dispose(); return null; });
        MenuDriver.waitFor(() -> !limit.isShowing());
        assertEquals(20, (int) TestApp.onEdt(() -> runners().getRowCount()));
        // Rows keep file order, so index 19 holds the twentieth name.
        assertEquals("Runner20", cell(19, TorlaLorView.ColumnIndex.LASTNAME));

        // With 20 runners the menu refuses before any file is chosen.
        MenuDriver.clickLater(importItem);
        Dialog again = TestApp.waitForDialog("Trial Limit Reached!");
        TestApp.onEdt(() -> { again.dispose(); return null; });
        // The count is unchanged and no chooser or header dialog was answered, so the second
        // attempt stops at the limit dialog.
        assertEquals(20, (int) TestApp.onEdt(() -> runners().getRowCount()));
    }

    @Test
    void exportWritesTheHeaderAndEveryRunnerForReimport() throws Exception {
        TestApp.onEdt(() -> {
            // A comma and embedded quotes in the names check that export escapes them, so
            // readRecord gets them back whole.
            view.AddNewRunner("Smith, Jr.", "Al \"Big\"", "5K", "", "", "M", "7", "", "", "", "", "", "", "", "",
                    "", "Hawks", "uuid-7", "", "");
            return null;
        });
        MenuDriver.clickLater(MenuDriver.item(view, "exportMenuItem"));
        // Saved as "out" with no extension; the export adds .csv, which the next line expects.
        MenuDriver.choose("Save", new File(dir, "out"));
        File out = new File(dir, "out.csv");
        MenuDriver.waitFor(out::exists);

        try (BufferedReader r = Files.newBufferedReader(out.toPath())) {
            // The first record is the header: exactly the view's column names, in order.
            assertArrayEquals(view.GetColumnNames(), CsvUtil.readRecord(r));
            String[] row = CsvUtil.readRecord(r);
            assertEquals(27, row.length);
            // Every exported cell equals the model value as text, with null as empty; the column
            // name labels any failure.
            for (int c = 0; c < row.length; c++) {
                Object value = runners().getValueAt(0, c);
                assertEquals(value == null ? "" : String.valueOf(value), row[c], view.GetColumnNames()[c]);
            }
            assertEquals("Smith, Jr.", row[TorlaLorView.ColumnIndex.LASTNAME.ordinal()]);
            // Only one runner was added, so the file ends after one data row.
            assertNull(CsvUtil.readRecord(r));
        }
    }

    @Test
    void versionMenuSwitchesToHighSchoolAndBack() throws Exception {
        JMenuItem highSchool = MenuDriver.item(view, "version_HIGH_SCHOOL");
        JMenuItem full = MenuDriver.item(view, "version_FULL");
        JMenuItem tshirts = MenuDriver.item(view, "tshirtManagement");
        // try/finally, so a failing assertion still restores the full edition for the other tests
        // that share the view.
        try {
            TestApp.onEdt(() -> { highSchool.doClick(); return null; });
            TestApp.onEdt(() -> {
                assertTrue(view.getFrame().getTitle().contains("[High School]"));
                assertFalse(tshirts.isVisible());
                // Hidden columns are checked by their header text in the registrations table.
                assertFalse(shows("Birthday"));
                assertTrue(shows("Last Name"));
                return null;
            });

            // Fields the edition hides are not offered for import.
            MenuDriver.clickLater(MenuDriver.item(view, "importMenuItem"));
            MenuDriver.choose("Open", csv("Last Name", "Doe"));
            ImportSelectDialog d = MenuDriver.window(ImportSelectDialog.class);
            List<Object> offered = TestApp.onEdt(() -> {
                // Collects every item the field box offers, then clicks OK so the dialog closes
                // and the import does not wait on it.
                JComboBox<?> box = (JComboBox<?>) MenuDriver.named(d, "fieldComboBox", JComboBox.class);
                List<Object> items = new ArrayList<>();
                for (int i = 0; i < box.getItemCount(); i++) items.add(box.getItemAt(i));
                ((JButton) MenuDriver.named(d, "okButton", JButton.class)).doClick();
                return items;
            });
            assertTrue(offered.contains("Last Name"));
            assertFalse(offered.contains("Birthday"));
            assertFalse(offered.contains("Shirt Size"));

            TestApp.onEdt(() -> { full.doClick(); return null; });
            TestApp.onEdt(() -> {
                assertFalse(view.getFrame().getTitle().contains("[High School]"));
                assertTrue(tshirts.isVisible());
                assertTrue(shows("Birthday"));
                return null;
            });
        } finally {
            // Sets the edition back to FULL and reapplies it to the view, whatever state the test
            // reached.
            TestApp.onEdt(() -> { Edition.setCurrent(Edition.FULL); view.ApplyEdition(); return null; });
        }
    }

    /** Whether the runner table shows the column with that header. */
    private static boolean shows(String header) {
        // Searches the view's column model by header value; returns false when no column carries
        // that header.
        javax.swing.table.TableColumnModel columns = view.GetAllRegistrationsTable().getColumnModel();
        for (int i = 0; i < columns.getColumnCount(); i++) {
            if (header.equals(columns.getColumn(i).getHeaderValue())) return true;
        }
        return false;
    }
}
