/*
 * Runs a race stopwatch window that records one timing row per take-time press into a results
 * table model, with the bib typed beforehand, and copies each bib's final time, place and adjusted
 * time into the all-runners model shared with the main panel. A java.util.Timer task pushes the
 * stopwatch reading every 5 ms, through the Swing event thread, to the clock label, the
 * start-offset frame and the standalone clock. RebuildIndexes(0) is the central refresh: it
 * renumbers rows, treats the last row of each bib as its finish and earlier rows as splits, and
 * clears runners whose time came from a row that no longer exists. takeTime with a bib, insert,
 * delete and updates of the time or bib columns all call it. _scoreHash and timedBibs carry state
 * across rebuilds, and _timetable must exist before initComponents binds it to the JTable.
 */
package torlalor;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Owns the stopwatch, the timing model and the refresh timer, while the all-runners model and the
 * start-offset frame belong to the main panel and are only read and written here.
 */
public class RaceClock extends JFrame {

    StopWatchThread myStopWatch;
    Timer tTimer;
    /**
     * Shared with the main panel. Runners are found by comparing the BIB_NUMBER column as text,
     * and only the first match is ever updated.
     */
    UndoableTableModel _allRunners;
    /**
     * Timing rows use fixed column positions: 0 sequence, 1 clock time, 2 bib, 3 "Last, First", 4
     * sex, 5 age, 6 event, 7 adjusted time, 8 earlier split times or the word SPLIT, 9 team.
     */
    ResultsTableModel _timetable;
    TorlaLorView _mainPanel;
    manualClockResetGUI _resetGUI;
    StandaloneClock _clock;
    /**
     * Count of timing rows with an empty bib. RebuildIndexes(0) recounts it from scratch, while
     * takeTime increments it directly when a time is taken with no bib.
     */
    int bibsNeeded = 0;
    /**
     * Maps a bib to how many times PopulateRunnerScore has run for it, as an Integer.
     * PostDeleteRefreshTable decrements it and the clear action empties it.
     */
    Hashtable _scoreHash;
    String clickSoundPath = "torlalor/resources/FNGRSNAP.wav";
    URL soundUrl;

