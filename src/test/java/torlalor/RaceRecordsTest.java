/*
 * Opens small race files and drives the volunteer, receipt, sponsor, T-shirt and statistics
 * windows, checking their tables and what a save writes. race builds a file of three runners and
 * opens it in the one shared window. menu clicks an item by name or text, and addRow and rows edit
 * and read tables found by name. Windows stay open between steps, so reloading a file must replace
 * their rows rather than add to them.
 */
package torlalor;

import static torlalor.TestApp.find;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Volunteers, receipts and sponsors kept through their windows and the race file; T-shirt
 * management; the statistics report. Each opened from the Tools menu of the running program.
 */
class RaceRecordsTest {

    static TorlaLorView view;
    /**
     * Static, so all tests in the class share one folder; each test therefore uses its own file
     * name.
     */
    @TempDir
    static File dir;

    @BeforeAll
    static void start() throws Exception {
        view = started();
    }

    /** The running program, its licence dialog (an unlicensed start) closed. */
    static TorlaLorView started() throws Exception {
        TorlaLorView view = TestApp.view();
        // When no licence dialog appears, waitForDialog fails with an AssertionError, which is
        // caught so licensed and unlicensed starts both go on.
        try {
            Dialog licence = TestApp.waitForDialog("License");
            TestApp.onEdt(() -> { licence.dispose(); return null; });
        } catch (AssertionError licensed) {
            // no licence dialog to close
        }
        return view;
    }

    /** A race of three runners: last name, sex, shirt, event, waiver, paid, checked in. */
    static File race(String name, String... extra) throws Exception {
        // Settings lines come first, then the runners; extra lines such as ~VOLUNTEER~ are
        // appended after them. Shirt stock is S%0%0, M%5%2 and L%0%1.
        List<String> lines = new ArrayList<>(List.of("~NAME~Records", "~DIRECTOR~Jo", "~RACEDATE~06/01/2024",
                "~SHIRTS~S%0%0~M%5%2~L%0%1", "~RACES~5K~10K", "~OFFSETS~00:00:00~00:00:00", "~TEAMS~Lakeside",
                runner("Ames", "Male", "M", "5K", "True", "True", "1"),
                runner("Bell", "Female", "M", "10K", "False", "False", "0"),
                runner("Cole", "Female", "S", "5K", "True", "False", "")));
        lines.addAll(Arrays.asList(extra));
        File file = new File(dir, name);
        Files.write(file.toPath(), lines);
        TestApp.onEdt(() -> { view.OpenRaceFile(file); return null; });
        return file;
    }

    static String runner(String last, String sex, String shirt, String event, String waiver, String paid, String in) {
        // One cell per column, all empty unless set. For example
        // runner("Ames","Male","M","5K","True","True","1") gives "Ames,,Male,,,M,,5K,,True,True,",
        // then empty cells up to "1" in cell 21.
        String[] cells = new String[TorlaLorView.ColumnIndex.SIZEOF.ordinal()];
        Arrays.fill(cells, "");
        cells[0] = last;
        cells[2] = sex;
        cells[5] = shirt;
        cells[7] = event;
        cells[9] = waiver;
        cells[10] = paid;
        cells[21] = in;
        return String.join(",", cells);
    }

    /** Clicks the Tools menu item with this name or text. */
    static void menu(String nameOrText) throws Exception {
        TorlaLorView view = TestApp.view();
        TestApp.onEdt(() -> {
            // Every menu of the bar is searched, not only Tools; saveMenuItem is found this way.
            // Only each menu's direct items are checked.
            for (int m = 0; m < view.getMenuBar().getMenuCount(); m++) {
                for (Component c : view.getMenuBar().getMenu(m).getMenuComponents()) {
                    if (c instanceof AbstractButton && (nameOrText.equals(c.getName())
                            || nameOrText.equals(((AbstractButton) c).getText()))) {
                        ((AbstractButton) c).doClick();
                        return null;
                    }
                }
            }
            // Reached only when no direct item of any menu matches.
            throw new AssertionError("no menu item " + nameOrText);
        });
    }

    /** Adds a row with the window's Add button and types the values into it. */
    static void addRow(Window w, String table, String... values) throws Exception {
        TestApp.onEdt(() -> {
            ((AbstractButton) find(w, "addButton")).doClick();
            JTable t = find(w, table);
            // Assumes Add appends the new row at the end; values[c] goes into column c of that
            // row.
            for (int c = 0; c < values.length; c++) t.setValueAt(values[c], t.getRowCount() - 1, c);
            return null;
        });
    }

    static List<List<String>> rows(Window w, String table) throws Exception {
        return TestApp.onEdt(() -> {
            TableModel m = ((JTable) find(w, table)).getModel();
            List<List<String>> rows = new ArrayList<>();
            for (int r = 0; r < m.getRowCount(); r++) {
                List<String> row = new ArrayList<>();
                // Null cells read as "", so an empty cell and an unset one compare equal.
                for (int c = 0; c < m.getColumnCount(); c++) row.add(m.getValueAt(r, c) == null ? "" : String.valueOf(m.getValueAt(r, c)));
                rows.add(row);
            }
            return rows;
        });
    }

