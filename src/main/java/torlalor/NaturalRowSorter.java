package torlalor;

import java.util.*;
import java.io.*;
import java.awt.*;
import java.awt.print.*;
import javax.swing.*;
import javax.swing.table.*;
import javax.swing.undo.*;
public class NaturalRowSorter<M extends TableModel> extends TableRowSorter<M> {
public static final Comparator<Object> NATURAL = null;
public NaturalRowSorter(M model) {}
}
