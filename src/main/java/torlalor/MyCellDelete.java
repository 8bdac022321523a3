/*
 * Holds one removed row's cells and model index, and puts them back or takes them out again
 * through the model, so the undo manager can replay the removal in both directions.
 */
package torlalor;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * One recorded row removal of an UndoableTableModel. Undo puts the row back at its model index;
 * redo removes it again through removeRow with false, so it is not recorded again.
 */
public class MyCellDelete extends AbstractUndoableEdit {

    private final UndoableTableModel model;
    private final Object[] rowData;
    private final int row;

    /** rowData holds every cell of the removed row; row is its model index. */
    public MyCellDelete(UndoableTableModel model, Object[] rowData, int row) {
        this.model = model;
        this.rowData = rowData;
        this.row = row;
    }

    @Override
    public void undo() throws CannotUndoException {
        // super.undo throws CannotUndoException when the edit is not undoable, so the model
        // changes only for a valid undo.
        super.undo();
        model.insertRow(row, rowData);
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        // The recorded index is used as it stands, so the model must have the shape it had when
        // the removal was recorded.
        model.removeRow(row, false);
    }
}
