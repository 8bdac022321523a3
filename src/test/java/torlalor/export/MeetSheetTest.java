/*
 * Builds meet sheets from the live view, writes them, and reads them back with Apache POI to check
 * cell contents. A single event-thread setup names the race, sets the date and two teams, and adds
 * three 5K runners. The combined test writes the start sheet first. It then records times and
 * places in the runners table and writes the final sheet, so its two halves must run in that
 * order. Other tests render a PDF from the same race and drive XlsxWriter directly for sheet-name
 * cleanup and cell overwrites.
 */
package torlalor.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import torlalor.TestApp;
import torlalor.TorlaLorView;
import torlalor.TorlaLorView.ColumnIndex;

/** Start and results sheets as the program writes them, read back by a spreadsheet reader. */
class MeetSheetTest {

    /**
     * Shared by every test. The times and places entered by the combined test stay in its tables
     * afterwards.
     */
    static TorlaLorView view;

    @BeforeAll
    static void race() throws Exception {
        view = TestApp.view();
        TestApp.onEdt(() -> {
            view.GetRaceSettings().SetRaceName("Lake Loop");
            view.GetRaceSettings().SetDate("06/15/2025");
            view.GetRaceSettings().SetTeamNames(new String[] {"North", "South"});
            view.AddNewRunner("Ames", "Ann", "5K", "", "1990-07-04", "F", "7", "", "", "", "", "", "", "", "", "", "North", "");
            view.AddNewRunner("Bell", "Bo", "5K", "", "1991-01-02", "M", "12", "", "", "", "", "", "", "", "", "", "South", "");
            view.AddNewRunner("Cole", "Cy", "5K", "", "1992-03-04", "M", "3", "", "", "", "", "", "", "", "", "", "North", "");
            return null;
        });
    }

    /**
     * Keys each row by its first cell as DataFormatter shows it, so a racer's row is found by full
     * name. Rows with no first cell are skipped, and a later row with the same text replaces an
     * earlier one.
     */
    static Map<String, Row> rowsByName(Sheet sheet) {
        Map<String, Row> rows = new HashMap<>();
        for (Row r : sheet) {
            Cell c = r.getCell(0);
            if (c != null) rows.put(new DataFormatter().formatCellValue(c), r);
        }
        return rows;
    }

    /**
     * The Meet is built on the event thread because it reads the view's tables. It is then written
     * to memory and parsed back as xlsx, and the caller must close the workbook it gets.
     */
    static Workbook written(MeetSheetExporter.Mode mode) throws Exception {
        MeetSheetExporter.Meet meet = TestApp.onEdt(() -> MeetSheetBuilder.build(view, mode));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MeetSheetExporter.write(out, meet);
        return new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
    }

