package torlalor;

import java.util.*;
import java.io.*;
import java.awt.*;
import java.awt.print.*;
import javax.swing.*;
import javax.swing.table.*;
import javax.swing.undo.*;
public final class CsvUtil {
public static String[] readRecord(BufferedReader br) throws IOException { return null; }
public static boolean isBlank(String[] record) { return false; }
public static String escape(Object value) { return null; }
}
