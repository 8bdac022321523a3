package torlalor;

import java.util.*;
import java.io.*;
import java.awt.*;
import java.awt.print.*;
import javax.swing.*;
import javax.swing.table.*;
import javax.swing.undo.*;
public class RaceSettings extends javax.swing.JDialog {
public RaceSettings() {}
public static int getSignificant() { return 0; }
public static void setSignificant(int scorers) {  }
public String GetRaceName() { return null; }
public String GetRaceDirectorName() { return null; }
public String GetRaceDate() { return null; }
public String GetHostedBy() { return null; }
public int GetMaxCounters() { return 0; }
public Object[] GetShirtSizes() { return null; }
public Object[] GetRaceTypes() { return null; }
public Object[] GetTeamNames() { return null; }
public void SetRaceName(String name) {  }
public void SetRaceDirectorName(String name) {  }
public void SetDate(String date) {  }
public void SetHostedBy(String hostedBy) {  }
public void SetMaxCounters(int maxCounters) {  }
public void SetShirtSizes(String[] sizes) {  }
public void SetRaceTypes(String[] types) {  }
public void SetTeamNames(String[] teams) {  }
public boolean AddRaceType(String type) { return false; }
public void AddTeam(String team) {  }
public void Reinitialize() {  }
public void ResetScoringSettings() {  }
public void SetEdition(Edition edition) {  }
}
