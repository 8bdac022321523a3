package torlalor;

import java.util.*;
import java.io.*;
import java.awt.*;
import java.awt.print.*;
import javax.swing.*;
import javax.swing.table.*;
import javax.swing.undo.*;
public class MasterDatabase {
public MasterDatabase(String name) {}
public boolean DoesTableExist(String table) { return false; }
public void CreateTable(String table) {  }
public void CreateSettings(String table) {  }
public void CreateSaveTable(String table) {  }
public int GetNumberOfRecords(String table) { return 0; }
public String GetString(String table, String column, String whereClause) { return null; }
public String GetSavePath(String table, int index) { return null; }
public void DeleteSave(String table, String whereClause) {  }
public void AddSave(String table, int id, String fullpath, String raceName) {  }
}
