/*
 * Collects one runner's details in a single Swing window that is hidden and reused rather than
 * disposed, and hands them back through getters. The caller loads the drop-down lists with the
 * Update methods, picks the visible fields with SetEdition, fills the form with one of the
 * Initialize overloads, and shows it. Text fields come back exactly as typed, drop-downs as their
 * selected text, check boxes as booleans, and the birthday as a month/day/year string.
 * IsBirthdayChanged compares that string with the one shown when the form was filled.
 */
package torlalor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerDateModel;

import torlalor.TorlaLorView.ColumnIndex;

/**
 * The add-runner and edit-runner form. The view calls Initialize() (add) or Initialize(...) (edit)
 * before showing it, and reads the getters when the form hides with IsComplete() true, which only
 * OK sets.
 */
public class RegisterRunnerFrame extends javax.swing.JFrame {

    /** Birthdays are month/day/year, like the race date. */
    private static final String BIRTHDAY_FORMAT = "MM/dd/yyyy";

    /**
     * Reset by both Initialize overloads and by Cancel; closing the window with its close box only
     * hides it, so that path leaves the false that Initialize stored.
     */
    private boolean complete = false;

    /** The birthday as Initialize set it, for IsBirthdayChanged. */
    private String initialBirthday = "";

    // The lists from the race settings; a runner's stored value missing from them is added to
    // the drop-down as an extra item when the form is filled.
    private Object[] shirtSizes = new Object[0];
    private Object[] raceTypes = new Object[0];
    private Object[] teamNames = new Object[0];

    /** Creates new form RegisterRunnerFrame */
    public RegisterRunnerFrame() {
        // Builds the widgets only; the lists start empty, so the shirt-size and event boxes have
        // no items until the Update methods run.
        initComponents();
    }

    /** Clears the form for a new runner; the drop-down lists are kept. */
    public void Initialize() {
        // Passes blanks for every text, Male for sex and 0 for registered; the blank birthday
        // fails to parse, so the spinner shows today's date and initialBirthday records it.
        Initialize("", "", "Male", "", "", "", "", "", false, false, "", "", "", "", "", "", Integer.valueOf(0), "", "");
        // The long Initialize never touches the age text or the counter box, so the add form
        // clears them here; when editing, they keep their previous values until SetAgeText and
        // SetCounter are called.
        ageText.setText("");
        counterCheckBox.setSelected(false);
    }

    /** Fills the form from a runner row for editing. The strings are the cells as text. */
    public void Initialize(String lastName, String firstName, String sex, String birthday, String shirtSize,
            String bibNumber, String event, String email, boolean waiverSigned, boolean paid,
            String add1, String add2, String city, String state, String zipcode, String phone,
            Integer registered, String teamName, String startTimeOffset) {
        // Cleared first, so an OK from the previous use of this reused window is not read as
        // completing the new one.
        complete = false;
        lastNameText.setText(Text(lastName));
        firstNameText.setText(Text(firstName));
        // Same rule as AddNewRunner: a sex containing an F is Female, anything else Male.
        sexComboBox.setSelectedItem(sex.contains("F") || sex.contains("f") ? "Female" : "Male");

        // A birthday that is not month/day/year (blank, for one) shows today's date.
        Date date = new Date();
        // Strict parsing rejects impossible dates instead of rolling them over: a month of 13 or a
        // thirtieth of February throws, and the spinner keeps today, where a lenient parse would
        // move into the following year or month.
        SimpleDateFormat format = new SimpleDateFormat(BIRTHDAY_FORMAT);
        format.setLenient(false);
        try {
            date = format.parse(Text(birthday));
        } catch (ParseException ex) {
        }
        // The spinner's date model has no start or end bound, so any date that parsed is accepted.
        birthdaySpinner.setValue(date);
        // Read back through GetAge rather than copied from birthday, so both sides of the later
        // comparison use the same zero-padded form. A stored birthday written with single-digit
        // month or day still parses, and comparing the raw text would report a change that never
        // happened. The formatted text also drops the time of day.
        initialBirthday = GetAge();

        // The shirt-size and event lists have no blank item, so an empty stored value selects the
        // first size or race type, and that is what the getters return on OK.
        FillComboBox(shirtSizeComboBox, shirtSizes, false, Text(shirtSize));
        bibNumberText.setText(Text(bibNumber));
        FillComboBox(eventComboBox, raceTypes, false, Text(event));
        emailText.setText(Text(email));
        waiverCheckBox.setSelected(waiverSigned);
        paidCheckBox.setSelected(paid);
        add1Text.setText(Text(add1));
        add2Text.setText(Text(add2));
        cityText.setText(Text(city));
        stateText.setText(Text(state));
        zipcodeText.setText(Text(zipcode));
        phoneText.setText(Text(phone));
        // A null or zero counts as not checked in; any other number, 2 for example, ticks the box.
        registeredCheckBox.setSelected(registered != null && registered.intValue() != 0);
        // The team list starts with a blank item, so a runner with no team shows blank instead of
        // the first team.
        FillComboBox(teamComboBox, teamNames, true, Text(teamName));
        startTimeOffsetText.setText(Text(startTimeOffset));
    }

