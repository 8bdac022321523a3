package torlalor;

import java.util.*;
import java.io.*;
import java.awt.*;
import java.awt.print.*;
import javax.swing.*;
import javax.swing.table.*;
import javax.swing.undo.*;
public final class FinishStatus {
public static boolean notFinished(Object raceTimeCell) { return false; }
public static boolean isDns(Object raceTimeCell) { return false; }
public static boolean isDnf(Object raceTimeCell) { return false; }
}
