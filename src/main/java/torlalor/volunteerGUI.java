package torlalor;

import java.util.*;
import java.io.*;
import java.awt.*;
import java.awt.print.*;
import javax.swing.*;
import javax.swing.table.*;
import javax.swing.undo.*;
public class volunteerGUI extends javax.swing.JFrame {
public volunteerGUI(TorlaLorView view) {}
public void Initialize() {  }
public void ClearTable() {  }
public void AddRow(Object[] row) {  }
public int GetRowCount() { return 0; }
public String[] GetRowAt(int row) { return null; }
}
