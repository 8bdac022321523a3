package torlalor;

import java.util.*;
import java.io.*;
import java.awt.*;
import java.awt.print.*;
import javax.swing.*;
import javax.swing.table.*;
import javax.swing.undo.*;
public class EmailNotificationGUI extends javax.swing.JFrame {
public EmailNotificationGUI() {}
public boolean SendMessage() { return false; }
public void Initialize() {  }
public String GetSubject() { return null; }
public String GetMessage() { return null; }
}