    /** A cell that held nothing arrives as "null". */
    private static String Text(String value) {
        // Both a real null and the four-letter text become empty, so a value that really is the
        // word null also shows as blank.
        return (value == null || value.equals("null")) ? "" : value;
    }

    /**
     * Puts the list in the box (after a blank item when blankFirst) and selects the value; a value
     * that is not in the list is added. An empty value selects the first item.
     */
    private static void FillComboBox(JComboBox box, Object[] items, boolean blankFirst, String selected) {
        // A fresh model each time; DefaultComboBoxModel selects the first element added while
        // nothing is selected, which is how an empty value ends on the first item.
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        if (blankFirst) {
            model.addElement("");
        }
        for (int i = 0; i < items.length; i++) {
            // When a blank is put in front, empty entries from the list are skipped so only one
            // blank appears; without it they are kept. Every item is stored as its String.valueOf
            // text.
            if (!(blankFirst && String.valueOf(items[i]).isEmpty())) {
                model.addElement(String.valueOf(items[i]));
            }
        }
        // getIndexOf compares with equals, so the match is exact and case-sensitive. With sizes S,
        // M and L, a stored "XL" or "m" is appended and selected, giving four items.
        if (!selected.isEmpty() && model.getIndexOf(selected) < 0) {
            model.addElement(selected);
        }
        // Skipped for an empty value, so with an empty list the box ends with no selection and
        // SelectedText returns "".
        if (!selected.isEmpty()) {
            model.setSelectedItem(selected);
        }
        box.setModel(model);
    }

    /** True only when the form was closed with OK. */
    public boolean IsComplete() {
        // Because the close box only hides the window, closing it that way also reads as not
        // complete after Initialize.
        return complete;
    }

    public void SetAgeText(String age) {
        // Neither Initialize overload sets this; only the add form's Initialize clears it.
        ageText.setText(age);
    }

    public void SetCounter(boolean counter) {
        counterCheckBox.setSelected(counter);
    }

    /**
     * Hides the inputs of the fields this edition does not have. The Age field shows only when the
     * birthday is hidden, because otherwise the age is worked out from the birthday.
     */
    public void SetEdition(Edition edition) {
        SetShown(edition, ColumnIndex.BIRTHDAY, birthdayLabel, birthdaySpinner);
        // The age pair uses the opposite test from the birthday pair, so exactly one of the two
        // ways of giving an age is visible.
        ageLabel.setVisible(edition.hides(ColumnIndex.BIRTHDAY));
        ageText.setVisible(edition.hides(ColumnIndex.BIRTHDAY));
        SetShown(edition, ColumnIndex.SHIRT_SIZE, shirtSizeLabel, shirtSizeComboBox);
        SetShown(edition, ColumnIndex.EMAIL, emailLabel, emailText);
        SetShown(edition, ColumnIndex.WAIVER, waiverCheckBox);
        SetShown(edition, ColumnIndex.PAID, paidCheckBox);
        SetShown(edition, ColumnIndex.ADDRESS_LINE_1, add1Label, add1Text);
        SetShown(edition, ColumnIndex.ADDRESS_LINE_2, add2Label, add2Text);
        SetShown(edition, ColumnIndex.CITY, cityLabel, cityText);
        SetShown(edition, ColumnIndex.STATE, stateLabel, stateText);
        SetShown(edition, ColumnIndex.ZIPCODE, zipcodeLabel, zipcodeText);
        SetShown(edition, ColumnIndex.PHONE, phoneLabel, phoneText);
        SetShown(edition, ColumnIndex.REGISTERED, registeredCheckBox);
        SetShown(edition, ColumnIndex.TEAM, teamLabel, teamComboBox);
        SetShown(edition, ColumnIndex.PARTICIPANT_START_TIME_OFFSET, startTimeOffsetLabel, startTimeOffsetText);
        SetShown(edition, ColumnIndex.COUNTER, counterCheckBox);
        // GroupLayout leaves invisible components out by default, so packing again fits the window
        // to the rows still shown.
        pack();
    }

