package torlalor;

import java.util.*;
import java.io.*;
import java.awt.*;
import java.awt.print.*;
import javax.swing.*;
import javax.swing.table.*;
import javax.swing.undo.*;
public class MyCellDelete extends javax.swing.undo.AbstractUndoableEdit {
public MyCellDelete(UndoableTableModel model, Object[] rowData, int row) {}
}
