package torlalor.servlets;

import java.util.*;
import java.io.*;
import java.awt.*;
import java.awt.print.*;
import javax.swing.*;
import javax.swing.table.*;
import javax.swing.undo.*;
import torlalor.*;
public class SlideshowHandler extends javax.servlet.http.HttpServlet {
public SlideshowHandler(TorlaLorView rtv) {}
public SlideshowHandler(TorlaLorView rtv, boolean flag) {}
}