    private static void SetShown(Edition edition, ColumnIndex column, JComponent... components) {
        for (JComponent component : components) {
            // Every component passed follows the column's hidden flag; passing a label with its
            // input keeps the two in step.
            component.setVisible(!edition.hides(column));
        }
    }

    public void UpdateShirtSizes(Object[] sizes) {
        // Stores the list for later Initialize calls and rebuilds the box with nothing chosen.
        // Call the Update methods before the Initialize that fills a runner; calling one
        // afterwards drops that runner's value and selects the first item.
        shirtSizes = sizes;
        FillComboBox(shirtSizeComboBox, shirtSizes, false, "");
    }

    public void UpdateRaceTypes(Object[] types) {
        raceTypes = types;
        FillComboBox(eventComboBox, raceTypes, false, "");
    }

    public void UpdateTeamNames(Object[] teams) {
        teamNames = teams;
        // Team names always go in after a blank item, matching every other team fill.
        FillComboBox(teamComboBox, teamNames, true, "");
    }

    public String GetLastName() {
        return lastNameText.getText();
    }

    public String GetFirstName() {
        return firstNameText.getText();
    }

    /** "Male" or "Female". */
    public String GetSex() {
        // The sex box is not editable and holds only its two fixed items, so the text is always
        // one of them.
        return String.valueOf(sexComboBox.getSelectedItem());
    }

    /** The birthday as month/day/year; the date field always holds a valid date. */
    public String GetAge() {
        // Formats the spinner's Date with the same pattern its editor shows and Initialize parses,
        // so months and days come out zero-padded and the string parses back unchanged.
        return new SimpleDateFormat(BIRTHDAY_FORMAT).format((Date) birthdaySpinner.getValue());
    }

    /** The typed age, used when the edition hides the birthday. */
    public String GetAgeText() {
        // Returned as typed, with no conversion to a number.
        return ageText.getText();
    }

    public String GetShirtSize() {
        // Reads the selection, which FillComboBox may have set to a value appended to the list, so
        // a stored size outside the current list comes back unchanged.
        return SelectedText(shirtSizeComboBox);
    }

    public String GetBibNumber() {
        return bibNumberText.getText();
    }

    public String GetEvent() {
        return SelectedText(eventComboBox);
    }

    /** The selected item, or "" when the list is empty. */
    private static String SelectedText(JComboBox box) {
        // Returns "" rather than the text "null" when nothing is selected, as happens when the box
        // has no items.
        return box.getSelectedItem() == null ? "" : String.valueOf(box.getSelectedItem());
    }

    public String GetEmail() {
        return emailText.getText();
    }

    public boolean IsWaiverSigned() {
        return waiverCheckBox.isSelected();
    }

    public boolean IsPaid() {
        return paidCheckBox.isSelected();
    }

    public String GetAdd1() {
        return add1Text.getText();
    }

    public String GetAdd2() {
        return add2Text.getText();
    }

    public String GetCity() {
        return cityText.getText();
    }

    public String GetState() {
        return stateText.getText();
    }

    public String GetZipcode() {
        return zipcodeText.getText();
    }

    public String GetPhone() {
        return phoneText.getText();
    }

    /** 1 when the runner is checked in, else 0. */
    public Object GetRegistered() {
        // Returned as an Integer, 1 or 0, the form Initialize reads back, where any non-zero value
        // counts as checked.
        return Integer.valueOf(registeredCheckBox.isSelected() ? 1 : 0);
    }

    public String GetTeamName() {
        return SelectedText(teamComboBox);
    }

    public String GetStartTimeOffset() {
        return startTimeOffsetText.getText();
    }

    public boolean IsCounter() {
        return counterCheckBox.isSelected();
    }

    /** True when the birthday differs from the one Initialize put in the form. */
    public boolean IsBirthdayChanged() {
        // Both sides come from GetAge, so only the day, month or year can make them differ, never
        // the time of day; leaving a blank-birthday form untouched gives false.
        return !GetAge().equals(initialBirthday);
    }

