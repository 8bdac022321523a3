/*
 * Holds one race's descriptive settings in the dialog's own components and its scoring numbers in
 * plain fields, one of them static. Reinitialize runs from the constructor and again for each new
 * or loaded race, clearing the texts, lists and scoring values together. The Set methods fill the
 * components from a loaded race, and the Get methods read them back. The three list editors change
 * the lists directly while the dialog is open. The dialog is modal with no owner, so showing it
 * blocks the caller until it is hidden.
 */
package torlalor;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import torlalor.scoring.TeamScorer;

/**
 * The race's settings and the Edit > Race Settings dialog that edits them. Name, director, date
 * and the three lists live in the dialog's fields, so what is typed is what the getters return;
 * the view pushes the values on when the dialog hides. The lists keep their order and blank
 * entries: the ~OFFSETS~ line matches race types by position. The date field takes only a real
 * MM/dd/yyyy date, as the new-race wizard's does, and falls back to the last valid date. Scoring
 * settings (significant counters, max counters, hosted by) are edited in TeamScoringSettingsDialog.
 */
public class RaceSettings extends javax.swing.JDialog {

    /** Counters that score per team; static, so the scoring code reads it without a view. */
    private static int significant = TeamScorer.DEFAULT_SCORERS;

    /**
     * Instance scoring values, reset together with significant by ResetScoringSettings and
     * otherwise changed only through their setters.
     */
    private int maxCounters = TeamScorer.DEFAULT_MAX_COUNTERS;
    /**
     * Starts empty rather than null, so GetHostedBy returns null only if SetHostedBy was given
     * null.
     */
    private String hostedBy = "";

    /**
     * Each model backs one list shown in the dialog. The getters copy it, and SetList refills it
     * in place, so the list component keeps the same model.
     */
    private final DefaultListModel shirtSizesModel = new DefaultListModel();
    private final DefaultListModel raceTypesModel = new DefaultListModel();
    private final DefaultListModel teamNamesModel = new DefaultListModel();

    /** Creates new form RaceSettings */
    public RaceSettings() {
        // The cast picks the JDialog(Frame, boolean) constructor, which a bare null would leave
        // ambiguous; true makes the dialog modal.
        super((java.awt.Frame) null, true);
        // The components must exist before Reinitialize writes into them.
        initComponents();
        Reinitialize();
        setLocationRelativeTo(null);
    }

    /**
     * Static, so the value is shared by every RaceSettings and outlives any one instance; only
     * ResetScoringSettings and setSignificant change it.
     */
    public static int getSignificant() {
        return significant;
    }

    /**
     * No range check; whatever is given is what the scoring code reads.
     */
    public static void setSignificant(int scorers) {
        significant = scorers;
    }

    public String GetRaceName() {
        return raceNameText.getText();
    }

    public String GetRaceDirectorName() {
        return raceDirectorText.getText();
    }

    /** The race date as MM/dd/yyyy; typed text that is not such a date gives the last valid date. */
    public String GetRaceDate() {
        // A new format each call, since SimpleDateFormat keeps parse state and is not safe to
        // share.
        DateFormat format = DateFormat();
        try {
            // Parsing and then formatting normalizes the text, so "3/5/2025" comes back as
            // "03/05/2025". parse reads from the start and ignores any trailing text.
            return format.format(format.parse(dateText.getText()));
        } catch (ParseException e) {
            // getValue is the field's last committed Date, set by Reinitialize, SetDate or a valid
            // edit, so a typed "13/45/2025" gives that date instead.
            return format.format(dateText.getValue());
        }
    }

    public String GetHostedBy() {
        return hostedBy;
    }

    public int GetMaxCounters() {
        return maxCounters;
    }

    public Object[] GetShirtSizes() {
        // toArray copies, so callers can change the array without touching the list; order and
        // blank entries are kept.
        return shirtSizesModel.toArray();
    }

    public Object[] GetRaceTypes() {
        return raceTypesModel.toArray();
    }

    public Object[] GetTeamNames() {
        return teamNamesModel.toArray();
    }

    public void SetRaceName(String name) {
        raceNameText.setText(name);
    }

    public void SetRaceDirectorName(String name) {
        raceDirectorText.setText(name);
    }

