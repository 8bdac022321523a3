package torlalor;

import java.util.*;
import java.io.*;
import java.awt.*;
import java.awt.print.*;
import javax.swing.*;
import javax.swing.table.*;
import javax.swing.undo.*;
public class XTableColumnModel extends javax.swing.table.DefaultTableColumnModel {
public XTableColumnModel() {}
public void setAllColumnsVisible() {  }
public void setColumnVisible(TableColumn column, boolean visible) {  }
public TableColumn getColumnByModelIndex(int modelColumnIndex) { return null; }
}
