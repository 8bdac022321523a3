package torlalor;

import java.util.*;
import java.io.*;
import java.awt.*;
import java.awt.print.*;
import javax.swing.*;
import javax.swing.table.*;
import javax.swing.undo.*;
public final class RaceFiles {
public static PlusFileFilter filter() { return null; }
public static boolean isLegacy(File f) { return false; }
public static File withMad(File f) { return null; }
}
