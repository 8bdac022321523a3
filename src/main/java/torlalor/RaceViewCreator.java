package torlalor;

import java.util.*;
import java.io.*;
import java.awt.*;
import java.awt.print.*;
import javax.swing.*;
import javax.swing.table.*;
import javax.swing.undo.*;
public class RaceViewCreator extends javax.swing.JDialog {
public RaceViewCreator() {}
public void Initialize(Object[] raceTypes) {  }
public boolean IsComplete() { return false; }
public String GetDivisionName() { return null; }
public boolean IsMaleSelected() { return false; }
public boolean IsFemaleSelected() { return false; }
public int GetMinAge() { return 0; }
public int GetMaxAge() { return 0; }
public Object[] GetEventFilters() { return null; }
public void SetDivisionName(String name) {  }
public void SetEventFilters(String[] filters) {  }
public void SetFemaleSelected(boolean b) {  }
public void SetMaleSelected(boolean b) {  }
public void SetMaxAge(int age) {  }
public void SetMinAge(int age) {  }
}
