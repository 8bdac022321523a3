package torlalor.servlets;

import java.util.*;
import java.io.*;
import java.awt.*;
import java.awt.print.*;
import javax.swing.*;
import javax.swing.table.*;
import javax.swing.undo.*;
import torlalor.*;
public class TeamWebServerHandler extends javax.servlet.http.HttpServlet {
public TeamWebServerHandler(TorlaLorView rtv) {}
}
