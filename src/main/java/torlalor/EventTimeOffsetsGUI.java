package torlalor;

import java.util.*;
import java.io.*;
import java.awt.*;
import java.awt.print.*;
import javax.swing.*;
import javax.swing.table.*;
import javax.swing.undo.*;
public class EventTimeOffsetsGUI extends javax.swing.JFrame {
public EventTimeOffsetsGUI(TorlaLorView view) {}
public void Initialize() {  }
public void UpdateRaceTypes(Object[] raceTypes) {  }
public void SetRaceOffsets(String[] offsets) {  }
public Object GetRaceTimeOffset(int raceTypeIndex) { return null; }
public String GetAdjustedTime(String time, String event, String startTimeOffset) { return null; }
public void SetRaceTime(String time) {  }
public int GetEventOffsetSeconds(String eventName) { return 0; }
}
