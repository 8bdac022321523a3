/*
 * A DefaultTableModel whose single-cell edits and row removals, by default, are wrapped in an edit
 * object and reported to every registered UndoableEditListener after the change is made. The
 * listeners live in the inherited listenerList alongside the ordinary table listeners and are told
 * apart by class. Overloads with a boolean false apply a change without reporting it. getRow
 * copies a row's values into a new array.
 */
package torlalor;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.DefaultTableModel;

public class UndoableTableModel
        extends DefaultTableModel {

    public UndoableTableModel() {
        super();
    }

    public UndoableTableModel(Object[][] data, Object[] colNames) {
        super(data, colNames);
    }

    public Class getColumnClass(int col) {
        return super.getColumnClass(col);
    }

    public Object[] getRow(int theRow) {
        return getRow(theRow,0);
    }

    /**
     * Leaves offset empty slots at the front. Example: 3 columns with offset 2 give an array of
     * length 5, where indices 0–1 are null and 2–4 hold the row's values.
     */
    public Object[] getRow(int theRow, int offset) {
        Object rowData[] = new Object[getColumnCount()+offset];
        for(int i=0;i<getColumnCount();i++) {
            rowData[i+offset] = getValueAt(theRow, i);
        }
        return rowData;
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
        setValueAt(aValue, row, column, true);
    }

    @Override
    public void removeRow(int row) {
        removeRow(row, true);
    }
    
    public void removeRow(int theRow, boolean undoable) {
        // EventListenerList.getListeners returns an empty array when none are registered. In that
        // case the edit is still built below, but nobody is notified.
        UndoableEditListener[] listeners = listenerList.getListeners(UndoableEditListener.class);

        if (!undoable || listeners == null) {
            super.removeRow(theRow);
            return;
        }

        // get old row
        Object rowData[] = new Object[getColumnCount()];
        for(int i=0;i<getColumnCount();i++) {
            rowData[i] = getValueAt(theRow, i);
        }
        super.removeRow(theRow);
        
        MyCellDelete edit = new MyCellDelete(this, rowData, theRow);
        UndoableEditEvent e = new UndoableEditEvent(this, edit);

        for (UndoableEditListener listener : listeners) {
            listener.undoableEditHappened(e);
        }
    }

    /**
     * Reads the old value before super.setValueAt overwrites it. Listeners hear of the edit only
     * after the table already holds the new value.
     */
    public void setValueAt(Object aValue, int row, int column, boolean undoable) {
        UndoableEditListener[] listeners = listenerList.getListeners(UndoableEditListener.class);

        if (!undoable || listeners == null) {
            super.setValueAt(aValue, row, column);
            return;
        }

        // get old value
        Object oldVal = getValueAt(row, column);
        super.setValueAt(aValue, row, column);
        
        MyCellEdit edit = new MyCellEdit(this, oldVal, aValue, row, column);
        UndoableEditEvent e = new UndoableEditEvent(this, edit);

        for (UndoableEditListener listener : listeners) {
            listener.undoableEditHappened(e);
        }

    }

    /**
     * Stored in the inherited listenerList under the UndoableEditListener class, which is how
     * setValueAt and removeRow find them.
     */
    public void addUndoableEditListener(UndoableEditListener l) {
        listenerList.add(UndoableEditListener.class, l);
    }

}