    /** A date that is not MM/dd/yyyy leaves the last valid date. */
    public void SetDate(String date) {
        try {
            // setValue also redraws the text in MM/dd/yyyy form. A date the strict parse refuses
            // throws, and the empty catch keeps the previous value.
            dateText.setValue(DateFormat().parse(date));
        } catch (ParseException e) {
        }
    }

    public void SetHostedBy(String hostedBy) {
        this.hostedBy = hostedBy;
    }

    public void SetMaxCounters(int maxCounters) {
        this.maxCounters = maxCounters;
    }

    public void SetShirtSizes(String[] sizes) {
        SetList(shirtSizesModel, sizes);
    }

    public void SetRaceTypes(String[] types) {
        SetList(raceTypesModel, types);
    }

    public void SetTeamNames(String[] teams) {
        SetList(teamNamesModel, teams);
    }

    /** Appends the type unless it is already listed; true only when it was added. */
    public boolean AddRaceType(String type) {
        // contains uses equals, so the check is exact and case-sensitive: "5K" and "5k" are both
        // kept.
        if (raceTypesModel.contains(type)) {
            return false;
        }
        raceTypesModel.addElement(type);
        return true;
    }

    /** Appends the team unless it is already listed. */
    public void AddTeam(String team) {
        // Same exact match as AddRaceType; a duplicate is dropped without telling the caller.
        if (!teamNamesModel.contains(team)) {
            teamNamesModel.addElement(team);
        }
    }

    /** Clears the settings for a new or loaded race: empty texts and lists, today's date. */
    public void Reinitialize() {
        // Also runs from the constructor, so every new dialog starts in this state.
        raceNameText.setText("");
        raceDirectorText.setText("");
        // Becomes the committed value that a bad typed date falls back to; the format drops its
        // time of day.
        dateText.setValue(new Date());
        shirtSizesModel.clear();
        raceTypesModel.clear();
        teamNamesModel.clear();
        // Also resets the static significant value, so every RaceSettings sees the default once
        // any one of them is reinitialized.
        ResetScoringSettings();
    }

    public void ResetScoringSettings() {
        significant = TeamScorer.DEFAULT_SCORERS;
        maxCounters = TeamScorer.DEFAULT_MAX_COUNTERS;
        hostedBy = "";
    }

    /** An edition without shirt sizes doesn't show the shirt size list. */
    public void SetEdition(Edition edition) {
        // The edition decides through the shirt size column: when it hides that column, the label,
        // list, text field and both buttons are hidden together.
        boolean shirts = !edition.hides(TorlaLorView.ColumnIndex.SHIRT_SIZE);
        shirtSizesLabel.setVisible(shirts);
        shirtSizesScrollPane.setVisible(shirts);
        shirtSizeText.setVisible(shirts);
        addShirtSizeButton.setVisible(shirts);
        deleteShirtSizeButton.setVisible(shirts);
        // Repacks so the dialog fits the visible editors; GroupLayout by default leaves no space
        // for invisible components.
        pack();
    }

    /**
     * Month/day/year, not lenient, so "13/45/2025" is refused rather than rolled over. The
     * new-race wizard's date field uses it too, since its text comes here through SetDate.
     */
    public static DateFormat DateFormat() {
        // A fresh instance each call, because the date field keeps one as its formatter while
        // others parse with their own.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
        // Strict parsing also refuses dates such as 02/30/2025.
        format.setLenient(false);
        return format;
    }

    private void SetList(DefaultListModel model, String[] items) {
        // Replaces rather than appends, keeping the given order, duplicates and blank entries; a
        // null array throws NullPointerException in the loop.
        model.clear();
        for (String item : items) {
            model.addElement(item);
        }
    }

