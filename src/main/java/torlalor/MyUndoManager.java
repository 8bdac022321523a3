/*
 * Adds nothing to UndoManager; its edit limit, ordering and significance rules apply unchanged.
 */
package torlalor;

import javax.swing.undo.UndoManager;

/**
 * Keeps the runner table's recorded cell edits and row deletes (MyCellEdit, MyCellDelete) for
 * Edit > Undo and Redo.
 */
public class MyUndoManager extends UndoManager {

    public MyUndoManager() {
        super();
    }
}
