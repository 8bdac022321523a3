package torlalor;

import java.util.*;
import java.io.*;
import java.awt.*;
import java.awt.print.*;
import javax.swing.*;
import javax.swing.table.*;
import javax.swing.undo.*;
public class PlusFileFilter extends javax.swing.filechooser.FileFilter {
public PlusFileFilter(String description, String extension) {}
public boolean accept(java.io.File f) { return false; }
public String getDescription() { return null; }
}