    /** This method is called from within the constructor to initialize the form. */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        raceNameLabel = new JLabel();
        raceNameText = new JTextField();
        raceDirectorLabel = new JLabel();
        raceDirectorText = new JTextField();
        dateLabel = new JLabel();
        // The formatter built on the strict format decides which typed text can be committed;
        // refused text is what GetRaceDate falls back from.
        dateText = new JFormattedTextField(DateFormat());
        shirtSizesLabel = new JLabel();
        shirtSizesScrollPane = new JScrollPane();
        shirtSizesList = new JList();
        shirtSizeText = new JTextField();
        addShirtSizeButton = new JButton();
        deleteShirtSizeButton = new JButton();
        raceTypesLabel = new JLabel();
        raceTypesScrollPane = new JScrollPane();
        raceTypesList = new JList();
        raceTypeText = new JTextField();
        addRaceTypeButton = new JButton();
        deleteRaceTypeButton = new JButton();
        teamNamesLabel = new JLabel();
        teamNamesScrollPane = new JScrollPane();
        teamNamesList = new JList();
        teamNameText = new JTextField();
        addTeamNameButton = new JButton();
        deleteTeamNameButton = new JButton();
        okButton = new JButton();

        // Local, since only initComponents and InitListEditor read it.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(torlalor.TorlaLorApp.class).getContext().getResourceMap(RaceSettings.class);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        setName("Form"); // NOI18N

        raceNameLabel.setText(resourceMap.getString("raceNameLabel.text")); // NOI18N
        raceNameLabel.setName("raceNameLabel"); // NOI18N
        raceNameText.setName("raceNameText"); // NOI18N

        raceDirectorLabel.setText(resourceMap.getString("raceDirectorLabel.text")); // NOI18N
        raceDirectorLabel.setName("raceDirectorLabel"); // NOI18N
        raceDirectorText.setName("raceDirectorText"); // NOI18N

        dateLabel.setText(resourceMap.getString("dateLabel.text")); // NOI18N
        dateLabel.setName("dateLabel"); // NOI18N
        dateText.setName("dateText"); // NOI18N

        // Each editor is wired to its own model, so its Add and Delete change that list only.
        InitListEditor(resourceMap, "shirtSizes", "ShirtSize", shirtSizesLabel, shirtSizesScrollPane, shirtSizesList, shirtSizesModel, shirtSizeText, addShirtSizeButton, deleteShirtSizeButton);
        InitListEditor(resourceMap, "raceTypes", "RaceType", raceTypesLabel, raceTypesScrollPane, raceTypesList, raceTypesModel, raceTypeText, addRaceTypeButton, deleteRaceTypeButton);
        InitListEditor(resourceMap, "teamNames", "TeamName", teamNamesLabel, teamNamesScrollPane, teamNamesList, teamNamesModel, teamNameText, addTeamNameButton, deleteTeamNameButton);

