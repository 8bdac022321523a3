package torlalor;

import java.util.*;
import java.io.*;
import java.awt.*;
import java.awt.print.*;
import javax.swing.*;
import javax.swing.table.*;
import javax.swing.undo.*;
public class ImportSelectDialog extends javax.swing.JDialog {
public ImportSelectDialog(java.awt.Frame parent, boolean modal, String header, String[] choices) {}
public int getReturnStatus() { return 0; }
}
