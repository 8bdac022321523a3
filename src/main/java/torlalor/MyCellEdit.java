/*
 * Keeps one cell's value before and after a write, plus its model position, so the undo manager
 * can put either value back into the model.
 */
package torlalor;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * One recorded cell write of an UndoableTableModel. Undo and redo write back through the
 * four-argument setValueAt with false, so they are not recorded again.
 */
public class MyCellEdit extends AbstractUndoableEdit {

    private final UndoableTableModel model;
    private final Object oldValue;
    private final Object newValue;
    private final int row;
    private final int column;

    /** Row and column are model indexes; the new value is already in the model. */
    public MyCellEdit(UndoableTableModel model, Object oldValue, Object newValue, int row, int column) {
        this.model = model;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.row = row;
        this.column = column;
    }

    @Override
    public void undo() throws CannotUndoException {
        // Called first so an edit in the wrong state throws before the cell is written.
        super.undo();
        model.setValueAt(oldValue, row, column, false);
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        // The recorded row and column are used unchanged, so the model must match the state the
        // edit was recorded in, which the undo manager's strict order of undo and redo keeps.
        model.setValueAt(newValue, row, column, false);
    }
}
