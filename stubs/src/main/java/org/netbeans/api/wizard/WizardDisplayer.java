package org.netbeans.api.wizard;

import java.util.*;
import java.io.*;
import java.awt.*;
import java.awt.print.*;
import javax.swing.*;
import javax.swing.table.*;
import javax.swing.undo.*;
import org.netbeans.spi.wizard.*;
public abstract class WizardDisplayer {
public static Object showWizard(Wizard wizard) { return null; }
}
