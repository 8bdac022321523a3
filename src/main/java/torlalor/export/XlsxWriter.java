package torlalor.export;

import java.util.*;
import java.io.*;
import java.awt.*;
import java.awt.print.*;
import javax.swing.*;
import javax.swing.table.*;
import javax.swing.undo.*;
public final class XlsxWriter {
public XlsxWriter() {}
public int style(Style style) { return 0; }
public Sheet addSheet(String name) { return null; }
public void write(OutputStream os) throws IOException {  }
public enum HAlign { LEFT, CENTER }
public enum Bottom { DOUBLE }
public static final class Style {
public Style() {}
public Style font(String name, int size) { return null; }
public Style bold() { return null; }
public Style italic() { return null; }
public Style align(HAlign align) { return null; }
public Style numFmt(String format) { return null; }
public Style fill(String rgb) { return null; }
public Style box() { return null; }
public Style bottom(Bottom bottom) { return null; }
public Style copy() { return null; }
}
public static final class Sheet {
public Sheet colWidth(int col, double width) { return null; }
public Sheet fitToOnePage() { return null; }
public Sheet rowHeight(int row, double height) { return null; }
public Sheet text(int row, int col, String value, int style) { return null; }
public Sheet number(int row, int col, double value, int style) { return null; }
public Sheet blank(int row, int col, int style) { return null; }
}
}