    private void initComponents() {
        lastNameLabel = new javax.swing.JLabel();
        lastNameText = new javax.swing.JTextField();
        firstNameLabel = new javax.swing.JLabel();
        firstNameText = new javax.swing.JTextField();
        sexLabel = new javax.swing.JLabel();
        sexComboBox = new javax.swing.JComboBox();
        birthdayLabel = new javax.swing.JLabel();
        birthdaySpinner = new javax.swing.JSpinner();
        ageLabel = new javax.swing.JLabel();
        ageText = new javax.swing.JTextField();
        bibNumberLabel = new javax.swing.JLabel();
        bibNumberText = new javax.swing.JTextField();
        eventLabel = new javax.swing.JLabel();
        eventComboBox = new javax.swing.JComboBox();
        teamLabel = new javax.swing.JLabel();
        teamComboBox = new javax.swing.JComboBox();
        shirtSizeLabel = new javax.swing.JLabel();
        shirtSizeComboBox = new javax.swing.JComboBox();
        emailLabel = new javax.swing.JLabel();
        emailText = new javax.swing.JTextField();
        add1Label = new javax.swing.JLabel();
        add1Text = new javax.swing.JTextField();
        add2Label = new javax.swing.JLabel();
        add2Text = new javax.swing.JTextField();
        cityLabel = new javax.swing.JLabel();
        cityText = new javax.swing.JTextField();
        stateLabel = new javax.swing.JLabel();
        stateText = new javax.swing.JTextField();
        zipcodeLabel = new javax.swing.JLabel();
        zipcodeText = new javax.swing.JTextField();
        phoneLabel = new javax.swing.JLabel();
        phoneText = new javax.swing.JTextField();
        startTimeOffsetLabel = new javax.swing.JLabel();
        startTimeOffsetText = new javax.swing.JTextField();
        waiverCheckBox = new javax.swing.JCheckBox();
        paidCheckBox = new javax.swing.JCheckBox();
        registeredCheckBox = new javax.swing.JCheckBox();
        counterCheckBox = new javax.swing.JCheckBox();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Resources are read for this class itself, not getClass(), so a subclass would still show
        // this form's texts.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(torlalor.TorlaLorApp.class).getContext().getResourceMap(RegisterRunnerFrame.class);
        // Closing only hides the window, so the same frame, its lists and its last values are
        // reused for the next runner.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setTitle(resourceMap.getString("Form.title"));
        setName("Form");

        lastNameLabel.setText(resourceMap.getString("lastNameLabel.text"));
        lastNameLabel.setName("lastNameLabel");
        lastNameText.setName("lastNameText");

        firstNameLabel.setText(resourceMap.getString("firstNameLabel.text"));
        firstNameLabel.setName("firstNameLabel");
        firstNameText.setName("firstNameText");

        sexLabel.setText(resourceMap.getString("sexLabel.text"));
        sexLabel.setName("sexLabel");
        // These two strings must match the ones Initialize selects; the box is not editable, so
        // selecting a value missing from this list would leave the selection unchanged.
        sexComboBox.setModel(new DefaultComboBoxModel(new String[] { "Male", "Female" }));
        sexComboBox.setName("sexComboBox");

        birthdayLabel.setText(resourceMap.getString("birthdayLabel.text"));
        birthdayLabel.setName("birthdayLabel");
        // A date model with no bounds that starts at the current time, its arrows stepping by day.
        birthdaySpinner.setModel(new SpinnerDateModel());
        // The editor shows the same month/day/year pattern that GetAge formats with, so typed and
        // returned birthdays look alike.
        birthdaySpinner.setEditor(new JSpinner.DateEditor(birthdaySpinner, BIRTHDAY_FORMAT));
        birthdaySpinner.setName("birthdaySpinner");

        ageLabel.setText(resourceMap.getString("ageLabel.text"));
        ageLabel.setName("ageLabel");
        ageText.setName("ageText");

        bibNumberLabel.setText(resourceMap.getString("bibNumberLabel.text"));
        bibNumberLabel.setName("bibNumberLabel");
        bibNumberText.setName("bibNumberText");

        eventLabel.setText(resourceMap.getString("eventLabel.text"));
        eventLabel.setName("eventLabel");
        eventComboBox.setName("eventComboBox");

        teamLabel.setText(resourceMap.getString("teamLabel.text"));
        teamLabel.setName("teamLabel");
        // Starts with one blank item, so the team box has a valid empty choice before
        // UpdateTeamNames runs.
        teamComboBox.setModel(new DefaultComboBoxModel(new String[] { "" }));
        teamComboBox.setName("teamComboBox");

        shirtSizeLabel.setText(resourceMap.getString("shirtSizeLabel.text"));
        shirtSizeLabel.setName("shirtSizeLabel");
        shirtSizeComboBox.setName("shirtSizeComboBox");

        emailLabel.setText(resourceMap.getString("emailLabel.text"));
        emailLabel.setName("emailLabel");
        emailText.setName("emailText");

        add1Label.setText(resourceMap.getString("add1Label.text"));
        add1Label.setName("add1Label");
        add1Text.setName("add1Text");

        add2Label.setText(resourceMap.getString("add2Label.text"));
        add2Label.setName("add2Label");
        add2Text.setName("add2Text");

        cityLabel.setText(resourceMap.getString("cityLabel.text"));
        cityLabel.setName("cityLabel");
        cityText.setName("cityText");

        stateLabel.setText(resourceMap.getString("stateLabel.text"));
        stateLabel.setName("stateLabel");
        stateText.setName("stateText");

        zipcodeLabel.setText(resourceMap.getString("zipcodeLabel.text"));
        zipcodeLabel.setName("zipcodeLabel");
        zipcodeText.setName("zipcodeText");

        phoneLabel.setText(resourceMap.getString("phoneLabel.text"));
        phoneLabel.setName("phoneLabel");
        phoneText.setName("phoneText");

        startTimeOffsetLabel.setText(resourceMap.getString("startTimeOffsetLabel.text"));
        startTimeOffsetLabel.setToolTipText(resourceMap.getString("startTimeOffsetLabel.toolTipText"));
        startTimeOffsetLabel.setName("startTimeOffsetLabel");
        startTimeOffsetText.setName("startTimeOffsetText");

        waiverCheckBox.setText(resourceMap.getString("waiverCheckBox.text"));
        waiverCheckBox.setName("waiverCheckBox");

        paidCheckBox.setText(resourceMap.getString("paidCheckBox.text"));
        paidCheckBox.setName("paidCheckBox");

        registeredCheckBox.setText(resourceMap.getString("registeredCheckBox.text"));
        registeredCheckBox.setName("registeredCheckBox");

        counterCheckBox.setText(resourceMap.getString("counterCheckBox.text"));
        counterCheckBox.setToolTipText(resourceMap.getString("counterCheckBox.toolTipText"));
        counterCheckBox.setName("counterCheckBox");

        okButton.setText(resourceMap.getString("okButton.text"));
        okButton.setName("okButton");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setText(resourceMap.getString("cancelButton.text"));
        cancelButton.setName("cancelButton");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        // Enter in any field acts as OK, which also commits a date typed into the spinner.
        getRootPane().setDefaultButton(okButton);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Two columns: labels on the left, inputs on the right. Wide fields grow with the window,
        // while short ones such as age, bib, state, zipcode and offset keep fixed widths. The four
        // check boxes share one row, and the buttons sit right-aligned at the bottom.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(lastNameLabel)
                            .addComponent(firstNameLabel)
                            .addComponent(sexLabel)
                            .addComponent(birthdayLabel)
                            .addComponent(ageLabel)
                            .addComponent(bibNumberLabel)
                            .addComponent(eventLabel)
                            .addComponent(teamLabel)
                            .addComponent(shirtSizeLabel)
                            .addComponent(emailLabel)
                            .addComponent(add1Label)
                            .addComponent(add2Label)
                            .addComponent(cityLabel)
                            .addComponent(stateLabel)
                            .addComponent(zipcodeLabel)
                            .addComponent(phoneLabel)
                            .addComponent(startTimeOffsetLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(lastNameText, GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
                            .addComponent(firstNameText, GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
                            .addComponent(sexComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(birthdaySpinner, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                            .addComponent(ageText, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                            .addComponent(bibNumberText, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                            .addComponent(eventComboBox, 0, 240, Short.MAX_VALUE)
                            .addComponent(teamComboBox, 0, 240, Short.MAX_VALUE)
                            .addComponent(shirtSizeComboBox, 0, 240, Short.MAX_VALUE)
                            .addComponent(emailText, GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
                            .addComponent(add1Text, GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
                            .addComponent(add2Text, GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
                            .addComponent(cityText, GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
                            .addComponent(stateText, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                            .addComponent(zipcodeText, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                            .addComponent(phoneText, GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
                            .addComponent(startTimeOffsetText, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(waiverCheckBox)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(paidCheckBox)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(registeredCheckBox)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(counterCheckBox))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(okButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton)))
                .addContainerGap())
        );

        // OK and Cancel both take the wider of their two widths, so they line up as a pair.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {cancelButton, okButton});

        // One baseline-aligned row per label and input, in the same order as the horizontal
        // column, with wider gaps before the check boxes and before the buttons.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lastNameLabel)
                    .addComponent(lastNameText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(firstNameLabel)
                    .addComponent(firstNameText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(sexLabel)
                    .addComponent(sexComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(birthdayLabel)
                    .addComponent(birthdaySpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(ageLabel)
                    .addComponent(ageText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(bibNumberLabel)
                    .addComponent(bibNumberText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(eventLabel)
                    .addComponent(eventComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(teamLabel)
                    .addComponent(teamComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(shirtSizeLabel)
                    .addComponent(shirtSizeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(emailLabel)
                    .addComponent(emailText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(add1Label)
                    .addComponent(add1Text, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(add2Label)
                    .addComponent(add2Text, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cityLabel)
                    .addComponent(cityText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(stateLabel)
                    .addComponent(stateText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(zipcodeLabel)
                    .addComponent(zipcodeText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(phoneLabel)
                    .addComponent(phoneText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(startTimeOffsetLabel)
                    .addComponent(startTimeOffsetText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(waiverCheckBox)
                    .addComponent(paidCheckBox)
                    .addComponent(registeredCheckBox)
                    .addComponent(counterCheckBox))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(okButton)
                    .addComponent(cancelButton))
                .addContainerGap())
        );
        pack();
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // A typed date that does not parse leaves the last valid one in place.
        try {
            // Text typed into the spinner's editor is not in the model until committed, so without
            // this GetAge would return the date shown before the typing.
            birthdaySpinner.commitEdit();
        } catch (ParseException ex) {
        }
        // Set before hiding, so code that reacts to the window going hidden already sees true.
        complete = true;
        setVisible(false);
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Typed values stay in the fields, but with the flag false the caller does not read them.
        complete = false;
        setVisible(false);
    }

    private javax.swing.JLabel add1Label;
    private javax.swing.JTextField add1Text;
    private javax.swing.JLabel add2Label;
    private javax.swing.JTextField add2Text;
    private javax.swing.JLabel ageLabel;
    /**
     * Shown only by editions that hide the birthday; its text reaches the caller unparsed through
     * GetAgeText.
     */
    private javax.swing.JTextField ageText;
    private javax.swing.JLabel bibNumberLabel;
    private javax.swing.JTextField bibNumberText;
    private javax.swing.JLabel birthdayLabel;
    private javax.swing.JSpinner birthdaySpinner;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel cityLabel;
    private javax.swing.JTextField cityText;
    private javax.swing.JCheckBox counterCheckBox;
    private javax.swing.JLabel emailLabel;
    private javax.swing.JTextField emailText;
    private javax.swing.JComboBox eventComboBox;
    private javax.swing.JLabel eventLabel;
    private javax.swing.JLabel firstNameLabel;
    private javax.swing.JTextField firstNameText;
    private javax.swing.JLabel lastNameLabel;
    private javax.swing.JTextField lastNameText;
    private javax.swing.JButton okButton;
    private javax.swing.JCheckBox paidCheckBox;
    private javax.swing.JLabel phoneLabel;
    private javax.swing.JTextField phoneText;
    private javax.swing.JCheckBox registeredCheckBox;
    private javax.swing.JComboBox sexComboBox;
    private javax.swing.JLabel sexLabel;
    private javax.swing.JComboBox shirtSizeComboBox;
    private javax.swing.JLabel shirtSizeLabel;
    private javax.swing.JLabel startTimeOffsetLabel;
    private javax.swing.JTextField startTimeOffsetText;
    private javax.swing.JLabel stateLabel;
    private javax.swing.JTextField stateText;
    private javax.swing.JCheckBox waiverCheckBox;
    private javax.swing.JLabel teamLabel;
    private javax.swing.JComboBox teamComboBox;
    private javax.swing.JLabel zipcodeLabel;
    private javax.swing.JTextField zipcodeText;
}
