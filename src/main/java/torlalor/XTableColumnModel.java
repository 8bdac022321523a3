/*
 * Keeps two lists in step: the inherited tableColumns, which JTable lays out, and allTableColumns.
 * addColumn and removeColumn change both lists. Hiding a column touches only the visible list.
 * moveColumn reorders both lists together, so setColumnVisible can later rebuild a column's
 * visible position by walking the full list.
 */
package torlalor;

import java.util.Vector;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * Column model that can hide columns without losing them. The inherited list holds the visible
 * columns; allTableColumns holds every column, hidden or not, in display order, so a column shown
 * again goes back where it was.
 */
public class XTableColumnModel extends DefaultTableColumnModel {

    protected Vector<TableColumn> allTableColumns = new Vector<TableColumn>();

    public XTableColumnModel() {
    }

    /**
     * Hides or shows the column. Hiding a hidden column or showing a visible one does nothing.
     */
    public void setColumnVisible(TableColumn column, boolean visible) {
        if (!visible) {
            super.removeColumn(column);
            return;
        }
        // Walk the full list alongside the visible one to find the visible position the column
        // belongs at.
        int visibleIndex = 0;
        for (TableColumn test : allTableColumns) {
            // Once the walk runs past the end of the visible list there is no visible column left
            // to compare against. The null that stands in for it keeps visibleIndex from growing
            // further.
            TableColumn visibleColumn = (visibleIndex < tableColumns.size()) ? tableColumns.get(visibleIndex) : null;
            if (test == column) {
                // If the column already sits at this visible position it is already shown, so
                // nothing changes. Otherwise it is appended and moved back to visibleIndex.
                // Example: with full list A,B,C and visible list A,C, showing B first passes A
                // (visibleIndex becomes 1), then appends B and moves it from 2 to 1, giving A,B,C.
                if (visibleColumn != column) {
                    super.addColumn(column);
                    super.moveColumn(tableColumns.size() - 1, visibleIndex);
                }
                return;
            }
            // visibleIndex advances only over columns in the full list that are currently shown,
            // so it counts the visible columns that come before the target.
            if (test == visibleColumn) {
                visibleIndex++;
            }
        }
    }

    public void setAllColumnsVisible() {
        // Showing a column changes only the visible list, never allTableColumns, so this index
        // loop walks a list that stays stable throughout.
        for (int i = 0; i < allTableColumns.size(); i++) {
            setColumnVisible(allTableColumns.get(i), true);
        }
    }

    /**
     * Searches all columns, hidden ones included. Returns null when no column shows that model
     * column.
     */
    public TableColumn getColumnByModelIndex(int modelColumnIndex) {
        for (TableColumn column : allTableColumns) {
            if (column.getModelIndex() == modelColumnIndex) {
                return column;
            }
        }
        return null;
    }

    @Override
    public void addColumn(TableColumn column) {
        allTableColumns.add(column);
        super.addColumn(column);
    }

    /**
     * Removes the column for good, hidden or not (JTable.createDefaultColumnsFromModel removes the
     * old columns this way before it adds new ones).
     */
    @Override
    public void removeColumn(TableColumn column) {
        allTableColumns.remove(column);
        super.removeColumn(column);
    }

    /**
     * Moves a visible column (by visible indexes), and moves it in the full list to the place of
     * the column it was dropped on.
     */
    @Override
    public void moveColumn(int columnIndex, int newIndex) {
        if (columnIndex != newIndex && columnIndex >= 0 && newIndex >= 0
                && columnIndex < tableColumns.size() && newIndex < tableColumns.size()) {
            TableColumn moved = tableColumns.get(columnIndex);
            // The target's position in the full list is read before the moved column is taken out.
            // Example: with A,B,C,D all visible, moving visible index 0 to 2 gives to=2. Removing
            // A leaves B,C,D, and inserting at 2 gives B,C,A,D, which matches the new visible
            // order.
            int to = allTableColumns.indexOf(tableColumns.get(newIndex));
            allTableColumns.remove(moved);
            allTableColumns.add(to, moved);
        }
        // Called even when the indexes are equal or out of range and the full list is left alone,
        // so the inherited model always handles the request itself.
        super.moveColumn(columnIndex, newIndex);
    }
}
