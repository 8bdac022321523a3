/*
 * Unit tests for the helpers under file handling, CSV and finish statuses, with no window
 * involved. They pin down the naming rules of RaceFiles.withMad and isLegacy, the round trip from
 * CsvUtil.escape to readRecord, how blank records are recognised, and which cell values
 * FinishStatus treats as DNS, DNF or not finished.
 */
package torlalor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

/** The rules under race files, CSV import/export and finish statuses. */
class DataRulesTest {

    @Test
    void withMadConvertsLegacyAddsTheExtensionAndKeepsAMadName() {
        File dir = new File("races");
        // A .cow name gets .mad in its place, a bare name gets .mad added, and a name with another
        // dot keeps it and gets .mad appended.
        assertEquals(new File(dir, "spring.mad"), RaceFiles.withMad(new File(dir, "spring.cow")));
        assertEquals(new File(dir, "spring.mad"), RaceFiles.withMad(new File(dir, "spring")));
        assertEquals(new File(dir, "spring.2024.mad"), RaceFiles.withMad(new File(dir, "spring.2024")));
        File mad = new File(dir, "spring.mad");
        // Save As asks "Replace?" only when the name changed, which it tells by equals.
        assertSame(mad, RaceFiles.withMad(mad));
        assertTrue(RaceFiles.isLegacy(new File(dir, "spring.cow")));
        assertFalse(RaceFiles.isLegacy(mad));
    }

    @Test
    void csvRecordsReadBackWhatEscapeWrote() throws Exception {
        // Covers commas, quotes, an embedded LF and CRLF, an empty string, null and an Integer;
        // null reads back as empty and 42 as the text 42.
        Object[] cells = { "Smith, Jr.", "say \"hi\"", "two\nlines", "cr\r\nlf", "", null, 42, "plain" };
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < cells.length; i++) {
            line.append(i > 0 ? "," : "").append(CsvUtil.escape(cells[i]));
        }
        // The first copy ends with CRLF, the second with a lone CR, and the last record has no
        // terminator, so all three endings are read.
        BufferedReader in = new BufferedReader(new StringReader(line + "\r\n" + line + "\rlast,row"));
        String[] expected = { "Smith, Jr.", "say \"hi\"", "two\nlines", "cr\r\nlf", "", "", "42", "plain" };
        assertArrayEquals(expected, CsvUtil.readRecord(in));
        assertArrayEquals(expected, CsvUtil.readRecord(in));
        assertArrayEquals(new String[] { "last", "row" }, CsvUtil.readRecord(in));
        assertNull(CsvUtil.readRecord(in));
    }

    @Test
    void blankRecordsAreSkippable() throws Exception {
        // The records are an empty line, then spaces and empty fields, then a quoted empty plus x;
        // only the last one has content.
        BufferedReader in = new BufferedReader(new StringReader("\n , ,,\n\"\",x\n"));
        assertTrue(CsvUtil.isBlank(CsvUtil.readRecord(in)));
        assertTrue(CsvUtil.isBlank(CsvUtil.readRecord(in)));
        assertFalse(CsvUtil.isBlank(CsvUtil.readRecord(in)));
    }

    @Test
    void finishStatusesTellTimesFromDnsDnfAndNothing() {
        assertTrue(FinishStatus.isDns("DNS"));
        assertFalse(FinishStatus.isDns("DNF"));
        assertTrue(FinishStatus.isDnf("DNF"));
        // Only the marker is DNF: a blank cell is a runner with no time, which gets marked DNS.
        assertFalse(FinishStatus.isDnf(""));
        assertFalse(FinishStatus.isDnf(null));
        // The text "null" and a blank of spaces count as not finished, just like a real null.
        for (Object none : new Object[] { null, "", " ", "null", "DNS", "DNF" }) {
            assertTrue(FinishStatus.notFinished(none), String.valueOf(none));
        }
        assertFalse(FinishStatus.notFinished("00:17:05.000"));
        assertFalse(FinishStatus.isDns("00:17:05.000"));
    }
}
