package torlalor;

import java.util.*;
import java.io.*;
import java.awt.*;
import java.awt.print.*;
import javax.swing.*;
import javax.swing.table.*;
import javax.swing.undo.*;
public enum Edition {
FULL, HIGH_SCHOOL;
public static Edition current() { return null; }
public static void setCurrent(Edition e) {  }
public String getLabel() { return null; }
public boolean hides(TorlaLorView.ColumnIndex column) { return false; }
public boolean hides(int columnOrdinal) { return false; }
public boolean hidesInRaceTimer(TorlaLorView.ColumnIndex column) { return false; }
public boolean showsRegistrationTools() { return false; }
}