    public RaceClock(TorlaLorView mainPanel) {       
        this._mainPanel = mainPanel;
        // Created before initComponents because the JTable is bound to this model there.
        _timetable = new ResultsTableModel();
        initComponents();
        bibsNeeded = 0;
        setLocationRelativeTo(null);
        _scoreHash = new Hashtable();
        myStopWatch = new StopWatchThread();
        _resetGUI = new manualClockResetGUI(myStopWatch);
        tTimer = new Timer();
        // First run after 60 ms, then every 5 ms on the Timer's own thread. UpdateTask hands each
        // refresh on to the event thread.
        tTimer.schedule(new UpdateTask(), 60, 5);
        _clock = new StandaloneClock();
        // Replaces the title that initComponents set from the resource map.
        this.setTitle("Race Timer");
        this.setIconImage(Toolkit.getDefaultToolkit().
                createImage(ClassLoader.getSystemResource("torlalor/resources/plus.png")));
        // Fetched before the listener below can trigger a rebuild, since RebuildIndexes and
        // PopulateRunnerScore write into this model.
        this._allRunners = _mainPanel.GetAllRunnersTableModel();
        _timetable.addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent evt) {
                // Only UPDATE events on the clock-time or bib column trigger a rebuild. Writes
                // that RebuildIndexes makes to the sequence and runner-detail columns do not match
                // this filter.
                if (evt.getType() == TableModelEvent.UPDATE && 
                        (evt.getColumn() == 2 || evt.getColumn() == 1)) {
                    RebuildIndexes(0);
                    _mainPanel.RefreshFinishOrders();
                }
            }
        });
        loadClickSound();
        // Runs last, so the window opens with only play enabled and the label at zero.
        Initialize();
    }

    public void loadClickSound(){ 
        // Resolved through the class loader, so the path is relative to the classpath root and has
        // no leading slash.
        soundUrl = getClass().getClassLoader().getResource(clickSoundPath);
    } 
 
    /**
     * A new Clip is opened for every press and closed, with its stream, once it has played. Audio
     * errors are only printed. soundUrl is null when the resource is not on the classpath.
     */
    public void playClickSound(){
        try {
            final AudioInputStream audioIn = AudioSystem.getAudioInputStream(soundUrl);
            final Clip clip = AudioSystem.getClip();
            // Closing on STOP frees the line and the stream after each snap, since every press
            // opens a fresh Clip.
            clip.addLineListener(new LineListener() {
                public void update(LineEvent event) {
                    if (event.getType() == LineEvent.Type.STOP) {
                        clip.close();
                        try { audioIn.close(); } catch (IOException ex) { }
                    }
                }
            });
            // The listener is registered before open and start, so the STOP at the end of playback
            // cannot be missed.
            clip.open(audioIn);
            clip.start();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (LineUnavailableException ex) {
            ex.printStackTrace();
        } catch (UnsupportedAudioFileException ex) {
            ex.printStackTrace();
        }
    }

    public ResultsTableModel GetTimeTable() {
        return this._timetable;
    }

    /**
     * Called after the row is already removed, with bib read from that row beforehand. A bib with
     * no _scoreHash entry yields "null", which fails to parse; the method then prints the message,
     * rebuilds and returns without clearing the runner. An empty bib skips both the decrement and
     * the clearing.
     */
    private void PostDeleteRefreshTable(int row, String bib) {
        if (bib != null && !bib.isEmpty()) {
            try {
                _scoreHash.put(bib, Integer.valueOf(String.valueOf(_scoreHash.get(bib))) - 1);
            } catch (NumberFormatException nfe) {
                System.out.println(nfe.getMessage());
                RebuildIndexes(0);
                return;
            }
        }
        // Clear the times recorded for the runner whose entry was deleted
        if ((bib != null && !bib.isEmpty())) {
            // Matches the first runner whose bib text equals bib exactly, without trimming. If
            // another row for the same bib remains, the rebuild below writes its time, adjusted
            // time and place back.
            for (int r = 0; r < _allRunners.getRowCount(); r++) {
                if (String.valueOf(_allRunners.getValueAt(r, TorlaLorView.ColumnIndex.BIB_NUMBER.ordinal())).equals(bib)) {
                    _allRunners.setValueAt("", r, TorlaLorView.ColumnIndex.RACE_TIME.ordinal());
                    _allRunners.setValueAt("", r, TorlaLorView.ColumnIndex.ADJUSTED_RACE_TIME.ordinal());
                    _allRunners.setValueAt("", r, TorlaLorView.ColumnIndex.PLACE.ordinal());
                    break;
                }
            }
        }
        RebuildIndexes(0);
    }
    
    // The key is the bib number, the value is the most recent assigned time
    private final Map<String, String> timedBibs = new HashMap<String, String>();

    /**
     * Renumbers rows from rowStart and reapplies runner data. A GetSplitIndex of 0 means the row
     * is the last one carrying its bib, so PopulateRunnerScore copies its time to the runner;
     * earlier rows with a bib are marked SPLIT in column 8. Only rowStart 0 resets bibsNeeded and
     * timedBibs and runs clearMovedTimes.
     */
    public void RebuildIndexes(int rowStart) {
        HashMap oldMap = null;
        if (rowStart == 0) {
            // reset
            bibsNeeded = 0;
            // The copy is taken before clearing, because PopulateRunnerScore refills timedBibs
            // during the loop, and clearMovedTimes compares the old set against the new one.
            oldMap = new HashMap(timedBibs);
            timedBibs.clear();
        }
        for (int i = rowStart; i < _timetable.getRowCount(); i++) {
            // Counts rows still waiting for a bib, such as times taken before one was typed.
            if (_timetable.getValueAt(i, 2).toString().isEmpty()) {
                bibsNeeded++;
            }
            // Set the sequence number for each row
            _timetable.setValueAt(String.valueOf(i + 1), i, 0);
            // With bibs 12, 7, 12 in rows 0 to 2, row 0 gets index 2 and is marked SPLIT. Rows 1
            // and 2 are final for bibs 7 and 12 and are populated with places 2 and 3.
            if (GetSplitIndex(i) == 0) {
                PopulateRunnerScore(i);
            } else {
                // Empty-bib rows share the bib "" in GetSplitIndex, so all but the last land here
                // unmarked. The last one goes to PopulateRunnerScore under the bib "".
                if (!_timetable.getValueAt(i, 2).toString().isEmpty()) {
                    _timetable.setValueAt("SPLIT", i, 8);
                }
            }
        }
        if (oldMap != null) {
            clearMovedTimes(oldMap);
        }

        // ReloadTabs and ValidateScoreTable run on every call, whatever rowStart is.
        _mainPanel.ReloadTabs();
        ValidateScoreTable();
    }

    /**
     * Remove all times associated to a runner whose bib number no longer
     *  appears in the time table.
     *
     * @param oldMap previous map to find bibs numbers removed compared to the current map
     */
    private void clearMovedTimes(Map<String, String> oldMap) {
        for (Map.Entry<String, String> entry : oldMap.entrySet()) {
            // if this is in the new map, then skip to the next bib number
            if (timedBibs.containsKey(entry.getKey())) {
                continue;
            }
            for (int i = 0; i < _allRunners.getRowCount(); i++) {
                // Compared after trimming, matching the trimmed keys PopulateRunnerScore stores.
                if (String.valueOf(_allRunners.getValueAt(i, TorlaLorView.ColumnIndex.BIB_NUMBER.ordinal())).trim().equals(entry.getKey())) {
                    // only remove the runner's times if they are still the ones assigned from this table
                    if (entry.getValue().equals(String.valueOf(_allRunners.getValueAt(
                            i, TorlaLorView.ColumnIndex.RACE_TIME.ordinal())))) {
                        _allRunners.setValueAt("", i, TorlaLorView.ColumnIndex.RACE_TIME.ordinal());
                        _allRunners.setValueAt("", i, TorlaLorView.ColumnIndex.ADJUSTED_RACE_TIME.ordinal());
                        _allRunners.setValueAt("", i, TorlaLorView.ColumnIndex.PLACE.ordinal());
                        // Splits are cleared here too, which PostDeleteRefreshTable does not do.
                        _allRunners.setValueAt("", i, TorlaLorView.ColumnIndex.SPLITS.ordinal());
                    }

                    // Stops at the first runner with this bib, whether or not its time matched.
                    break;
                }
            }
        }

    }

    /**
     * Returns 0 when rowOfInterest is the last row with its bib, otherwise its 1-based occurrence
     * number plus one; bibs compare as text, ignoring case. For bibs 5, 5, 5 in rows 0 to 2: row 0
     * has splitCount 1 and rowCount 3, giving 2; row 1 gives 3; row 2 has splitCount 3 equal to
     * rowCount, giving 0.
     */
    public int GetSplitIndex(int rowOfInterest) {
        int rowCount = 0;
        int splitCount = -1;
        String bibNumber = String.valueOf(_timetable.getValueAt(rowOfInterest, 2));

        for (int r = 0; r < _timetable.getRowCount(); r++) {
            if (String.valueOf(_timetable.getValueAt(r, 2)).equalsIgnoreCase(bibNumber)) {
                rowCount++;
            }
            // Taken after the row itself is counted, so splitCount is the row's own 1-based
            // occurrence.
            if (r == rowOfInterest) {
                splitCount = rowCount;
            }
        }
        return ((splitCount < rowCount) ? splitCount + 1 : 0);
    }

    /**
     * Copies a final row's time to its runner and the runner's details back into the row. The
     * place is the row's sequence number, so it counts every earlier row, splits and bib-less rows
     * included. The _scoreHash count rises even when no runner matches; such a row keeps only its
     * sequence, time and bib.
     */
    public void PopulateRunnerScore(int row) {
        String splitTime = "";
        // Column 0 must already hold a number, which RebuildIndexes sets just before the call. A
        // non-numeric value throws NumberFormatException out of this method.
        int place = Integer.valueOf(String.valueOf(_timetable.getValueAt(row, 0)));
        String time = String.valueOf(_timetable.getValueAt(row, 1));
        String bibNumber = String.valueOf(_timetable.getValueAt(row, 2));
        Object scoreCount;
        scoreCount = _scoreHash.get(bibNumber);
        if (scoreCount != null) {
            int cnt = Integer.valueOf(String.valueOf(scoreCount));
            cnt++;
            _scoreHash.put(bibNumber, cnt);
        } else {
            _scoreHash.put(bibNumber, new Integer(1));
        }
        String splits = "";

        // Collects column 7 of earlier rows with the same bib, each followed by three spaces.
        // Split rows are not repopulated by RebuildIndexes, so their column 7 keeps the adjusted
        // time written when each was still the bib's latest row.
        for (int r = 0; r < row; r++) {
            if (String.valueOf(_timetable.getValueAt(r, 2)).equalsIgnoreCase(bibNumber)) {
                splits += String.valueOf(_timetable.getValueAt(r, 7)) + "   ";
            }
        }
        for (int x = 0; x < this._allRunners.getRowCount(); x++) {
            // The runner lookup trims both sides and is case-sensitive, unlike the
            // case-insensitive split matching above, and only the first match is used.
            if (String.valueOf(_allRunners.getValueAt(x, TorlaLorView.ColumnIndex.BIB_NUMBER.ordinal())).trim().equals(bibNumber.trim())) {
                _allRunners.setValueAt(time, x, TorlaLorView.ColumnIndex.RACE_TIME.ordinal());
                // Records the raw clock time, not the adjusted one, because clearMovedTimes
                // compares it with the runner's RACE_TIME.
                timedBibs.put(bibNumber.trim(), time);
                _allRunners.setValueAt(_mainPanel.GetPlaceString(place), x, TorlaLorView.ColumnIndex.PLACE.ordinal());
                _timetable.setValueAt(_allRunners.getValueAt(x, TorlaLorView.ColumnIndex.LASTNAME.ordinal()) + ", " +
                        _allRunners.getValueAt(x, TorlaLorView.ColumnIndex.FIRSTNAME.ordinal()), row, 3);
                _timetable.setValueAt(String.valueOf(_allRunners.getValueAt(x, TorlaLorView.ColumnIndex.SEX.ordinal())), row, TIMETABLE_SEX_COL);
                _timetable.setValueAt(String.valueOf(_allRunners.getValueAt(x, TorlaLorView.ColumnIndex.AGE.ordinal())), row, TIMETABLE_AGE_COL);
                _timetable.setValueAt(String.valueOf(_allRunners.getValueAt(x, TorlaLorView.ColumnIndex.EVENT.ordinal())), row, 6);
                // The adjusted time depends on the runner's event and personal start offset, as
                // resolved by the start-time offsets frame.
                splitTime = this.GetAdjustedTime(time, 
                        String.valueOf(this._allRunners.getValueAt(x, TorlaLorView.ColumnIndex.EVENT.ordinal())), 
                        String.valueOf(this._allRunners.getValueAt(x, TorlaLorView.ColumnIndex.PARTICIPANT_START_TIME_OFFSET.ordinal())));
                _timetable.setValueAt( splitTime, row, 7);
                // Column 8 of a final row holds the split list, while earlier rows of the same bib
                // hold SPLIT.
                _timetable.setValueAt(splits, row, 8);
                _timetable.setValueAt(_allRunners.getValueAt(x, TorlaLorView.ColumnIndex.TEAM.ordinal()), row, 9);
                _allRunners.setValueAt(splitTime, x, TorlaLorView.ColumnIndex.ADJUSTED_RACE_TIME.ordinal());
                _allRunners.setValueAt(splits, x, TorlaLorView.ColumnIndex.SPLITS.ordinal());
                break;
            }
        }
    }

    /**
     * Unlike UpdateTask, this does not check startTimeOffsetsFrame for null, so that frame must
     * exist before any row is populated.
     */
    public String GetAdjustedTime(String time, String event, String startTimeOffset) {
        return this._mainPanel.startTimeOffsetsFrame.GetAdjustedTime(time, event, startTimeOffset);
    }

    public void Initialize() {
        myStopWatch.run();
        // Idle state: only play is enabled, so no time can be taken before the clock starts.
        playButton.setEnabled(true);
        stopButton.setEnabled(false);
        pauseButton.setEnabled(false);
        takeTimeButton.setEnabled(false);
        timeLabel.setText("00:00:00.000");
    }

    /**
     * Runs on the java.util.Timer thread and hands the label updates to the Swing event thread.
     */
    class UpdateTask extends TimerTask {

        public void run() {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    timeLabel.setText(myStopWatch.getTime());
                    // The offsets frame belongs to the main panel and may not exist yet, so it is
                    // checked on every tick.
                    if (_mainPanel.startTimeOffsetsFrame != null) {
                        _mainPanel.startTimeOffsetsFrame.SetRaceTime(myStopWatch.getTime());
                    }
                    if (_clock != null) {
                        _clock.UpdateTime(myStopWatch.getTime());
                    }
                }
            });
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */

    private void initComponents() {
        jPanel1 = new JPanel();
        timeLabel = new JLabel();
        split0Label = new JLabel();
        jLabel1 = new JLabel();
        nextBibLabel = new JLabel();
        jScrollPane1 = new JScrollPane();
        resultsTable = new JTable();
        deleteTimeButton = new JButton();
        takeTimeButton = new JButton();
        printTimesButton = new JButton();
        playButton = new JButton();
        viewAllResults = new JButton();
        pauseButton = new JButton();
        stopButton = new JButton();
        exportToCsvButton = new JButton();
        clearButton = new JButton();
        standaloneClockButton = new JButton();
        insertTimeButton = new JButton();
        resetTimeButton = new JButton();

        // Texts, fonts, colours and icons come from the resource bundle for RaceClock, under keys
        // built from each component's name.
        ResourceMap resourceMap = Application.getInstance(TorlaLorApp.class).getContext().getResourceMap(RaceClock.class);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        setBackground(resourceMap.getColor("Form.background")); // NOI18N
        setName("Form"); // NOI18N
        // formKeyTyped is empty, so keys typed while the frame itself has focus do nothing; bib
        // entry works only through the take-time button's listener.
        addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                formKeyTyped(evt);
            }
        });

        jPanel1.setBackground(resourceMap.getColor("jPanel1.background")); // NOI18N
        jPanel1.setName("jPanel1"); // NOI18N
        // Clicking the clock panel returns focus to the take-time button, where bib keys are read.
        jPanel1.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent me) {
                jPanel1MouseClicked(me);
            }
        });

        timeLabel.setFont(resourceMap.getFont("timeLabel.font")); // NOI18N
        timeLabel.setForeground(resourceMap.getColor("timeLabel.foreground")); // NOI18N
        timeLabel.setText(resourceMap.getString("timeLabel.text")); // NOI18N
        timeLabel.setName("timeLabel"); // NOI18N

        split0Label.setFont(resourceMap.getFont("split0Label.font")); // NOI18N
        split0Label.setForeground(resourceMap.getColor("split0Label.foreground")); // NOI18N
        split0Label.setText(resourceMap.getString("split0Label.text")); // NOI18N
        split0Label.setName("split0Label"); // NOI18N

        jLabel1.setFont(resourceMap.getFont("jLabel1.font")); // NOI18N
        jLabel1.setForeground(resourceMap.getColor("jLabel1.foreground")); // NOI18N
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        nextBibLabel.setFont(resourceMap.getFont("nextBibLabel.font")); // NOI18N
        nextBibLabel.setForeground(resourceMap.getColor("nextBibLabel.foreground")); // NOI18N
        nextBibLabel.setText(resourceMap.getString("nextBibLabel.text")); // NOI18N
        nextBibLabel.setName("nextBibLabel"); // NOI18N

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(timeLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(nextBibLabel, GroupLayout.DEFAULT_SIZE, 179, Short.MAX_VALUE)
                        .addGap(34, 34, 34)
                        .addComponent(split0Label)))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(timeLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel1)
                    .addComponent(nextBibLabel, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
                    .addComponent(split0Label))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        resultsTable.setBackground(resourceMap.getColor("resultsTable.background")); // NOI18N
        resultsTable.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        resultsTable.setFont(resourceMap.getFont("resultsTable.font")); // NOI18N
        resultsTable.setForeground(resourceMap.getColor("resultsTable.foreground")); // NOI18N
        // The model is set first, then the custom column model, then columns are rebuilt from the
        // model to fill that new column model. SetEdition later casts it back to
        // XTableColumnModel.
        resultsTable.setModel(this._timetable);
        resultsTable.setColumnModel(new XTableColumnModel());
        resultsTable.createDefaultColumnsFromModel();
        resultsTable.setToolTipText(resourceMap.getString("resultsTable.toolTipText")); // NOI18N
        resultsTable.setName("resultsTable"); // NOI18N
        resultsTable.setSelectionBackground(resourceMap.getColor("resultsTable.selectionBackground")); // NOI18N
        // Single selection means delete and insert always act on exactly one getSelectedRow.
        resultsTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(resultsTable);

        deleteTimeButton.setIcon(resourceMap.getIcon("deleteTimeButton.icon")); // NOI18N
        deleteTimeButton.setText(resourceMap.getString("deleteTimeButton.text")); // NOI18N
        deleteTimeButton.setToolTipText(resourceMap.getString("deleteTimeButton.toolTipText")); // NOI18N
        deleteTimeButton.setName("deleteTimeButton"); // NOI18N
        deleteTimeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deleteTimeButtonActionPerformed(evt);
            }
        });

        takeTimeButton.setFont(resourceMap.getFont("takeTimeButton.font")); // NOI18N
        takeTimeButton.setIcon(resourceMap.getIcon("takeTimeButton.icon")); // NOI18N
        takeTimeButton.setText(resourceMap.getString("takeTimeButton.text")); // NOI18N
        takeTimeButton.setToolTipText(resourceMap.getString("takeTimeButton.toolTipText")); // NOI18N
        takeTimeButton.setName("takeTimeButton"); // NOI18N
        takeTimeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                takeTimeButtonActionPerformed(evt);
            }
        });
        // Listens on keyPressed despite the handler's name. appendToNextBib reads the key char,
        // and the key code for F11.
        java.awt.event.KeyListener takeTimeButtonKeyListener = new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                takeTimeButtonKeyTyped(evt);
            }
        };
        takeTimeButton.addKeyListener(takeTimeButtonKeyListener);
        takeTimeButton.setFocusable(true);
        takeTimeButton.requestFocus();

        printTimesButton.setIcon(resourceMap.getIcon("printTimesButton.icon")); // NOI18N
        printTimesButton.setText(resourceMap.getString("printTimesButton.text")); // NOI18N
        printTimesButton.setToolTipText(resourceMap.getString("printTimesButton.toolTipText")); // NOI18N
        printTimesButton.setName("printTimesButton"); // NOI18N
        printTimesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                printTimesButtonActionPerformed(evt);
            }
        });

        playButton.setIcon(resourceMap.getIcon("playButton.icon")); // NOI18N
        playButton.setText(resourceMap.getString("playButton.text")); // NOI18N
        playButton.setToolTipText(resourceMap.getString("playButton.toolTipText")); // NOI18N
        playButton.setName("playButton"); // NOI18N
        playButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                playButtonActionPerformed(evt);
            }
        });

        viewAllResults.setIcon(resourceMap.getIcon("viewAllResults.icon")); // NOI18N
        viewAllResults.setText(resourceMap.getString("viewAllResults.text")); // NOI18N
        viewAllResults.setToolTipText(resourceMap.getString("viewAllResults.toolTipText")); // NOI18N
        viewAllResults.setName("viewAllResults"); // NOI18N
        viewAllResults.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                viewAllResultsActionPerformed(evt);
            }
        });

        pauseButton.setIcon(resourceMap.getIcon("pauseButton.icon")); // NOI18N
        pauseButton.setText(resourceMap.getString("pauseButton.text")); // NOI18N
        pauseButton.setToolTipText(resourceMap.getString("pauseButton.toolTipText")); // NOI18N
        pauseButton.setName("pauseButton"); // NOI18N
        pauseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                pauseButtonActionPerformed(evt);
            }
        });

        stopButton.setIcon(resourceMap.getIcon("stopButton.icon")); // NOI18N
        stopButton.setText(resourceMap.getString("stopButton.text")); // NOI18N
        stopButton.setToolTipText(resourceMap.getString("stopButton.toolTipText")); // NOI18N
        stopButton.setName("stopButton"); // NOI18N
        stopButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                stopButtonActionPerformed(evt);
            }
        });

        exportToCsvButton.setIcon(resourceMap.getIcon("exportToCsvButton.icon")); // NOI18N
        exportToCsvButton.setText(resourceMap.getString("exportToCsvButton.text")); // NOI18N
        exportToCsvButton.setToolTipText(resourceMap.getString("exportToCsvButton.toolTipText")); // NOI18N
        exportToCsvButton.setName("exportToCsvButton"); // NOI18N
        exportToCsvButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exportToCsvButtonActionPerformed(evt);
            }
        });

        clearButton.setIcon(resourceMap.getIcon("clearButton.icon")); // NOI18N
        clearButton.setText(resourceMap.getString("clearButton.text")); // NOI18N
        clearButton.setToolTipText(resourceMap.getString("clearButton.toolTipText")); // NOI18N
        clearButton.setName("clearButton"); // NOI18N
        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                clearButtonActionPerformed(evt);
            }
        });

        standaloneClockButton.setIcon(resourceMap.getIcon("standaloneClockButton.icon")); // NOI18N
        standaloneClockButton.setText(resourceMap.getString("standaloneClockButton.text")); // NOI18N
        standaloneClockButton.setName("standaloneClockButton"); // NOI18N
        standaloneClockButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                standaloneClockButtonActionPerformed(evt);
            }
        });

        insertTimeButton.setIcon(resourceMap.getIcon("insertTimeButton.icon")); // NOI18N
        insertTimeButton.setText(resourceMap.getString("insertTimeButton.text")); // NOI18N
        insertTimeButton.setToolTipText(resourceMap.getString("insertTimeButton.toolTipText")); // NOI18N
        insertTimeButton.setName("insertTimeButton"); // NOI18N
        insertTimeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                insertTimeButtonActionPerformed(evt);
            }
        });

        resetTimeButton.setIcon(resourceMap.getIcon("resetTimeButton.icon")); // NOI18N
        resetTimeButton.setText(resourceMap.getString("resetTimeButton.text")); // NOI18N
        resetTimeButton.setName("resetTimeButton"); // NOI18N
        resetTimeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                resetTimeButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 520, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(takeTimeButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(stopButton, GroupLayout.Alignment.LEADING, 0, 0, Short.MAX_VALUE)
                            .addComponent(pauseButton, GroupLayout.Alignment.LEADING, 0, 0, Short.MAX_VALUE)
                            .addComponent(playButton, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 58, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(viewAllResults)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(printTimesButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(exportToCsvButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(standaloneClockButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(resetTimeButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(insertTimeButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(deleteTimeButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 32, Short.MAX_VALUE)
                        .addComponent(clearButton)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(takeTimeButton, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(playButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(pauseButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(stopButton)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 442, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(standaloneClockButton)
                    .addComponent(printTimesButton, GroupLayout.Alignment.TRAILING)
                    .addComponent(exportToCsvButton, GroupLayout.Alignment.TRAILING)
                    .addComponent(viewAllResults, GroupLayout.Alignment.TRAILING)
                    .addComponent(insertTimeButton)
                    .addComponent(deleteTimeButton)
                    .addComponent(clearButton)
                    .addComponent(resetTimeButton)))
        );

        // pack sizes the frame from the layout's preferred sizes, and the constructor centres it
        // afterwards.
        pack();
    }

private void playButtonActionPerformed(ActionEvent evt) {
    // Enables taking times and moves focus to the take-time button, so typed bibs reach
    // nextBibLabel.
    myStopWatch.startWatch();
    playButton.setEnabled(false);
    stopButton.setEnabled(true);
    pauseButton.setEnabled(true);
    takeTimeButton.setEnabled(true);
    takeTimeButton.grabFocus();
}

private void pauseButtonActionPerformed(ActionEvent evt) {
    // Save temporary file when clock is paused
    _mainPanel.AutoSaveTemporaryFile();
    myStopWatch.pauseWatch();
    playButton.setEnabled(true);
    stopButton.setEnabled(false);
    pauseButton.setEnabled(false);
    // Taking times stays disabled while paused.
    takeTimeButton.setEnabled(false);
}

private void stopButtonActionPerformed(ActionEvent evt) {
    // Auto save before the clock may be reset
    _mainPanel.AutoSaveTemporaryFile();
    Object[] options = {"Stop Clock (End Race)", "Cancel"};
    int n = JOptionPane.showOptionDialog(this, "You are about to reset the clock which will stop the active race...\nWhat do you want to do?", "Warning!!!", 
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);

    // n is 0 only for the first option. Cancel gives 1 and closing the dialog gives CLOSED_OPTION,
    // and both leave the clock running.
    if (n == 0) {                
        // Paused before the reset, then the buttons return to the idle state that Initialize sets.
        myStopWatch.pauseWatch();
        myStopWatch.resetWatch();
        playButton.setEnabled(true);
        stopButton.setEnabled(false);
        pauseButton.setEnabled(false);
        takeTimeButton.setEnabled(false);
    }
}

public String GetCurrentClockTime() {
    return myStopWatch.getTime();
}

public String GetBibsNeededCount() {
    // Returns the counter as last computed, not a fresh count of the table.
    return String.valueOf(bibsNeeded);
}

public String GetFinisherCount() {
    // Counts every timing row, split rows and rows with no bib included.
    return String.valueOf(_timetable.getRowCount());
}

private void takeTimeButtonActionPerformed(ActionEvent evt) {
    // The time is recorded before the sound starts, so audio setup does not delay the reading.
    takeTime();
    playClickSound();
}

/**
 * Stores the clock reading in split0Label and reuses that label text as the row's time, so the
 * display and the row agree. The sequence is the new row count, for example 4 when three rows
 * exist.
 */
public void takeTime() {
    split0Label.setText(myStopWatch.getTime());
    _timetable.addRow(new Object[]{String.valueOf(_timetable.getRowCount() + 1), split0Label.getText(), nextBibLabel.getText(), "", "", ""});
    resultsTable.scrollRectToVisible(resultsTable.getCellRect(resultsTable.getRowCount() - 1, 0, true));
    // With a bib, the label is cleared for the next runner and a full rebuild places it. Without
    // one, only bibsNeeded rises, and the row waits for a later rebuild.
    if (!nextBibLabel.getText().isEmpty()) {
        nextBibLabel.setText("");
        RebuildIndexes(0);
        _mainPanel.ReloadTabs();
        ValidateScoreTable();
    } else {
        bibsNeeded++;
    }
}

private void viewAllResultsActionPerformed(ActionEvent evt) {
    ResultsViewGUI resultsView = new ResultsViewGUI(_mainPanel);
    resultsView.SetTabToRenderResults(-1);
    resultsView.setVisible(true);
}

private void printTimesButtonActionPerformed(ActionEvent evt) {
    try {
        // JTable.print opens a print dialog; a PrinterException is reported and the table is left
        // unchanged.
        resultsTable.print();
    } catch (PrinterException e) {
        JOptionPane.showMessageDialog(this, "The times were not printed: " + e.getMessage(), "Print",
                JOptionPane.ERROR_MESSAGE);
    }
}

private void deleteTimeButtonActionPerformed(ActionEvent evt) {
    if (resultsTable.getSelectedRowCount() > 0) {
        int row = resultsTable.getSelectedRow();
        // The bib is read before removeRow because the row's values are gone afterwards. The
        // selected view row is used directly as the model row.
        String bib = String.valueOf(_timetable.getValueAt(row, 2));
        _timetable.removeRow(resultsTable.getSelectedRow());
        PostDeleteRefreshTable(row, bib);
        // Focus goes back to the take-time button for the next bib.
        takeTimeButton.grabFocus();
    }
}

private void exportToCsvButtonActionPerformed(ActionEvent evt) {
    DoExportSaveAs();
}

private void DoExportSaveAs() {
    JFileChooser fc = new JFileChooser();
    // The dialog has no parent component, and cancelling it exports nothing.
    if (fc.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
        DoExport(fc.getSelectedFile());
    }
}

/**
 * Cells are written as their String.valueOf text, so a null cell appears as "null", quoted by
 * CsvUtil.escape when they hold a comma or a quote, as the "Last, First" names do. Every line,
 * including the header, ends with '\n'.
 */
private void DoExport(File file) {
    try {
        FileWriter out = new FileWriter(file);
        // headers
        for (int c = 0; c < this._timetable.getColumnCount(); c++) {
            out.write(CsvUtil.escape(this._timetable.getColumnName(c)));
            if (c + 1 < _timetable.getColumnCount()) {
                out.write(',');
            }
        }
        out.write('\n');
        // data
        for (int r = 0; r < _timetable.getRowCount(); r++) {
            for (int c = 0; c < this._timetable.getColumnCount(); c++) {
                out.write(CsvUtil.escape(String.valueOf(_timetable.getValueAt(r, c))));
                if (c + 1 < _timetable.getColumnCount()) {
                    out.write(',');
                }
            }
            out.write('\n');
        }
        out.close();
    } catch (IOException e) {
        System.out.println(e.getMessage());
        JOptionPane.showMessageDialog(this, "The times were not exported: " + e.getMessage(), "Export",
                JOptionPane.ERROR_MESSAGE);
    }
}

private void formKeyTyped(KeyEvent evt) {
}

private void takeTimeButtonKeyTyped(KeyEvent evt) {
    appendToNextBib(evt);
}

private void jPanel1MouseClicked(MouseEvent evt) {
    // Restores bib entry after a click elsewhere in the clock panel.
    takeTimeButton.grabFocus();
}

private void clearButtonActionPerformed(ActionEvent evt) {
    int n = JOptionPane.showConfirmDialog(this, "Warning! You are about to delete \n all timing results.\n\nDo you want to continue?");
    // No, Cancel or closing the dialog keeps all results.
    if (n == JOptionPane.YES_OPTION) {
        // Only the timing rows, score counts and bibsNeeded are reset here; runner times and
        // timedBibs stay. The next RebuildIndexes(0) finds every old bib missing and clears each
        // runner whose time still matches.
        this.resultsTable.removeAll();
        _timetable.RemoveAll();
        _scoreHash.clear();
        this.bibsNeeded = 0;
    }
}

private void standaloneClockButtonActionPerformed(ActionEvent evt) {
    // Shows the same StandaloneClock that UpdateTask updates on each tick, so it is already
    // current.
    this._clock.setVisible(true);
}

private void insertTimeButtonActionPerformed(ActionEvent evt) {
    // Adds a bib-less row with a copied time, for a finisher the clock missed. It goes after the
    // selected row with that row's time, or at the end with the last row's time, or with
    // 00:00:00.000 when the table is empty.
    String time = "";
    bibsNeeded++;
    if (resultsTable.getSelectedRowCount() > 0) {
        int row = resultsTable.getSelectedRow();
        _timetable.insertRow(row + 1, new Object[]{"", this._timetable.getValueAt(resultsTable.getSelectedRow(), 1), "", "", "", ""});
    } else {
        time = "00:00:00.000";
        if (_timetable.getRowCount() > 0) {
            // The view's row count serves as the model's last index.
            time = String.valueOf(_timetable.getValueAt(resultsTable.getRowCount() - 1, 1));
        }
        _timetable.addRow(new Object[]{"", time, "", "", "", ""});
    }        
    // Fills the blank sequence column and recounts bibsNeeded from the table, new row included.
    RebuildIndexes(0);
}

private void resetTimeButtonActionPerformed(ActionEvent evt) {
    // The reset dialog was built in the constructor around this same stopwatch.
    _resetGUI.setVisible(true);
}

private void ValidateScoreTable() {
}

private void appendToNextBib(KeyEvent evt) {

    // Builds the next bib from keys pressed on the take-time button. A space returns before any
    // other check.
    char c = evt.getKeyChar();
    if (c == KeyEvent.VK_SPACE) {
        return;
    }
    // F11 takes a time with the bib typed so far. Its key char is CHAR_UNDEFINED, above 'z', so
    // nothing is appended for it.
    if (evt.getKeyCode() == KeyEvent.VK_F11) {
        takeTimeButton.doClick();
    }
    // Removes the last character. The backspace char is 8, below '0', so the append check below
    // skips it.
    if (c == KeyEvent.VK_BACK_SPACE) { // backspace
        if (nextBibLabel.getText().length() > 0) {
            nextBibLabel.setText(nextBibLabel.getText().substring(0, nextBibLabel.getText().length() - 1));
        }
    }
    // Appending is allowed while the text has at most 10 characters, so a bib can reach 11: text
    // of length 10 passes and becomes 11, then further keys are refused.
    if (nextBibLabel.getText().length() <= 10) {
        // The range '0' to 'z' admits digits and both letter cases, plus the ASCII punctuation
        // between them, such as ':' or '_'.
        if ((c >= '0') && (c <= 'z')) {
            nextBibLabel.setText(nextBibLabel.getText() + c);
        }
    }
}

public void SetEdition(Edition edition) {
    // Hides or shows the sex and age columns by model index. The cast relies on the
    // XTableColumnModel installed in initComponents.
    XTableColumnModel tcm = (XTableColumnModel) resultsTable.getColumnModel();
    TableColumn tc = tcm.getColumnByModelIndex(TIMETABLE_SEX_COL);
    tcm.setColumnVisible(tc, !edition.hidesInRaceTimer(TorlaLorView.ColumnIndex.SEX));
    tc = tcm.getColumnByModelIndex(TIMETABLE_AGE_COL);
    tcm.setColumnVisible(tc, !edition.hidesInRaceTimer(TorlaLorView.ColumnIndex.AGE));
}

JTable GetResultsTable() {
    return resultsTable;
}

    // Variables declaration - do not modify
    private JButton clearButton;
    private JButton deleteTimeButton;
    private JButton exportToCsvButton;
    private JButton insertTimeButton;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JLabel nextBibLabel;
    private JButton pauseButton;
    private JButton playButton;
    private JButton printTimesButton;
    private JButton resetTimeButton;
    private JTable resultsTable;

    /**
     * Model indexes of the sex and age columns, shared by PopulateRunnerScore and SetEdition.
     */
    private static final int TIMETABLE_SEX_COL = 4;
    private static final int TIMETABLE_AGE_COL = 5;

    private JLabel split0Label;
    private JButton standaloneClockButton;
    private JButton stopButton;
    private JButton takeTimeButton;
    private JLabel timeLabel;
    private JButton viewAllResults;
    // End of variables declaration
}