    @Test
    void volunteersReceiptsAndSponsorsAreKeptInTheSavedRaceFile() throws Exception {
        // "~VOLUNTEER~Bob~" holds only a name; the save is expected to pad it to four fields as
        // "~VOLUNTEER~Bob~~~~".
        File file = race("records.mad", "~VOLUNTEER~Ann Lee~555-0101~ann@example.org~M~", "~VOLUNTEER~Bob~",
                "~RECEIPT~05/01/2024~Cones~40.00~", "~SPONSOR~Lakeside Bank~Jo Park~500~");

        menu("manageVolunteerMenuItem");
        volunteerGUI volunteers = MenuDriver.window(volunteerGUI.class);
        addRow(volunteers, "volunteerTable", "Cy Dunn", "555-0103", "cy@example.org", "L");

        menu("manageReceiptsMenuItem");
        ReceiptGui receipts = MenuDriver.window(ReceiptGui.class);
        // Selects and deletes the only receipt, Cones, so the saved file must no longer contain
        // it.
        TestApp.onEdt(() -> {
            ((JTable) find(receipts, "receiptTable")).setRowSelectionInterval(0, 0);
            ((AbstractButton) find(receipts, "deleteButton")).doClick();
            return null;
        });
        // The comma typed here is expected back as two spaces, "Water  bottled", both in the saved
        // line and after reloading.
        addRow(receipts, "receiptTable", "05/20/2024", "Water, bottled", "25.50");

        menu("manageSponsorMenuItem");
        sponsorGUI sponsors = MenuDriver.window(sponsorGUI.class);
        addRow(sponsors, "sponsorTable", "Cafe", "", "100");

        menu("saveMenuItem");
        // The race was opened from this file, so Save writes to it without a chooser.
        List<String> saved = Files.readAllLines(file.toPath());
        assertTrue(saved.containsAll(List.of("~VOLUNTEER~Ann Lee~555-0101~ann@example.org~M~", "~VOLUNTEER~Bob~~~~",
                "~VOLUNTEER~Cy Dunn~555-0103~cy@example.org~L~", "~RECEIPT~05/20/2024~Water  bottled~25.50~",
                "~SPONSOR~Lakeside Bank~Jo Park~500~", "~SPONSOR~Cafe~~100~")), String.join("\n", saved));
        assertFalse(String.join("\n", saved).contains("Cones"));

        // Loading the file again replaces the rows rather than adding to them.
        TestApp.onEdt(() -> { view.OpenRaceFile(file); return null; });
        assertEquals(List.of(List.of("Ann Lee", "555-0101", "ann@example.org", "M"), List.of("Bob", "", "", ""),
                List.of("Cy Dunn", "555-0103", "cy@example.org", "L")), rows(volunteers, "volunteerTable"));
        assertEquals(List.of(List.of("05/20/2024", "Water  bottled", "25.50")), rows(receipts, "receiptTable"));
        assertEquals(List.of(List.of("Lakeside Bank", "Jo Park", "500"), List.of("Cafe", "", "100")),
                rows(sponsors, "sponsorTable"));
    }

    @Test
    void tShirtManagementCountsRunnerAndVolunteerSizesAndPrints() throws Exception {
        race("shirts.mad", "~VOLUNTEER~Ann~~~M~", "~VOLUNTEER~Bob~~~M~", "~VOLUNTEER~Cy~~~L~");

        menu("tshirtManagement");
        tShirtManagementGUI shirts = MenuDriver.window(tShirtManagementGUI.class);
        // size, needed, available (from ~SHIRTS~ size%runners%volunteers), surplus
        assertEquals(List.of(List.of("S", "1", "0", "-1"), List.of("M", "2", "5", "3"), List.of("L", "0", "0", "0")),
                rows(shirts, "jTable1"));
        // Volunteers wear M, M and L, matching the volunteer stock of M 2 and L 1, so every
        // surplus is 0.
        assertEquals(List.of(List.of("S", "0", "0", "0"), List.of("M", "2", "2", "0"), List.of("L", "1", "1", "0")),
                rows(shirts, "jTable2"));

        // Each print button starts a print job, which asks first (or reports that there is no printer).
        for (String button : List.of("printRacerShirtsButton", "volunteerShirtPrintButton")) {
            // Clicked later because the print prompt or no-printer message is modal;
            // waitForDialog(null) accepts a dialog of any title.
            TestApp.later(() -> ((AbstractButton) find(shirts, button)).doClick());
            Dialog asked = TestApp.waitForDialog(null);
            TestApp.onEdt(() -> { asked.dispose(); return null; });
        }
    }

    @Test
    void raceStatisticsReportsTheRunnerTableCounts() throws Exception {
        race("stats.mad");

        menu("generateReportItem");
        RaceStatistics report = MenuDriver.window(RaceStatistics.class);
        // Only Ames is paid (True) and checked in ("1"); Ames and Cole signed the waiver. Bell and
        // Cole are Female, and two runners take M to Cole's S.
        assertEquals("Runners: 3\nPaid: 1\nWaiver signed: 2\nChecked in: 1\n"
                + "\nBy event:\n    5K: 2\n    10K: 1\n"
                + "\nBy sex:\n    Female: 2\n    Male: 1\n"
                + "\nShirt sizes:\n    M: 2\n    S: 1\n",
                TestApp.onEdt(() -> ((JTextArea) find(report, "reportTextArea")).getText()));
        // Disposed so the report window does not outlive the test.
        TestApp.onEdt(() -> { report.dispose(); return null; });
    }
}
