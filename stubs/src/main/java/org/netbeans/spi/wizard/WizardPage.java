package org.netbeans.spi.wizard;

import java.util.*;
import java.io.*;
import java.awt.*;
import java.awt.print.*;
import javax.swing.*;
import javax.swing.table.*;
import javax.swing.undo.*;
public class WizardPage extends javax.swing.JPanel {
public WizardPage(String id, String description) {}
public static Wizard createWizard(WizardPage[] contents, WizardResultProducer finisher) { return null; }
public interface WizardResultProducer {
Object finish(Map wizardData) throws WizardException;
boolean cancel(Map settings);
}
}
