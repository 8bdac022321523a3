package torlalor;

import java.util.*;
import java.io.*;
import java.awt.*;
import java.awt.print.*;
import javax.swing.*;
import javax.swing.table.*;
import javax.swing.undo.*;
public class MyCellEdit extends javax.swing.undo.AbstractUndoableEdit {
public MyCellEdit(UndoableTableModel model, Object oldValue, Object newValue, int row, int column) {}
}
