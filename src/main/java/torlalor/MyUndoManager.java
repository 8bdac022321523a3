package torlalor;

import java.util.*;
import java.io.*;
import java.awt.*;
import java.awt.print.*;
import javax.swing.*;
import javax.swing.table.*;
import javax.swing.undo.*;
public class MyUndoManager extends javax.swing.undo.UndoManager {
public MyUndoManager() {}
}
