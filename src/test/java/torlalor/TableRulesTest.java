/*
 * Tests two table helpers directly, without the running program: the NaturalRowSorter.NATURAL
 * comparator, and XTableColumnModel's hiding and showing of columns. The column tests build a
 * JTable on a DefaultTableModel with the custom column model, then read the visible headers in
 * order through visible.
 */
package torlalor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.junit.jupiter.api.Test;

/** The rules of NaturalRowSorter.NATURAL and XTableColumnModel. */
class TableRulesTest {

    @Test
    void naturalOrderComparesDigitRunsAsNumbersAndTextIgnoringCase() {
        // The list mixes null, digit runs longer than a long can hold, mixed case, and times with
        // unpadded fields.
        List<Object> values = new ArrayList<>(Arrays.asList("b10", "B9", "a", "10", null, "9", "123456789012345678901",
                "99999999999999999999", "Smith, Ann", "smith, al", "00:17:05.000", "00:9:00.000"));
        values.sort(NaturalRowSorter.NATURAL);
        // null sorts first and digits come before letters. Minute 9 precedes minute 17 because
        // they compare as numbers, and the 20-digit run precedes the 21-digit one. Letters compare
        // ignoring case.
        assertEquals(Arrays.asList(null, "00:9:00.000", "00:17:05.000", "9", "10", "99999999999999999999",
                "123456789012345678901", "a", "B9", "b10", "smith, al", "Smith, Ann"), values);

        // Texts equal but for leading zeros or case still differ, consistently both ways.
        int zeros = NaturalRowSorter.NATURAL.compare("007", "7");
        assertNotEquals(0, zeros);
        assertEquals(-Integer.signum(zeros), Integer.signum(NaturalRowSorter.NATURAL.compare("7", "007")));
        assertNotEquals(0, NaturalRowSorter.NATURAL.compare("a", "A"));
        // Leading zeros only break ties: 007 still counts as 7 against other numbers.
        assertTrue(NaturalRowSorter.NATURAL.compare("007", "8") < 0);
        assertTrue(NaturalRowSorter.NATURAL.compare("007", "6") > 0);
    }

    @Test
    void hiddenColumnsAreFoundAndComeBackWhereTheyWere() {
        XTableColumnModel columns = new XTableColumnModel();
        JTable table = new JTable(new DefaultTableModel(new Object[] { "A", "B", "C", "D" }, 0), columns);
        table.createDefaultColumnsFromModel();
        TableColumn b = columns.getColumnByModelIndex(1);

        columns.setColumnVisible(b, false);
        // Hiding a hidden column again changes nothing, and a hidden column is still found by its
        // model index.
        columns.setColumnVisible(b, false);
        assertEquals("A C D", visible(columns));
        assertSame(b, columns.getColumnByModelIndex(1));

        // A user drags C to the front while B is hidden; B returns after A.
        columns.moveColumn(1, 0);
        columns.setColumnVisible(b, true);
        // Showing an already visible column again adds no second copy.
        columns.setColumnVisible(b, true);
        assertEquals("C A B D", visible(columns));

        columns.setColumnVisible(columns.getColumnByModelIndex(0), false);
        columns.setColumnVisible(columns.getColumnByModelIndex(3), false);
        // Showing all brings A and D back at the positions they had, leaving the order unchanged.
        columns.setAllColumnsVisible();
        assertEquals("C A B D", visible(columns));
    }

    @Test
    void recreatedColumnsReplaceTheOldOnes() {
        // As the view does: a second table on the shared model creates its columns again.
        XTableColumnModel columns = new XTableColumnModel();
        DefaultTableModel model = new DefaultTableModel(new Object[] { "A", "B" }, 0);
        new JTable(model, columns).createDefaultColumnsFromModel();
        // The second call replaces the first set of columns, so the model index finds the current
        // column and showing all yields no duplicates.
        new JTable(model, columns).createDefaultColumnsFromModel();
        TableColumn a = columns.getColumnByModelIndex(0);
        assertSame(columns.getColumn(0), a);
        columns.setColumnVisible(a, false);
        columns.setAllColumnsVisible();
        assertEquals("A B", visible(columns));
    }

    private static String visible(XTableColumnModel columns) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < columns.getColumnCount(); i++) {
            // Joins the header values of the visible columns, in view order, with single spaces.
            s.append(i > 0 ? " " : "").append(columns.getColumn(i).getHeaderValue());
        }
        return s.toString();
    }
}