        okButton.setText(resourceMap.getString("okButton.text")); // NOI18N
        okButton.setName("okButton"); // NOI18N
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Name, director and date sit in two columns at the top. Race types, team names and shirt
        // sizes sit side by side below, each with its text field, Add and Delete. OK is
        // right-aligned at the bottom.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(raceNameLabel)
                            .addComponent(raceDirectorLabel)
                            .addComponent(dateLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(raceNameText, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                            .addComponent(raceDirectorText, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                            .addComponent(dateText, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(raceTypesLabel)
                            .addComponent(raceTypesScrollPane, GroupLayout.DEFAULT_SIZE, 160, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(raceTypeText, GroupLayout.DEFAULT_SIZE, 90, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(addRaceTypeButton))
                            .addComponent(deleteRaceTypeButton))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(teamNamesLabel)
                            .addComponent(teamNamesScrollPane, GroupLayout.DEFAULT_SIZE, 160, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(teamNameText, GroupLayout.DEFAULT_SIZE, 90, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(addTeamNameButton))
                            .addComponent(deleteTeamNameButton))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(shirtSizesLabel)
                            .addComponent(shirtSizesScrollPane, GroupLayout.DEFAULT_SIZE, 160, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(shirtSizeText, GroupLayout.DEFAULT_SIZE, 90, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(addShirtSizeButton))
                            .addComponent(deleteShirtSizeButton)))
                    .addComponent(okButton, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(raceNameLabel)
                    .addComponent(raceNameText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(raceDirectorLabel)
                    .addComponent(raceDirectorText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(dateLabel)
                    .addComponent(dateText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(raceTypesLabel)
                    .addComponent(teamNamesLabel)
                    .addComponent(shirtSizesLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(raceTypesScrollPane, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
                    .addComponent(teamNamesScrollPane, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
                    .addComponent(shirtSizesScrollPane, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(raceTypeText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(addRaceTypeButton)
                    .addComponent(teamNameText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(addTeamNameButton)
                    .addComponent(shirtSizeText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(addShirtSizeButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(deleteRaceTypeButton)
                    .addComponent(deleteTeamNameButton)
                    .addComponent(deleteShirtSizeButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(okButton)
                .addContainerGap())
        );

        // Sizes the dialog to the layout; SetEdition packs again after showing or hiding the shirt
        // size editor.
        pack();
    }

    /**
     * Sets up one list editor: the labelled list of model, the text field and Add and Delete.
     * Components are named after the list ("raceTypes" gives raceTypesLabel, raceTypesScrollPane,
     * raceTypesList) and after one item ("RaceType" gives raceTypeText, addRaceTypeButton,
     * deleteRaceTypeButton).
     */
    private void InitListEditor(org.jdesktop.application.ResourceMap resourceMap, String listName, String itemName, JLabel label,
            JScrollPane scrollPane, final JList list, final DefaultListModel model, final JTextField text, JButton addButton, JButton deleteButton) {
        label.setText(resourceMap.getString(listName + "Label.text")); // NOI18N
        label.setName(listName + "Label"); // NOI18N
        scrollPane.setName(listName + "ScrollPane"); // NOI18N
        // The list shows the same model the getters read, so Add and Delete changes reach them
        // without copying.
        list.setModel(model);
        // Single selection, so Delete removes exactly one selected item.
        list.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        list.setName(listName + "List"); // NOI18N
        scrollPane.setViewportView(list);
        text.setName(Character.toLowerCase(itemName.charAt(0)) + itemName.substring(1) + "Text"); // NOI18N
        addButton.setText(resourceMap.getString("addButton.text")); // NOI18N
        addButton.setName("add" + itemName + "Button"); // NOI18N
        // The listeners reach text, list and model through the final parameters, so each editor
        // acts on its own.
        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                AddItem(text, model);
            }
        });
        deleteButton.setText(resourceMap.getString("deleteButton.text")); // NOI18N
        deleteButton.setName("delete" + itemName + "Button"); // NOI18N
        deleteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                DeleteItem(list, model);
            }
        });
    }

    /** Empty text is not added. */
    private void AddItem(JTextField text, DefaultListModel model) {
        // Only the empty string is refused. Unlike AddRaceType and AddTeam, the text is added
        // untrimmed and duplicates are allowed.
        if (!text.getText().isEmpty()) {
            model.addElement(text.getText());
            text.setText("");
        }
        // Focus goes back to the field either way so several items can be typed in a row.
        text.requestFocusInWindow();
    }

    /** Removes the selected item; nothing without a selection. */
    private void DeleteItem(JList list, DefaultListModel model) {
        // getSelectedIndex is -1 when nothing is selected.
        if (list.getSelectedIndex() >= 0) {
            model.remove(list.getSelectedIndex());
        }
    }

    /** Hides the dialog; the view's listener then pushes the values on. */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Hiding ends the modal wait in the code that showed the dialog; the values stay in the
        // components for the getters.
        setVisible(false);
    }

    // Variables declaration
    private JButton addRaceTypeButton;
    private JButton addShirtSizeButton;
    private JButton addTeamNameButton;
    private JLabel dateLabel;
    private JFormattedTextField dateText;
    private JButton deleteRaceTypeButton;
    private JButton deleteShirtSizeButton;
    private JButton deleteTeamNameButton;
    private JButton okButton;
    private JLabel raceDirectorLabel;
    private JTextField raceDirectorText;
    private JLabel raceNameLabel;
    private JTextField raceNameText;
    private JTextField raceTypeText;
    private JLabel raceTypesLabel;
    private JList raceTypesList;
    private JScrollPane raceTypesScrollPane;
    private JTextField shirtSizeText;
    private JLabel shirtSizesLabel;
    private JList shirtSizesList;
    private JScrollPane shirtSizesScrollPane;
    private JTextField teamNameText;
    private JLabel teamNamesLabel;
    private JList teamNamesList;
    private JScrollPane teamNamesScrollPane;
    // End of variables declaration
}
