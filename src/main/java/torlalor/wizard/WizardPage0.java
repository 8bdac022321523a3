package torlalor.wizard;

import java.util.*;
import java.io.*;
import java.awt.*;
import java.awt.print.*;
import javax.swing.*;
import javax.swing.table.*;
import javax.swing.undo.*;
public class WizardPage0 extends javax.swing.JPanel {
public WizardPage0() {}
}
