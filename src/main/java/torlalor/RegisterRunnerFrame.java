package torlalor;

import java.util.*;
import java.io.*;
import java.awt.*;
import java.awt.print.*;
import javax.swing.*;
import javax.swing.table.*;
import javax.swing.undo.*;
public class RegisterRunnerFrame extends javax.swing.JFrame {
public RegisterRunnerFrame() {}
public void Initialize() {  }
public void Initialize(String lastName, String firstName, String sex, String birthday, String shirtSize, String bibNumber, String event, String email, boolean waiverSigned, boolean paid, String add1, String add2, String city, String state, String zipcode, String phone, Integer registered, String teamName, String startTimeOffset) {  }
public boolean IsComplete() { return false; }
public void SetAgeText(String age) {  }
public void SetCounter(boolean counter) {  }
public void SetEdition(Edition edition) {  }
public void UpdateShirtSizes(Object[] sizes) {  }
public void UpdateRaceTypes(Object[] types) {  }
public void UpdateTeamNames(Object[] teams) {  }
public String GetLastName() { return null; }
public String GetFirstName() { return null; }
public String GetSex() { return null; }
public String GetAge() { return null; }
public String GetAgeText() { return null; }
public String GetShirtSize() { return null; }
public String GetBibNumber() { return null; }
public String GetEvent() { return null; }
public String GetEmail() { return null; }
public boolean IsWaiverSigned() { return false; }
public boolean IsPaid() { return false; }
public String GetAdd1() { return null; }
public String GetAdd2() { return null; }
public String GetCity() { return null; }
public String GetState() { return null; }
public String GetZipcode() { return null; }
public String GetPhone() { return null; }
public Object GetRegistered() { return null; }
public String GetTeamName() { return null; }
public String GetStartTimeOffset() { return null; }
public boolean IsCounter() { return false; }
public boolean IsBirthdayChanged() { return false; }
}
