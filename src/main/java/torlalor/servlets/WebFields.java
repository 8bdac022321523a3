package torlalor.servlets;

import java.util.*;
import java.io.*;
import java.awt.*;
import java.awt.print.*;
import javax.swing.*;
import javax.swing.table.*;
import javax.swing.undo.*;
import torlalor.*;
final class WebFields {
static boolean shows(TorlaLorView.ColumnIndex column) { return false; }
static boolean checkIn() { return false; }
static int toInt(Object value, int fallback) { return 0; }
static String esc(Object value) { return null; }
}
