package torlalor.servlets;

import java.util.*;
import java.io.*;
import java.awt.*;
import java.awt.print.*;
import javax.swing.*;
import javax.swing.table.*;
import javax.swing.undo.*;
import java.util.List;
import torlalor.*;
import torlalor.export.*;
final class ResultsView {
static final class Snapshot {
List<Div> divisions;
boolean hasTeams;
int scorers;
}
static final class Div {
int tab;
String name;
int finishers;
List<MeetSheetExporter.SkierRow> skiers;
List<MeetSheetExporter.TeamLine> teams;
}
static Snapshot read(TorlaLorView rtv) throws javax.servlet.ServletException { return null; }
static Div find(Snapshot results, int tab) { return null; }
static String divisionPanel(Div div, int scorers, boolean hasTeams, boolean b1, boolean b2, boolean b3) { return null; }
static String time(Double seconds) { return null; }
static String urlPart(String value) { return null; }
}
