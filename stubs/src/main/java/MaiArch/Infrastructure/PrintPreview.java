package MaiArch.Infrastructure;

import java.util.*;
import java.io.*;
import java.awt.*;
import java.awt.print.*;
import javax.swing.*;
import javax.swing.table.*;
import javax.swing.undo.*;
public class PrintPreview {
public PrintPreview(java.awt.Component target) {}
public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException { return 0; }
}