    @Test
    void startAndResultsSheetsOpenInASpreadsheetReader() throws Exception {
        try (Workbook start = written(MeetSheetExporter.Mode.START)) {
            Sheet s = start.getSheetAt(0);
            Map<String, Row> rows = rowsByName(s);
            assertTrue(rows.containsKey("Ann Ames") && rows.containsKey("Bo Bell") && rows.containsKey("Cy Cole"));
            // On the start sheet, column 3 holds the bib; the first runner was added with bib 7.
            assertEquals("7", new DataFormatter().formatCellValue(rows.get("Ann Ames").getCell(3)));
            // Row 0 carries the race name as a title, matched without regard to case.
            assertTrue(new DataFormatter().formatCellValue(s.getRow(0).getCell(0)).toUpperCase().contains("LAKE LOOP"));
        }

        // UUIDs are read from rows 0 to 2 in the order the runners were added. The first two
        // runners get a race time, an adjusted time and places 1 and 2. The third gets only DNF as
        // a race time.
        TestApp.onEdt(() -> {
            String[] uuids = new String[3];
            for (int r = 0; r < 3; r++) {
                uuids[r] = String.valueOf(view.GetAllRunnersTableModel().getValueAt(r, ColumnIndex.UUID.ordinal()));
            }
            view.EditRunnersTableByUUID("00:20:05.500", ColumnIndex.RACE_TIME.ordinal(), uuids[0]);
            view.EditRunnersTableByUUID("00:20:05.500", ColumnIndex.ADJUSTED_RACE_TIME.ordinal(), uuids[0]);
            view.EditRunnersTableByUUID(view.GetPlaceString(1), ColumnIndex.PLACE.ordinal(), uuids[0]);
            view.EditRunnersTableByUUID("00:21:10.000", ColumnIndex.RACE_TIME.ordinal(), uuids[1]);
            view.EditRunnersTableByUUID("00:21:10.000", ColumnIndex.ADJUSTED_RACE_TIME.ordinal(), uuids[1]);
            view.EditRunnersTableByUUID(view.GetPlaceString(2), ColumnIndex.PLACE.ordinal(), uuids[1]);
            view.EditRunnersTableByUUID("DNF", ColumnIndex.RACE_TIME.ordinal(), uuids[2]);
            return null;
        });
        try (Workbook results = written(MeetSheetExporter.Mode.FINAL)) {
            DataFormatter f = new DataFormatter();
            Map<String, Row> rows = rowsByName(results.getSheetAt(0));
            Row ann = rows.get("Ann Ames");
            // On the final sheet, column 8 is the place, column 5 the time and column 6 the
            // status. "00:20:05.500" is shown as "0:20:05.5".
            assertEquals("1", f.formatCellValue(ann.getCell(8)));
            assertEquals("0:20:05.5", f.formatCellValue(ann.getCell(5)));
            assertEquals("2", f.formatCellValue(rows.get("Bo Bell").getCell(8)));
            assertEquals("DNF", f.formatCellValue(rows.get("Cy Cole").getCell(6)));
            StringBuilder teams = new StringBuilder();
            // Team names are looked for in column 2 of rows 2 to 4. Missing rows or cells are
            // skipped, so only the presence of both teams is asserted, not their order.
            for (int r = 2; r <= 4; r++) {
                Row row = results.getSheetAt(0).getRow(r);
                if (row != null && row.getCell(2) != null) teams.append(f.formatCellValue(row.getCell(2))).append(';');
            }
            assertTrue(teams.toString().contains("North") && teams.toString().contains("South"), teams.toString());
        }
    }

    @Test
    void pdfSheetIsWritten() throws Exception {
        // Only the PDF header and a page object are checked. The bytes are read as ISO-8859-1, so
        // each byte maps to exactly one char.
        MeetSheetExporter.Meet meet = TestApp.onEdt(() -> MeetSheetBuilder.build(view, MeetSheetExporter.Mode.START));
        byte[] pdf = MeetSheetPdf.bytes(meet);
        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF-"));
        assertTrue(text.contains("/Type /Page"));
    }

    @Test
    void sheetNamesAreMadeValidAndUnique() throws Exception {
        XlsxWriter w = new XlsxWriter();
        // Row and column arguments are one-based: cell (1,1) lands at getRow(0).getCell(0).
        // Writing (1,2) twice keeps the last value, "y". The '/' and ':' in the name turn into
        // spaces.
        w.addSheet("A/B: Finals").text(1, 2, "x", 0).text(1, 1, "first", 0).text(1, 2, "y", 0);
        // Once cleaned, this name differs from the first sheet only in case, so it must be renamed
        // to stay unique ignoring case.
        w.addSheet("a b  Finals");
        // An empty name must still yield a non-blank sheet name.
        w.addSheet("");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        w.write(out);
        try (Workbook book = new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray()))) {
            assertEquals(3, book.getNumberOfSheets());
            assertEquals("A B  Finals", book.getSheetName(0));
            assertTrue(!book.getSheetName(1).equalsIgnoreCase(book.getSheetName(0)));
            assertTrue(!book.getSheetName(2).isBlank());
            Row r = book.getSheetAt(0).getRow(0);
            assertEquals("first", r.getCell(0).getStringCellValue());
            assertEquals("y", r.getCell(1).getStringCellValue());
        }
    }
}
