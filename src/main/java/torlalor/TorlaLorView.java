/*
 * Runs the main window of a race-management desktop app. The central store is a table of
 * participants: one row per entrant, with columns in ColumnIndex order. Around it sit a search tab
 * that mirrors matching rows and filtered division tabs inserted between the main and search tabs.
 * Menu and button handlers open helper dialogs, and many of those dialogs report back through
 * componentHidden listeners set up in the constructor, which then add or edit rows. DoSave writes
 * a line-based race file of tagged setting lines and plain comma rows, and DoLoad reads it back;
 * CSV import and export and sheet export use their own paths. The dirty flag, the current file and
 * the edition, which hides some columns and tools, are state that most handlers read or update,
 * and the constructor must run initComponents before it touches any widget field.
 */
package torlalor;

import com.sun.mail.smtp.SMTPTransport;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.beans.PropertyChangeEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.TaskMonitor;

import torlalor.export.ExcelCheck;
import torlalor.export.MeetSheetBuilder;
import torlalor.export.MeetSheetExporter;
import torlalor.export.MeetSheetPdf;
import torlalor.license.LicenseDialog;
import torlalor.license.LicenseManager;
import torlalor.scoring.TeamScorer;
import torlalor.scoring.TeamScoresFrame;
import torlalor.scoring.TeamScoringSettingsDialog;
import torlalor.servlets.RaceWebServerThread;
import torlalor.update.UpdateChecker;
import torlalor.update.UpdateDialog;
import torlalor.web.LiveResults;
import torlalor.web.WebFinal;
import torlalor.web.WebRaceSync;
import torlalor.wizard.NewRaceWizard;

/**
 * One main view per run. The constructor stores itself in a static field, so other classes can
 * reach the live instance through GetCurrent without being handed a reference.
 */
public class TorlaLorView extends FrameView {

	public void SetupProxy() {

	}

	/**
	 * Read once from the license manager when the view is built. OnLicenseChanged refreshes it.
	 * UpdateTitle uses it for the trial marker, and both CSV import paths use it to enforce the
	 * 20-row trial limit.
	 */
	private boolean registered = LicenseManager.status().isLicensed();
	/**
	 * Holds one radio item per edition, filled while the Version menu is built in initComponents.
	 * OnLicenseChanged looks up the Full and High School items here to enable, disable or select
	 * them. An EnumMap keeps the entries in enum order.
	 */
	private final java.util.Map<Edition, JRadioButtonMenuItem> versionItems =
			new java.util.EnumMap<Edition, JRadioButtonMenuItem>(Edition.class);
	/**
	 * Race-file filter taken from RaceFiles. It is set on the shared file chooser before Load,
	 * Save and Save As, so only race files are offered.
	 */
	PlusFileFilter pplusfilter; // SAVED FILE
	PlusFileFilter csvfilter;
	/**
	 * Race timing window. Its time table holds the finish results that DoSave writes as ~RESULT~
	 * lines and that DoLoad clears and refills, so it must exist before any load or save.
	 */
	RaceClock raceClock;
	/**
	 * Port of the RemoteResultsServer started at the end of the constructor. The local web server
	 * uses its own fixed port, 8080.
	 */
	int resultsServerPort = 19999;
	RemoteResultsServer resultsServerThread;
	/**
	 * Full paths and race names of the recent saves, read from the recentsaves table at startup.
	 * Both vectors are filled in the same loop, so entry k of each belongs to the same record, id
	 * k + 1.
	 */
	public Vector saveVector;
	public Vector saveNameVector;
	/**
	 * Column headers in the same order as ColumnIndex, so columnNames[ColumnIndex.X.ordinal()] is
	 * the header of column X. The ~TABLEVIEW~ line of the race file and the CSV import dialog
	 * match columns by these exact strings. Renaming one means files that list the old name no
	 * longer hide that column.
	 */
	public String columnNames[] = { "Last Name", "First Name", "Sex", "Age", "Birthday", "Shirt Size",
			"Bib #", "Event", "E-Mail", "Waiver", "Paid", "Race Time",
			"TimeStamp", "UUID", "Place", "Address Line 1", "Address Line 2", "City", "State", "Zipcode", "Phone",
			"Registered", "Team", "Adjusted Race Time", "Splits", "Start Time Offset", "Counter" };

	/**
	 * Per-column visibility chosen by the user (true = shown), indexed by ColumnIndex ordinal.
	 * InitializeColumnView combines it with the edition's hidden columns. DoSave writes every
	 * false entry by header name, and DoLoad rebuilds the array from that list.
	 */
	boolean myTableColumnFilter[];

	/**
	 * Set in the constructor and returned by GetCurrent.
	 */
	private static TorlaLorView current;
	private String appTitle;
	private MyUndoManager undoManager;
	private MySearchAndReplace mySearchAndReplace;

	/**
	 * Set while code rebuilds the search model. It stops that model's TableModelListener from
	 * treating the removals and additions as user edits that must be copied into the main table.
	 */
	private boolean ignoreSearchChangeEvent;
	/**
	 * Tab index at which the next filtered tab is inserted. It starts at 1, just before the search
	 * tab, and each insert moves the search tab one place to the right. RemoveTab and Reinitialize
	 * keep it in step.
	 */
	private int searchTabIndex; // Only "Working" Tab, but is used to insert
								// filtered tabs.
	private Vector searchIndexMap;

	/**
	 * Filtered division panels in tab order. Entry i sits at tab i + 1, which GetMyTab and
	 * GetTableModelFromTab rely on. DoSave writes one ~FILTER~ line per entry.
	 */
	private Vector<filteredRunnerViewPanel> filteredViewsMap;
	/**
	 * Column model shared by runnerTable and searchTable, so hiding a column here hides it in both
	 * tables at once.
	 */
	final XTableColumnModel allRunnersColumnModel;

	/**
	 * True from the moment the edit button fills the registration form until DoRegisterRunner
	 * writes the form back. While it is set, DoRegisterRunner updates editRow instead of adding a
	 * new row.
	 */
	private boolean editMode;
	/**
	 * Model row (not view row) under edit, or -1 when there is none. DoRegisterRunner writes
	 * nothing while it is negative.
	 */
	private int editRow;

	/**
	 * Dirty flag. CheckForUnsavedChanges prompts only while it is true; DoSave clears it when the
	 * write succeeds and sets it again when the write fails.
	 */
	private boolean unsavedChanges;

	/**
	 * True when myfile names the file that Save should overwrite. When false, Save goes through
	 * Save As. Cancelled choosers and failed loads reset it.
	 */
	private boolean myfileset;

	private File myfile;

	/**
	 * Dialog that defines a division. When it is hidden and reports complete, CreateNewFilterTab
	 * builds a new filtered tab from its fields.
	 */
	private final RaceViewCreator raceDivisionCreator;

	/**
	 * The race-file chooser and the CSV chooser are created once in the constructor and reused.
	 * Each has the accept-all filter turned off, so only its own filter is offered.
	 */
	private final JFileChooser fileChooser;
	private final JFileChooser csvfileChooser;

	/**
	 * Main data store: one row per participant, columns in ColumnIndex order. Its edits are
	 * reported to undoManager. Every other view (search, filtered tabs, exports, saves) reads from
	 * it.
	 */
	private final UndoableTableModel allRunnersTableModel;
	/**
	 * Holds copies of the main rows whose text matches the search box. Edits made here are pushed
	 * back to the main model by UUID through the listener set up in the constructor.
	 */
	private final UndoableTableModel searchRunnersModel;

	// <editor-fold defaultstate="collapsed" desc="Freindly Classes">
	private final RegisterRunnerFrame regFrame;

	/**
	 * Race name, director, date, shirt sizes, event types, teams and scoring settings. They are
	 * written as the tagged header lines of the race file and read back by DoLoad.
	 */
	private final RaceSettings raceSettings;
	private final EditTableViewGUI tableViewGui;
	private RaceWebServerThread webServerThread;
	private tShirtManagementGUI shirtManager;
	private volunteerGUI myVolunteerTable;
	private ReceiptGui myRcptTable;
	private sponsorGUI mySponsorTable;
	private Image mainIcon;
	private EmailNotificationGUI emailNotificationGUI;

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Constant Values">
	// <editor-fold defaultstate="collapsed" desc="Enumerations">
	public enum ColumnIndex {

		/**
		 * Ordinals are the column positions in the table model and in each plain runner line of
		 * the race file, matching columnNames one to one. SIZEOF is not a column: its ordinal, 27,
		 * is the column count used to size the filter array and the rows built in DoLoad and
		 * DoRegisterRunner. Adding a column means adding it here and in columnNames at the same
		 * position.
		 */
		LASTNAME, FIRSTNAME, SEX, AGE, BIRTHDAY, SHIRT_SIZE, BIB_NUMBER, EVENT, EMAIL, WAIVER, PAID, RACE_TIME, TIMESTAMP, UUID, PLACE, ADDRESS_LINE_1, ADDRESS_LINE_2, CITY, STATE, ZIPCODE, PHONE, REGISTERED, TEAM, ADJUSTED_RACE_TIME, SPLITS, PARTICIPANT_START_TIME_OFFSET, COUNTER, SIZEOF,
	};

	// </editor-fold>
	// </editor-fold>

	public static TorlaLorView GetCurrent() {
		return current;
	}

	// <editor-fold defaultstate="collapsed" desc="Form Initializers">
	public TorlaLorView(SingleFrameApplication app) {
		super(app);
		// Stored right after super, so GetCurrent returns this view from here on, even while the
		// rest of construction runs.
		current = this;
		SetupProxy();
		saveVector = new Vector<String>();
		saveNameVector = new Vector<String>();

		// Ensure application data folder.
		AppPaths.init();

		// Settings database opened under the name "config". It holds the settings table and the
		// recentsaves list that feeds the Recent menu.
		_masterDb = new MasterDatabase("config");
		rGui = new RegistrationGUI();
		// When the registration window is hidden, the frame title is set back to the base
		// application title.
		rGui.addComponentListener(new ComponentAdapter() {
			public void componentHidden(ComponentEvent e) {
				getFrame().setTitle(appTitle);
			}
		});

		// On a first run the settings table does not exist yet, so it is created and filled with
		// defaults.
		if (!_masterDb.DoesTableExist("settings")) {
			_masterDb.CreateTable("settings");
			_masterDb.CreateSettings("settings");
		}

		if (_masterDb.DoesTableExist("recentsaves")) {
			// Reads the records by id 1..N, the ids that AddToSaveTable assigns as the current
			// count + 1. With no table at all, an empty one is created and the vectors stay empty.
			for (int c = 0; c < _masterDb.GetNumberOfRecords("recentsaves"); c++) {
				saveVector.add(_masterDb.GetString("recentsaves", "fullpath", "where id=" + (c + 1)));
				saveNameVector.add(_masterDb.GetString("recentsaves", "racename", "where id=" + (c + 1)));
			}
		} else {
			_masterDb.CreateSaveTable("recentsaves");
		}

		// Base window title. UpdateTitle adds the race name, the High School label and the trial
		// marker to it.
		appTitle = "Lakeside Clock Event Management System";

		allRunnersTableModel = new UndoableTableModel();
		searchRunnersModel = new UndoableTableModel();
		// Every column starts visible. The constructor turns several off further down, before the
		// first call to InitializeColumnView.
		myTableColumnFilter = new boolean[ColumnIndex.SIZEOF.ordinal()];
		for (int c = 0; c < ColumnIndex.SIZEOF.ordinal(); c++) {
			myTableColumnFilter[c] = true;
		}

		// Model columns are added in columnNames order, so a model column index equals the
		// ColumnIndex ordinal everywhere in this class.
		for (int c = 0; c < columnNames.length; c++) {
			allRunnersTableModel.addColumn(columnNames[c]);
		}

		filteredViewsMap = new Vector<filteredRunnerViewPanel>();
		undoManager = new MyUndoManager();
		// Created before initComponents and before any file can be loaded, since DoLoad, DoSave
		// and GetTimeTable all use its time table.
		raceClock = new RaceClock(this);
		raceClock.addComponentListener(new ComponentAdapter() {
			public void componentHidden(ComponentEvent e) {

			}

			public void componentShown(ComponentEvent e) {

			}
		});

		manualResultsGui = new ManualResultsGUI(this);
		tableViewGui = new EditTableViewGUI(this);
		// Closing the column-view editor applies the visibility it left in myTableColumnFilter to
		// the shared column model.
		tableViewGui.addComponentListener(new ComponentAdapter() {
			public void componentHidden(ComponentEvent e) {
				InitializeColumnView();
			}

			public void componentShown(ComponentEvent e) {

			}
		});

		editMode = false;
		editRow = -1;

		// The search model gets the same columns in the same order, so a row copied from the main
		// model lines up cell for cell and its UUID sits in the same column.
		for (int c = 0; c < allRunnersTableModel.getColumnCount(); c++) {
			searchRunnersModel.addColumn(allRunnersTableModel.getColumnName(c));
		}
		searchIndexMap = new Vector();

		// Creates every widget field. Nothing above this line may touch runnerTable, the menus or
		// the status labels.
		initComponents();
		// Fills the Recent menu that initComponents created empty.
		RefreshSaveMenu();
		// The test-data button keeps its place in the toolbar layout but is hidden and disabled.
		genTestButton.setVisible(false);
		genTestButton.setEnabled(false);

		mainIcon = Toolkit.getDefaultToolkit()
				.createImage(ClassLoader.getSystemResource("torlalor/resources/EventCow_small.png"));
		getFrame().setIconImage(mainIcon);
		// Setting a new column model drops the columns initComponents made from the models.
		// Columns are therefore rebuilt for both tables, and both share this one model so
		// visibility changes reach both.
		allRunnersColumnModel = new XTableColumnModel();
		runnerTable.setColumnModel(allRunnersColumnModel);
		runnerTable.createDefaultColumnsFromModel();
		searchTable.setColumnModel(allRunnersColumnModel);
		searchTable.createDefaultColumnsFromModel();

		// Disable Some Columns...

		// @INFO Table UUID Column Filter
		myTableColumnFilter[ColumnIndex.UUID.ordinal()] = false;

		// @INFO Table Birthday Column Filter
		myTableColumnFilter[ColumnIndex.BIRTHDAY.ordinal()] = false;

		// @INFO Table Address Line 1 Column Filter
		myTableColumnFilter[ColumnIndex.ADDRESS_LINE_1.ordinal()] = false;

		// @INFO Table Address Line 2 Column Filter
		myTableColumnFilter[ColumnIndex.ADDRESS_LINE_2.ordinal()] = false;

		// @INFO Table CITY Column Filter
		myTableColumnFilter[ColumnIndex.CITY.ordinal()] = false;

		// @INFO Table STATE Column Filter
		myTableColumnFilter[ColumnIndex.STATE.ordinal()] = false;

		// @INFO Table Birthday Column Filter
		myTableColumnFilter[ColumnIndex.BIRTHDAY.ordinal()] = false;

		// @INFO Table ZIPCODE Column Filter
		myTableColumnFilter[ColumnIndex.ZIPCODE.ordinal()] = false;

		// @INFO Table PHONE Column Filter
		myTableColumnFilter[ColumnIndex.PHONE.ordinal()] = false;

		// @INFO Table TIMESTAMP Column Filter
		myTableColumnFilter[ColumnIndex.TIMESTAMP.ordinal()] = false;

		// @INFO Table Start Time Offset Column Filter
		myTableColumnFilter[ColumnIndex.PARTICIPANT_START_TIME_OFFSET.ordinal()] = false;

		// Applies the columns switched off above together with the fields the current edition
		// hides.
		InitializeColumnView();
		// end disable.

		if (!registered) {
			getFrame().setTitle(
					appTitle + " "
							+ "** Free Trial **");
		} else {
			getFrame().setTitle(appTitle);
		}

		raceDivisionCreator = new RaceViewCreator();
		// When the division dialog closes and reports complete, its settings become a new filtered
		// tab inserted before the search tab.
		raceDivisionCreator.addComponentListener(new ComponentAdapter() {
			public void componentHidden(ComponentEvent e) {
				if (raceDivisionCreator.IsComplete()) {
					CreateNewFilterTab();
				}
			}

			public void componentShown(ComponentEvent e) {

			}
		});
		raceDivisionCreator.setLocationRelativeTo(null);

		// Only edits to the main model are recorded for undo. Changes in the search model reach
		// undo only through their copy into the main model.
		allRunnersTableModel.addUndoableEditListener(undoManager);

		unsavedChanges = false;
		myfileset = false;
		pplusfilter = RaceFiles.filter();
		csvfilter = new PlusFileFilter("CSV Files", "csv");

		// Chooser for race files, reused by Load, Save and Save As.
		fileChooser = new JFileChooser();
		fileChooser.setFileFilter(pplusfilter);
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setAcceptAllFileFilterUsed(false);

		csvfileChooser = new JFileChooser();
		csvfileChooser.setFileFilter(csvfilter);
		csvfileChooser.setMultiSelectionEnabled(false);
		csvfileChooser.setAcceptAllFileFilterUsed(false);

		raceSettings = new RaceSettings();
		// Closing the settings dialog pushes its lists into the other dialogs and marks the race
		// unsaved, whether or not anything in it changed.
		raceSettings.addComponentListener(new ComponentAdapter() {
			public void componentHidden(ComponentEvent e) {
				UpdateSettings();
				unsavedChanges = true;
			}

			public void componentShown(ComponentEvent e) {

			}
		});

		regFrame = new RegisterRunnerFrame();
		// The same registration window serves new runners and edits. When it closes complete,
		// DoRegisterRunner writes the form into the table and uses editMode to choose between
		// adding and updating.
		regFrame.addComponentListener(new ComponentAdapter() {

			public void componentHidden(ComponentEvent e) {
				if (regFrame.IsComplete()) {
					DoRegisterRunner();
				}
			}

			public void componentShown(ComponentEvent e) {
			}
		});
		startTimeOffsetsFrame = new EventTimeOffsetsGUI(this);
		startTimeOffsetsFrame.addComponentListener(new ComponentAdapter() {
			public void componentHidden(ComponentEvent e) {

			}

			public void componentShown(ComponentEvent e) {

			}
		});

		emailNotificationGUI = new EmailNotificationGUI();
		// Initialize prepares the form each time it is shown. When it is hidden, mail goes out
		// only if the dialog reports that sending was chosen.
		emailNotificationGUI.addComponentListener(new ComponentAdapter() {
			public void componentHidden(ComponentEvent e) {
				if (emailNotificationGUI.SendMessage()) {
					sendMail();
				}
			}

			public void componentShown(ComponentEvent e) {
				emailNotificationGUI.Initialize();
			}
		});

		regFrame.setLocationRelativeTo(null);
		// The sorter orders the view while the model keeps its own row order. Every row index read
		// from runnerTable must therefore go through convertRowIndexToModel before it is used on
		// allRunnersTableModel.
		runnerTable.setRowSorter(new NaturalRowSorter<UndoableTableModel>(allRunnersTableModel));

		ResourceMap resourceMap = getResourceMap();
		// Status text clears itself this many milliseconds after it is set. The timer fires once
		// per restart because repeats are turned off below.
		int messageTimeout = resourceMap.getInteger("StatusBar.messageTimeout");
		messageTimer = new Timer(messageTimeout, new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				statusMessageLabel.setText("");
			}
		});
		messageTimer.setRepeats(false);
		int busyAnimationRate = resourceMap.getInteger("StatusBar.busyAnimationRate");
		// Loads the busy-animation frames, one per slot of busyIcons, by index from the resource
		// map.
		for (int i = 0; i < busyIcons.length; i++) {
			busyIcons[i] = resourceMap.getIcon("StatusBar.busyIcons[" + i + "]");
		}
		// Each tick shows the next frame and wraps with modulo, so after the last of the 15 frames
		// it goes back to frame 0.
		busyIconTimer = new Timer(busyAnimationRate, new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
				statusAnimationLabel.setIcon(busyIcons[busyIconIndex]);
			}
		});
		idleIcon = resourceMap.getIcon("StatusBar.idleIcon");
		statusAnimationLabel.setIcon(idleIcon);
		progressBar.setVisible(false);
		TaskMonitor taskMonitor = new TaskMonitor(getApplication().getContext());
		// Background tasks report through property changes: "started" shows the busy animation and
		// an indeterminate bar, "progress" switches to a determinate bar, "done" resets both, and
		// "message" shows text that messageTimer clears later.
		taskMonitor.addPropertyChangeListener(new java.beans.PropertyChangeListener() {

			public void propertyChange(java.beans.PropertyChangeEvent evt) {
				String propertyName = evt.getPropertyName();
				if ("started".equals(propertyName)) {
					if (!busyIconTimer.isRunning()) {
						statusAnimationLabel.setIcon(busyIcons[0]);
						busyIconIndex = 0;
						busyIconTimer.start();
					}
					progressBar.setVisible(true);
					progressBar.setIndeterminate(true);
				} else if ("done".equals(propertyName)) {
					busyIconTimer.stop();
					statusAnimationLabel.setIcon(idleIcon);
					progressBar.setVisible(false);
					progressBar.setValue(0);
				} else if ("message".equals(propertyName)) {
					String text = (String) (evt.getNewValue());
					statusMessageLabel.setText((text == null) ? "" : text);
					messageTimer.restart();
				} else if ("progress".equals(propertyName)) {
					int value = (Integer) (evt.getNewValue());
					progressBar.setVisible(true);
					progressBar.setIndeterminate(false);
					progressBar.setValue(value);
				}
			}
		});

		ignoreSearchChangeEvent = false;

		// An edit in the search tab is copied to the main-table row that has the same UUID, then
		// the search results are rebuilt from the main table, so the edited row drops out if it no
		// longer matches.
		searchRunnersModel.addTableModelListener(new TableModelListener() {

			public void tableChanged(TableModelEvent e) {
				// Skipped while code itself is clearing or refilling the search model, so those
				// changes are not copied back as edits.
				if (!ignoreSearchChangeEvent) {
					String uuid = String.valueOf(searchRunnersModel.getValueAt(e.getFirstRow(),
							ColumnIndex.UUID.ordinal()));
					EditRunnersTableByUUID(searchRunnersModel.getValueAt(e.getFirstRow(), e.getColumn()), e.getColumn(),
							uuid);
					UpdateSearchResults();
				}

			}
		});

		// Selecting a search result selects the same runner in the main table. The view row is
		// first converted to a model row, because the search table may be sorted.
		searchTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt) {
				if (searchTable.getSelectedRow() > -1) {
					int selectedRow = searchTable.convertRowIndexToModel(searchTable.getSelectedRow());

					SelectRunnersTableByUUID(String.valueOf(searchRunnersModel.getValueAt(selectedRow,
							ColumnIndex.UUID.ordinal())));
				}
			}

		});
		// Tab 0 is the main table and tab 1 the search tab at start. Filtered tabs are inserted at
		// this index.
		this.searchTabIndex = 1;

		// Removes every mouse-motion listener registered on the tab pane, including the one
		// initComponents added, by always taking the first one until none is left.
		while (runnersTabbedPane.getMouseMotionListeners().length > 0) {
			runnersTabbedPane.removeMouseMotionListener(runnersTabbedPane.getMouseMotionListeners()[0]);
		}

		shirtManager = new tShirtManagementGUI(this);
		runnersTabbedPane.setIconAt(searchTabIndex, resourceMap.getIcon("searchLabel.icon"));
		runnersTabbedPane.setSelectedIndex(0);
		mySearchAndReplace = new MySearchAndReplace(allRunnersTableModel);
		unsavedChanges = false;

		myRcptTable = new ReceiptGui(this);
		myVolunteerTable = new volunteerGUI(this);
		mySponsorTable = new sponsorGUI(this);

		// Local web server on port 8080. The server menu opens a browser at this port, and Exit
		// stops it.
		webServerThread = new RaceWebServerThread(8080, this);
		webServerThread.start();

		purchaseMenu.setVisible(false);
		registerMenuItem.setText("License...");
		registerMenuItem.setVisible(true);

		// The remote results server runs on its own thread, listening on resultsServerPort.
		resultsServerThread = new RemoteResultsServer(resultsServerPort, this);

		new Thread(resultsServerThread).start();
		System.out.println(startTimeOffsetsFrame.GetAdjustedTime("01:48:00.000", "00:00:00", "00:00:00"));

		// Edition and license handling come last, because they change menus, dialogs, table
		// columns and the title, which all exist only from here on.
		ApplyEdition();
		StartLicenseCheck();
	}

	private MasterDatabase _masterDb;
	RegistrationGUI rGui;
	ManualResultsGUI manualResultsGui;
	EventTimeOffsetsGUI startTimeOffsetsFrame;

	/**
	 * Moves a path to the end of the recent list: any record with the same path is deleted, a new
	 * record is added with id = current count + 1, and the Recent menu is rebuilt.
	 */
	public void AddToSaveTable(String fullpath, String raceName) {
		// Quotes in the path are doubled so they can't end the SQL literal.
		_masterDb.DeleteSave("recentsaves", "where fullpath='" + fullpath.replace("'", "''") + "'");
		_masterDb.AddSave("recentsaves", _masterDb.GetNumberOfRecords("recentsaves") + 1, fullpath, raceName);
		RefreshSaveMenu();
	}

	public boolean isAdminMode() {
		return true;
	}

	/**
	 * Rebuilds the Recent menu from the recentsaves table and shows at most the last five records.
	 * Example: with 8 records, i starts at 8 - 5 = 3, and items are made for records 3 through 7.
	 */
	public void RefreshSaveMenu() {
		recentMenu.removeAll();

		int maxdisplay = 5;
		int i = 0;
		int numRecords = _masterDb.GetNumberOfRecords("recentsaves");
		if (numRecords > maxdisplay) {
			i += numRecords - maxdisplay;
		}

		for (; i < _masterDb.GetNumberOfRecords("recentsaves"); i++) {
			JMenuItem item = new JMenuItem(_masterDb.GetSavePath("recentsaves", i));
			item.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// The item was built with the full path as its text, and a menu item with no
					// action command set reports its text as the command, so this reopens that
					// path. Reinitialize empties the tables first because DoLoad appends to them.
					myfile = new File(e.getActionCommand());
					myfileset = true;
					Reinitialize();
					DoLoad(myfile);
					unsavedChanges = false;
					statusLabel.setText("");
				}
			});
			recentMenu.add(item);
		}
	}

	public Image GetMainIcon() {
		return mainIcon;
	}

	public UndoableTableModel GetAllRunnersTableModel() {
		return allRunnersTableModel;
	}

	public RaceSettings GetRaceSettings() {
		return raceSettings;
	}

	public JTable GetAllRegistrationsTable() {
		return runnerTable;
	}

	// </editor-fold>

	public void EditRunnersTableByUUID(Object value, int col, String uuid) {
		// Linear search by UUID. Only the first matching row is changed, then the filtered tabs
		// are refreshed and the race is marked unsaved. An unknown UUID changes nothing.
		for (int c = 0; c < allRunnersTableModel.getRowCount(); c++) {
			if (String.valueOf(allRunnersTableModel.getValueAt(c, ColumnIndex.UUID.ordinal())).equals(uuid)) {

				allRunnersTableModel.setValueAt(value, c, col);

				RefreshFilterViews();
				unsavedChanges = true;
				return;
			}
		}
	}

	/**
	 * Selects the runner's row in the main table and converts the model row to a view row, since
	 * the table may be sorted. It also marks the race unsaved. With no match, the selection stays
	 * cleared.
	 */
	public void SelectRunnersTableByUUID(String uuid) {
		runnerTable.clearSelection();

		for (int c = 0; c < allRunnersTableModel.getRowCount(); c++) {
			if (String.valueOf(allRunnersTableModel.getValueAt(c, ColumnIndex.UUID.ordinal())).equals(uuid)) {
				int viewRow = runnerTable.convertRowIndexToView(c);
				runnerTable.setRowSelectionInterval(viewRow, viewRow);
				unsavedChanges = true;
				return;
			}
		}
	}

	/**
	 * Removes the first row whose UUID matches, refreshes the filtered tabs and marks the race
	 * unsaved. With no match the table is left as it was.
	 */
	public void DeleteRunnersTableByUUID(String uuid) {
		for (int c = 0; c < allRunnersTableModel.getRowCount(); c++) {
			if (String.valueOf(allRunnersTableModel.getValueAt(c, ColumnIndex.UUID.ordinal())).equals(uuid)) {
				allRunnersTableModel.removeRow(c);
				RefreshFilterViews();
				unsavedChanges = true;
				return;
			}
		}

	}

	/**
	 * Checks for UUID.
	 * 
	 * @param uuid
	 * @return If >= 0 int is index in table, else -1.
	 */
	public int doesUuidExist(String uuid) {
		// Every lookup clears the main table's selection as a side effect.
		runnerTable.clearSelection();

		for (int c = 0; c < allRunnersTableModel.getRowCount(); c++) {
			if (String.valueOf(allRunnersTableModel.getValueAt(c, ColumnIndex.UUID.ordinal())).equals(uuid)) {
				return c;
			} else if (uuid.contains(":")
					&& String.valueOf(allRunnersTableModel.getValueAt(c, ColumnIndex.UUID.ordinal()))
							.equals(uuid.substring(0, uuid.indexOf(":")))) {
				// A key of the form base:suffix matches a stored base UUID, and the stored value
				// is then replaced by the full key so later lookups match it exactly. Example: a
				// row holding abc and the key abc:2 give that row's index, and the row now holds
				// abc:2.
				allRunnersTableModel.setValueAt(uuid, c, ColumnIndex.UUID.ordinal());
				return c;
			}
		}
		return -1;
	}

	// <editor-fold defaultstate="collapsed" desc="Utilities">

	/** Whole years between the two dates (in either order). */
	public static int dateDifference(Date startDate, Date endDate) {
		int years = 0;
		int days = 0;

		GregorianCalendar startGC = new GregorianCalendar();
		startGC.setTimeZone(TimeZone.getTimeZone("GMT"));
		GregorianCalendar endGC = new GregorianCalendar();
		endGC.setTimeZone(TimeZone.getTimeZone("GMT"));

		// startGC holds the later date, endGC the earlier one.
		if (!startDate.before(endDate)) {
			startGC.setTimeInMillis(startDate.getTime());
			endGC.setTimeInMillis(endDate.getTime());
		} else {
			startGC.setTimeInMillis(endDate.getTime());
			endGC.setTimeInMillis(startDate.getTime());
		}

		// For dates in the same year and month, only the day gap is computed and years stays 0.
		if (startGC.get(Calendar.YEAR) == endGC.get(Calendar.YEAR)
				&& startGC.get(Calendar.MONTH) == endGC.get(Calendar.MONTH)) {
			days = (startGC.get(Calendar.DATE) - endGC.get(Calendar.DATE));
		} else {
			// When the later date's day of month is smaller than the earlier date's, the earlier
			// date is moved forward one day at a time to the first of its next month. The days
			// counter counts those steps.
			if (startGC.get(Calendar.DATE) < endGC.get(Calendar.DATE)) {
				int lastSearchMonth = endGC.get(Calendar.MONTH);
				while (lastSearchMonth == endGC.get(Calendar.MONTH)) {
					days++;
					endGC.add(Calendar.DATE, 1);
				}
			}
			// Adds whole years to the earlier date while it stays on or before the later date,
			// then takes the last year back. Example, both dates at the same time of day: born
			// 2000-06-15, the result is 10 on 2010-06-15 and 9 on 2010-06-14.
			do {
				years++;
				endGC.add(Calendar.YEAR, 1);
			} while (!startGC.before(endGC));
			years--;
			endGC.add(Calendar.YEAR, -1);

		}

		return years;
	}

	// </editor-fold>

	public void UpdateAges() 
	{
	}

	/**
	 * Passes a null counter, so when this re-registers an existing UUID the row's Counter cell is
	 * left unchanged.
	 */
	public int AddNewRunner(String last, String first, String event, String email, String birthday, String sex,
			String bib, String shirt, String paid, String waiver, String add1, String add2, String city, String state,
			String zipcode, String phone, String team, String uuid, String startTimeOffset) {
		return AddNewRunner(last, first, event, email, birthday, sex, bib, shirt, paid, waiver, add1, add2, city, state,
				zipcode, phone, team, uuid, startTimeOffset, null);
	}

	/**
	 * Adds a participant, or updates the existing row when uuid is already in the table. It always
	 * returns the index of the last row, which is the added row only when a row was added.
	 */
	public int AddNewRunner(String last, String first, String event, String email, String birthday, String sex,
			String bib, String shirt, String paid, String waiver, String add1, String add2, String city, String state,
			String zipcode, String phone, String team, String uuid, String startTimeOffset, String counter) {
		String counterText = TeamScorer.normalizeCounter(counter);
		if (birthday == null) {
			birthday = "";
		}

		// Paid and waiver are stored as the strings True or False. Yes or true, in any letter
		// case, gives True; anything else, including null, gives False.
		String waiverSigned = new String("False");
		String hasPaid = new String("False");
		if (paid != null && (paid.equalsIgnoreCase("yes") || paid.equalsIgnoreCase("true"))) {
			hasPaid = "True";
		}

		if (waiver != null && (waiver.equalsIgnoreCase("yes") || waiver.equalsIgnoreCase("true"))) {
			waiverSigned = "True";
		}

		// The race date is read as month/day/year, and the parts are handed to the calendar as
		// year, month and day fields.
		String[] raceDateParts = raceSettings.GetRaceDate().split("/");
		Date raceDate = new GregorianCalendar(Integer.valueOf(raceDateParts[2]), Integer.valueOf(raceDateParts[0]), Integer.valueOf(raceDateParts[1]))
				.getTime();
		String birthdayString = "";
		String birthMonth = "";
		String birthDay = "";
		String birthYear = "";
		String[] birthdayParts = birthday.split("-");
		Date birthDate;

		// Two birthday forms are accepted: year-month-day with dashes, or month/day/year with
		// slashes. Anything else, including an empty birthday, falls back to the race date and so
		// gives age 0. The stored form is always month/day/year; example: 1990-04-02 is stored as
		// 04/02/1990.
		if (birthdayParts.length != 3) {
			birthdayParts = birthday.split("/");
			if (birthdayParts.length != 3) {
				birthdayParts = raceSettings.GetRaceDate().split("/");
			}
			birthDate = new GregorianCalendar(Integer.valueOf(birthdayParts[2]), Integer.valueOf(birthdayParts[0]), Integer.valueOf(birthdayParts[1])).getTime();

			birthMonth = birthdayParts[0];
			birthDay = birthdayParts[1];
			birthYear = birthdayParts[2];

		} else {
			// The dash form is year-month-day, so its parts are taken in that order and then
			// rearranged for display.
			birthDate = new GregorianCalendar(Integer.valueOf(birthdayParts[0]), Integer.valueOf(birthdayParts[1]), Integer.valueOf(birthdayParts[2])).getTime();
			birthMonth = birthdayParts[1];
			birthDay = birthdayParts[2];
			birthYear = birthdayParts[0];
		}

		// Age in whole years on race day, through dateDifference.
		String age = String.valueOf(dateDifference(raceDate, birthDate));

		birthdayString = birthMonth + "/" + birthDay + "/" + birthYear;

		// The row count before any change tells the end of the method whether a row was added.
		int oldRows = allRunnersTableModel.getRowCount();

		// Sex becomes Female when the text contains an F of either case, otherwise Male; null
		// counts as Male.
		String gender = "Male";
		if (sex != null && (sex.contains("F") || sex.contains("f"))) {
			gender = "Female";
		}

		// No UUID given: a new row is always added with a fresh random UUID. The bib marker IGNORE
		// is stored as an empty bib.
		if (uuid.isEmpty()) {
			if (bib.equals("IGNORE")) {
				bib = "";
			}
			allRunnersTableModel.addRow(new Object[] { last, first, gender, age, birthdayString, shirt, bib,
					event, email, waiverSigned, hasPaid, "", new Date(),
					UUID.randomUUID().toString(), "", add1, add2, city, state, zipcode, phone,
					Integer.valueOf(0), team, "", "", startTimeOffset, counterText
			});
		} else {
			// With a UUID given, doesUuidExist may also match a stored base UUID for a base:suffix
			// key and rewrite the stored value.
			int existingRow = doesUuidExist(uuid);

			if (existingRow < 0) {
				if (bib.equals("IGNORE")) {
					bib = "";
				}

				allRunnersTableModel.addRow(new Object[] { last, first, gender, age, birthdayString, shirt, bib,
						event, email, waiverSigned, hasPaid, "", new Date(),
						uuid, "", add1, add2, city, state, zipcode, phone,
						Integer.valueOf(0), team, "", "", startTimeOffset, counterText
				});
			} else // UUID Exists so same person has been re-registered...
			{
				// Re-registration always overwrites name, sex and team. Bib is overwritten unless
				// it is IGNORE, Counter only when one was passed, and other fields only where the
				// edition shows them. Paid, phone, start offset and the race columns keep their
				// current values.
				allRunnersTableModel.setValueAt(last, existingRow, ColumnIndex.LASTNAME.ordinal());

				allRunnersTableModel.setValueAt(first, existingRow, ColumnIndex.FIRSTNAME.ordinal());

				allRunnersTableModel.setValueAt(gender, existingRow, ColumnIndex.SEX.ordinal());

				SetIfShown(age, existingRow, ColumnIndex.AGE);

				SetIfShown(birthdayString, existingRow, ColumnIndex.BIRTHDAY);

				SetIfShown(shirt, existingRow, ColumnIndex.SHIRT_SIZE);

				if (!bib.equals("IGNORE")) {
					allRunnersTableModel.setValueAt(bib, existingRow, ColumnIndex.BIB_NUMBER.ordinal());
				}

				SetIfShown(email, existingRow, ColumnIndex.EMAIL);

				SetIfShown(waiverSigned, existingRow, ColumnIndex.WAIVER);

				SetIfShown(add1, existingRow, ColumnIndex.ADDRESS_LINE_1);

				SetIfShown(add2, existingRow, ColumnIndex.ADDRESS_LINE_2);

				SetIfShown(city, existingRow, ColumnIndex.CITY);

				SetIfShown(state, existingRow, ColumnIndex.STATE);

				SetIfShown(zipcode, existingRow, ColumnIndex.ZIPCODE);

				allRunnersTableModel.setValueAt(team, existingRow, ColumnIndex.TEAM.ordinal());

				if (counter != null) {
					allRunnersTableModel.setValueAt(counterText, existingRow, ColumnIndex.COUNTER.ordinal());
				}
			}
		}

		// Only a newly added row gets the edition's hidden columns reset, since the update branch
		// already skipped them through SetIfShown.
		if (allRunnersTableModel.getRowCount() > oldRows) {
			BlankHiddenFields(allRunnersTableModel.getRowCount() - 1);
		}

		// Filtered tabs are rebuilt after every add or update.
		RefreshFilterViews();
		return allRunnersTableModel.getRowCount() - 1;
	}

	/** Resets the columns the current edition hides to blank defaults in the given row. */
	private void BlankHiddenFields(int row) {
		Edition edition = Edition.current();
		for (ColumnIndex column : ColumnIndex.values()) {
			if (column == ColumnIndex.SIZEOF || !edition.hides(column)) {
				continue;
			}
			// Waiver and paid get False and Registered gets 0, the same as a new row's defaults.
			// Every other hidden column gets an empty string.
			Object blank = "";
			if (column == ColumnIndex.WAIVER || column == ColumnIndex.PAID) {
				blank = "False";
			} else if (column == ColumnIndex.REGISTERED) {
				blank = new Integer(0);
			}
			allRunnersTableModel.setValueAt(blank, row, column.ordinal());
		}
	}

	/**
	 * Passes an empty UUID, so every call adds a new row with a random UUID.
	 */
	public int AddNewRunner(String last, String first, String event, String email, String birthday, String sex,
			String bib, String shirt, String paid, String waiver, String add1, String add2, String city, String state,
			String zipcode, String phone, String team, String startTimeOffset) {
		return AddNewRunner(last, first, event, email, birthday, sex, bib, shirt, paid, waiver, add1, add2, city, state,
				zipcode, phone, team, "", startTimeOffset);
	}

	/**
	 * Pushes the settings lists to the registration and start-offset dialogs and refreshes the
	 * title. Called after loads, new races and settings changes, so those dialogs offer the
	 * current sizes, events and teams.
	 */
	public void UpdateSettings() {
		// puts updates all registration frame dropdowns...
		regFrame.UpdateShirtSizes(raceSettings.GetShirtSizes());
		regFrame.UpdateRaceTypes(raceSettings.GetRaceTypes());

		// puts updates to registration frame dropdowns...
		startTimeOffsetsFrame.UpdateRaceTypes(raceSettings.GetRaceTypes());
		regFrame.UpdateTeamNames(raceSettings.GetTeamNames());

		UpdateTitle();
	}

	/**
	 * Resource-injected action bound to the About menu item through the action map. The box is
	 * built on first use and reused afterwards.
	 */
	@Action
	public void showAboutBox() {
		if (aboutBox == null) {
			JFrame mainFrame = TorlaLorApp.getApplication().getMainFrame();
			aboutBox = new TorlaLorAboutBox(mainFrame);
			aboutBox.setLocationRelativeTo(mainFrame);
		}
		TorlaLorApp.getApplication().show(aboutBox);
	}

	/**
	 * Builds every widget, the menus and the layouts. The listeners here only forward to the
	 * handler methods further down.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		mainPanel = new JPanel();
		runnersTabbedPane = new JTabbedPane();
		jPanel2 = new JPanel();
		jScrollPane1 = new JScrollPane();
		runnerTable = new JTable();
		jPanel3 = new JPanel();
		jScrollPane2 = new JScrollPane();
		searchTable = new JTable();
		jPanel1 = new JPanel();
		addRunnerButton = new JButton();
		deleteRunnerButton = new JButton();
		editButton = new JButton();
		startRaceButton = new JButton();
		searchBoxTextField = new JTextField();
		searchLabel = new JLabel();
		createRaceGroup = new JButton();
		saveButton = new JButton();
		resultsButton = new JButton();
		webImportButton = new JButton();
		webResultsButton = new JButton();
		genTestButton = new JButton();
		startSheetButton = new JButton();
		resultsSheetButton = new JButton();
		menuBar = new JMenuBar();
		JMenu fileMenu = new JMenu();
		newMenuItem = new JMenuItem();
		loadMenuItem = new JMenuItem();
		recentMenu = new JMenu();
		jSeparator2 = new JSeparator();
		saveMenuItem = new JMenuItem();
		saveAsMenuItem = new JMenuItem();
		jSeparator1 = new JSeparator();
		postResultsOnlineMenuItem = new JMenuItem();
		syncOnlineMenuItem = new JMenuItem();
		jSeparator3 = new JSeparator();
		downloadCSVImportMenuItem = new JMenuItem();
		importMenuItem = new JMenuItem();
		exportMenuItem = new JMenuItem();
		jSeparator11 = new JPopupMenu.Separator();
		printMenuItem = new JMenuItem();
		jSeparator6 = new JSeparator();
		JMenuItem exitMenuItem = new JMenuItem();
		editMenu = new JMenu();
		jMenuItem1 = new JMenuItem();
		editTableViewMenuItem = new JMenuItem();
		jSeparator5 = new JSeparator();
		addRunnerMenuItem = new JMenuItem();
		deleteRunnerMenuItem = new JMenuItem();
		jSeparator4 = new JSeparator();
		searchAndReplaceMenuItem = new JMenuItem();
		undoMenuItem = new JMenuItem();
		redoMenuItem = new JMenuItem();
		toolsMenu = new JMenu();
		raceViewMenuItem = new JMenuItem();
		tshirtManagement = new JMenuItem();
		generateReportItem = new JMenuItem();
		jSeparator8 = new javax.swing.JPopupMenu.Separator();
		manageReceiptsMenuItem = new JMenuItem();
		manageVolunteerMenuItem = new JMenuItem();
		manageSponsorMenuItem = new JMenuItem();
		
		jSeparator7 = new javax.swing.JPopupMenu.Separator();
		emailNotificationMenuItem = new JMenuItem();
		jSeparator9 = new javax.swing.JPopupMenu.Separator();
		assignBibMenuItem = new JMenuItem();
		setEventTimeOffsetsMenuItem = new JMenuItem();
		jSeparator10 = new javax.swing.JPopupMenu.Separator();
		manualResultEntry = new JMenuItem();
		viewRaceResultsMenuItem = new JMenuItem();
		raceMenuItem = new JMenuItem();
		eventCowServerLoad = new JMenu();
		JMenu helpMenu = new JMenu();
		registerMenuItem = new JMenuItem();
		JMenuItem checkUpdatesMenuItem = new JMenuItem();
		JMenuItem aboutMenuItem = new JMenuItem();
		purchaseMenu = new JMenu();
		statusPanel = new JPanel();
		JSeparator statusPanelSeparator = new JSeparator();
		statusMessageLabel = new JLabel();
		statusAnimationLabel = new JLabel();
		progressBar = new JProgressBar();
		statusLabel = new JLabel();

		ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(torlalor.TorlaLorApp.class)
				.getContext().getResourceMap(TorlaLorView.class);
		mainPanel.setBackground(resourceMap.getColor("mainPanel.background")); // NOI18N
		mainPanel.setToolTipText(resourceMap.getString("mainPanel.toolTipText")); // NOI18N
		mainPanel.setName("mainPanel"); // NOI18N

		runnersTabbedPane.setBackground(resourceMap.getColor("runnersTabbedPane.background")); // NOI18N
		runnersTabbedPane.setDoubleBuffered(true);
		runnersTabbedPane.setFont(resourceMap.getFont("runnersTabbedPane.font")); // NOI18N
		runnersTabbedPane.setName("runnersTabbedPane"); // NOI18N
		// This motion listener is removed again in the constructor, along with any other
		// mouse-motion listener on the pane.
		runnersTabbedPane.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
			public void mouseMoved(java.awt.event.MouseEvent evt) {
				runnersTabbedPaneMouseMoved(evt);
			}
		});

		jPanel2.setBackground(resourceMap.getColor("jPanel2.background")); // NOI18N
		jPanel2.setName("jPanel2"); // NOI18N

		jScrollPane1.setName("jScrollPane1"); // NOI18N

		// runnerTable shows the main model and searchTable the search model. The constructor later
		// gives both one shared column model.
		runnerTable.setModel(allRunnersTableModel);
		runnerTable.setDoubleBuffered(true);
		runnerTable.setName("runnerTable"); // NOI18N
		runnerTable.setSelectionBackground(resourceMap.getColor("runnerTable.selectionBackground")); // NOI18N
		runnerTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		runnerTable.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
			public void propertyChange(java.beans.PropertyChangeEvent evt) {
				runnerTablePropertyChange(evt);
			}
		});
		runnerTable.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyTyped(java.awt.event.KeyEvent evt) {
				runnerTableKeyTyped(evt);
			}
		});
		jScrollPane1.setViewportView(runnerTable);

		runnerTable.getColumnModel().getSelectionModel()
				.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);

		GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel2Layout.createSequentialGroup().addContainerGap()
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 780, Short.MAX_VALUE)
						.addContainerGap()));
		jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel2Layout.createSequentialGroup().addContainerGap()
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 570, Short.MAX_VALUE)
						.addContainerGap()));

		// Tab 0: all runners.
		runnersTabbedPane.addTab(resourceMap.getString("jPanel2.TabConstraints.tabTitle"), jPanel2); // NOI18N

		jPanel3.setBackground(resourceMap.getColor("jPanel3.background")); // NOI18N
		jPanel3.setName("jPanel3"); // NOI18N

		jScrollPane2.setName("jScrollPane2"); // NOI18N

		searchTable.setModel(searchRunnersModel);
		searchTable.setToolTipText(resourceMap.getString("searchTable.toolTipText")); // NOI18N
		searchTable.setName("searchTable"); // NOI18N
		searchTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		jScrollPane2.setViewportView(searchTable);
		searchTable.getAccessibleContext().setAccessibleName(resourceMap.getString("searchTable.AccessibleContext.accessibleName")); // NOI18N

		GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
		jPanel3.setLayout(jPanel3Layout);
		jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel3Layout.createSequentialGroup().addContainerGap()
						.addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 780, Short.MAX_VALUE)
						.addContainerGap()));
		jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel3Layout.createSequentialGroup().addContainerGap()
						.addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 570, Short.MAX_VALUE)
						.addContainerGap()));

		// Tab 1 at start: search results. Filtered tabs are inserted before it, so it is always
		// the last tab.
		runnersTabbedPane.addTab(resourceMap.getString("jPanel3.TabConstraints.tabTitle"), jPanel3); // NOI18N

		jPanel1.setBackground(resourceMap.getColor("jPanel1.background")); // NOI18N
		jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		jPanel1.setName("jPanel1"); // NOI18N

		addRunnerButton.setFont(resourceMap.getFont("addRunnerButton.font")); // NOI18N
		addRunnerButton.setIcon(resourceMap.getIcon("addRunnerButton.icon")); // NOI18N
		addRunnerButton.setText(resourceMap.getString("addRunnerButton.text")); // NOI18N
		addRunnerButton.setToolTipText(resourceMap.getString("addRunnerButton.toolTipText")); // NOI18N
		addRunnerButton.setActionCommand(resourceMap.getString("addRunnerButton.actionCommand")); // NOI18N
		addRunnerButton.setName("addRunnerButton"); // NOI18N
		addRunnerButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				addRunnerButtonActionPerformed(evt);
			}
		});

		deleteRunnerButton.setFont(resourceMap.getFont("deleteRunnerButton.font")); // NOI18N
		deleteRunnerButton.setIcon(resourceMap.getIcon("deleteRunnerButton.icon")); // NOI18N
		deleteRunnerButton.setText(resourceMap.getString("deleteRunnerButton.text")); // NOI18N
		deleteRunnerButton.setToolTipText(resourceMap.getString("deleteRunnerButton.toolTipText")); // NOI18N
		deleteRunnerButton.setName("deleteRunnerButton"); // NOI18N
		deleteRunnerButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				deleteRunnerButtonActionPerformed(evt);
			}
		});

		editButton.setFont(resourceMap.getFont("editButton.font")); // NOI18N
		editButton.setIcon(resourceMap.getIcon("editButton.icon")); // NOI18N
		editButton.setText(resourceMap.getString("editButton.text")); // NOI18N
		editButton.setToolTipText(resourceMap.getString("editButton.toolTipText")); // NOI18N
		editButton.setBorderPainted(false);
		editButton.setName("editButton"); // NOI18N
		editButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				editButtonActionPerformed(evt);
			}
		});

		startRaceButton.setIcon(resourceMap.getIcon("startRaceButton.icon")); // NOI18N
		startRaceButton.setText(resourceMap.getString("startRaceButton.text")); // NOI18N
		startRaceButton.setToolTipText(resourceMap.getString("startRaceButton.toolTipText")); // NOI18N
		startRaceButton.setName("startRaceButton"); // NOI18N
		startRaceButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				startRaceButtonActionPerformed(evt);
			}
		});

		searchBoxTextField.setText(resourceMap.getString("searchBoxTextField.text")); // NOI18N
		searchBoxTextField.setToolTipText(resourceMap.getString("searchBoxTextField.toolTipText")); // NOI18N
		searchBoxTextField.setName("searchBoxTextField"); // NOI18N
		// Search runs on key release, when the text field already holds the new character.
		searchBoxTextField.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent evt) {
				searchBoxTextFieldKeyReleased(evt);
			}

			public void keyTyped(java.awt.event.KeyEvent evt) {
				searchBoxTextFieldKeyTyped(evt);
			}
		});

		searchLabel.setIcon(resourceMap.getIcon("searchLabel.icon")); // NOI18N
		searchLabel.setText(resourceMap.getString("searchLabel.text")); // NOI18N
		searchLabel.setName("searchLabel"); // NOI18N

		createRaceGroup.setIcon(resourceMap.getIcon("createRaceGroup.icon")); // NOI18N
		createRaceGroup.setText(resourceMap.getString("createRaceGroup.text")); // NOI18N
		createRaceGroup.setToolTipText(resourceMap.getString("createRaceGroup.toolTipText")); // NOI18N
		createRaceGroup.setName("createRaceGroup"); // NOI18N
		createRaceGroup.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				createRaceGroupActionPerformed(evt);
			}
		});

		saveButton.setIcon(resourceMap.getIcon("saveButton.icon")); // NOI18N
		saveButton.setText(resourceMap.getString("saveButton.text")); // NOI18N
		saveButton.setName("saveButton"); // NOI18N
		saveButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				saveButtonActionPerformed(evt);
			}
		});

		resultsButton.setIcon(resourceMap.getIcon("resultsButton.icon")); // NOI18N
		resultsButton.setText(resourceMap.getString("resultsButton.text")); // NOI18N
		resultsButton.setToolTipText(resourceMap.getString("resultsButton.toolTipText")); // NOI18N
		resultsButton.setName("resultsButton"); // NOI18N
		resultsButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				resultsButtonActionPerformed(evt);
			}
		});

		webImportButton.setIcon(resourceMap.getIcon("webImportButton.icon")); // NOI18N
		webImportButton.setText(resourceMap.getString("webImportButton.text")); // NOI18N
		webImportButton.setToolTipText(resourceMap.getString("webImportButton.toolTipText")); // NOI18N
		webImportButton.setName("webImportButton"); // NOI18N
		webImportButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				webImportButtonActionPerformed(evt);
			}
		});

		webResultsButton.setIcon(resourceMap.getIcon("webResultsButton.icon")); // NOI18N
		webResultsButton.setText(resourceMap.getString("webResultsButton.text")); // NOI18N
		webResultsButton.setToolTipText(resourceMap.getString("webResultsButton.toolTipText")); // NOI18N
		webResultsButton.setName("webResultsButton"); // NOI18N
		webResultsButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				webResultsButtonActionPerformed(evt);
			}
		});

		startSheetButton.setIcon(resourceMap.getIcon("startSheetButton.icon")); // NOI18N
		startSheetButton.setToolTipText(resourceMap.getString("startSheetButton.toolTipText")); // NOI18N
		startSheetButton.setName("startSheetButton"); // NOI18N
		// Both sheet buttons and their matching File menu items go to ExportMeetSheet, true for
		// the start sheet and false for results.
		startSheetButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				ExportMeetSheet(true);
			}
		});

		resultsSheetButton.setIcon(resourceMap.getIcon("resultsSheetButton.icon")); // NOI18N
		resultsSheetButton.setToolTipText(resourceMap.getString("resultsSheetButton.toolTipText")); // NOI18N
		resultsSheetButton.setName("resultsSheetButton"); // NOI18N
		resultsSheetButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				ExportMeetSheet(false);
			}
		});

		genTestButton.setText(resourceMap.getString("genTestButton.text")); // NOI18N
		genTestButton.setName("genTestButton"); // NOI18N
		genTestButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				genTestButtonActionPerformed(evt);
			}
		});

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
						.addComponent(saveButton, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(addRunnerButton, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(deleteRunnerButton, GroupLayout.PREFERRED_SIZE, 41, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(editButton, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(createRaceGroup, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(webImportButton, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(webResultsButton, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(startRaceButton, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(resultsButton, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(startSheetButton, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(resultsSheetButton, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 25, Short.MAX_VALUE)
						.addComponent(genTestButton)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(searchLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(searchBoxTextField, GroupLayout.PREFERRED_SIZE, 234, GroupLayout.PREFERRED_SIZE)
						.addGap(14, 14, 14)));
		jPanel1Layout
				.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(jPanel1Layout
								.createSequentialGroup().addGroup(jPanel1Layout
										.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(saveButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)
										.addComponent(addRunnerButton, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(deleteRunnerButton, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(editButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)
										.addComponent(createRaceGroup, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addGroup(jPanel1Layout.createSequentialGroup().addContainerGap()
												.addGroup(jPanel1Layout
														.createParallelGroup(GroupLayout.Alignment.TRAILING)
														.addComponent(searchBoxTextField,
																GroupLayout.PREFERRED_SIZE, 20,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(searchLabel)))
										.addComponent(webImportButton, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(webResultsButton, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(startRaceButton, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(resultsButton, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(startSheetButton, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(resultsSheetButton, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(genTestButton, GroupLayout.DEFAULT_SIZE, 41,
												Short.MAX_VALUE))
								.addContainerGap()));

		GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
		mainPanel.setLayout(mainPanelLayout);
		mainPanelLayout.setHorizontalGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(runnersTabbedPane, GroupLayout.DEFAULT_SIZE, 805, Short.MAX_VALUE)
				.addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		mainPanelLayout.setVerticalGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(mainPanelLayout
						.createSequentialGroup()
						.addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(runnersTabbedPane,
								GroupLayout.DEFAULT_SIZE, 620, Short.MAX_VALUE)));

		runnersTabbedPane.getAccessibleContext()
				.setAccessibleName(resourceMap.getString("runnersTabbedPane.AccessibleContext.accessibleName")); // NOI18N

		menuBar.setBackground(resourceMap.getColor("menuBar.background")); // NOI18N
		menuBar.setName("menuBar"); // NOI18N

		fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N
		fileMenu.setName("fileMenu"); // NOI18N
		fileMenu.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				fileMenuMouseClicked(evt);
			}
		});
		fileMenu.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				fileMenuActionPerformed(evt);
			}
		});

		newMenuItem.setText(resourceMap.getString("newMenuItem.text")); // NOI18N
		newMenuItem.setName("newMenuItem"); // NOI18N
		newMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				newMenuItemActionPerformed(evt);
			}
		});
		fileMenu.add(newMenuItem);

		loadMenuItem.setText(resourceMap.getString("loadMenuItem.text")); // NOI18N
		loadMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				loadMenuItemActionPerformed(evt);
			}
		});
		fileMenu.add(loadMenuItem);

		recentMenu.setText(resourceMap.getString("recentMenu.text")); // NOI18N
		recentMenu.setName("recentMenu"); // NOI18N
		fileMenu.add(recentMenu);

		jSeparator2.setName("jSeparator2"); // NOI18N
		fileMenu.add(jSeparator2);

		saveMenuItem.setText(resourceMap.getString("saveMenuItem.text")); // NOI18N
		saveMenuItem.setName("saveMenuItem"); // NOI18N
		saveMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				saveMenuItemActionPerformed(evt);
			}
		});
		fileMenu.add(saveMenuItem);

		saveAsMenuItem.setText(resourceMap.getString("saveAsMenuItem.text")); // NOI18N
		saveAsMenuItem.setName("saveAsMenuItem"); // NOI18N
		saveAsMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				saveAsMenuItemActionPerformed(evt);
			}
		});
		fileMenu.add(saveAsMenuItem);

		jSeparator1.setName("jSeparator1"); // NOI18N
		fileMenu.add(jSeparator1);

		postResultsOnlineMenuItem.setText(resourceMap.getString("postResultsOnlineMenuItem.text")); // NOI18N
		postResultsOnlineMenuItem.setName("postResultsOnlineMenuItem"); // NOI18N
		postResultsOnlineMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				postResultsOnlineMenuItemActionPerformed(evt);
			}
		});
		fileMenu.add(postResultsOnlineMenuItem);

		syncOnlineMenuItem.setText(resourceMap.getString("syncOnlineMenuItem.text")); // NOI18N
		syncOnlineMenuItem.setName("syncOnlineMenuItem"); // NOI18N
		syncOnlineMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				syncOnlineMenuItemActionPerformed(evt);
			}
		});
		fileMenu.add(syncOnlineMenuItem);

		jSeparator3.setName("jSeparator3"); // NOI18N
		fileMenu.add(jSeparator3);

		downloadCSVImportMenuItem.setText(resourceMap.getString("downloadCSVImportMenuItem.text")); // NOI18N
		downloadCSVImportMenuItem.setName("downloadCSVImportMenuItem"); // NOI18N
		downloadCSVImportMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				downloadCSVImportMenuItemActionPerformed(evt);
			}
		});
		fileMenu.add(downloadCSVImportMenuItem);

		importMenuItem.setText(resourceMap.getString("importMenuItem.text")); // NOI18N
		importMenuItem.setName("importMenuItem"); // NOI18N
		importMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				importMenuItemActionPerformed1(evt);
			}
		});
		fileMenu.add(importMenuItem);

		exportMenuItem.setText(resourceMap.getString("exportMenuItem.text")); // NOI18N
		exportMenuItem.setName("exportMenuItem"); // NOI18N
		exportMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				exportMenuItemActionPerformed(evt);
			}
		});
		fileMenu.add(exportMenuItem);

		JMenuItem startSheetItem = new JMenuItem("Export Start Sheet (Excel)...");
		startSheetItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				ExportMeetSheet(true);
			}
		});
		fileMenu.add(startSheetItem);
		JMenuItem resultsSheetItem = new JMenuItem("Export Results Sheet (Excel)...");
		resultsSheetItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				ExportMeetSheet(false);
			}
		});
		fileMenu.add(resultsSheetItem);

		JMenuItem publishFinalMenuItem = new JMenuItem("Publish Final Results To Web...");
		publishFinalMenuItem.setName("publishFinalMenuItem");
		publishFinalMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				WebFinal.publishFromMenu(TorlaLorView.this);
			}
		});
		fileMenu.add(publishFinalMenuItem);

		jSeparator11.setName("jSeparator11");
		fileMenu.add(jSeparator11);

		printMenuItem.setText(resourceMap.getString("printMenuItem.text")); // NOI18N
		printMenuItem.setName("printMenuItem");
		printMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				printMenuItemActionPerformed1(evt);
			}
		});
		fileMenu.add(printMenuItem);

		jSeparator6.setName("jSeparator6"); // NOI18N
		fileMenu.add(jSeparator6);

		// The action map supplies the @Action showAboutBox method to the About item.
		javax.swing.ActionMap actionMap = Application.getInstance(torlalor.TorlaLorApp.class).getContext()
				.getActionMap(TorlaLorView.class, this);
		exitMenuItem.setText(resourceMap.getString("exitMenuItem.text")); // NOI18N
		exitMenuItem.setName("exitMenuItem"); // NOI18N
		exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				exitMenuItemActionPerformed(evt);
			}
		});
		fileMenu.add(exitMenuItem);

		menuBar.add(fileMenu);

		editMenu.setText(resourceMap.getString("editMenu.text")); // NOI18N
		editMenu.setName("editMenu"); // NOI18N

		jMenuItem1.setText(resourceMap.getString("jMenuItem1.text")); // NOI18N
		jMenuItem1.setName("jMenuItem1"); // NOI18N
		jMenuItem1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItem1ActionPerformed(evt);
			}
		});
		editMenu.add(jMenuItem1);

		editTableViewMenuItem.setText(resourceMap.getString("editTableViewMenuItem.text"));
		editTableViewMenuItem.setToolTipText(resourceMap.getString("editTableViewMenuItem.toolTipText"));
		editTableViewMenuItem.setName("editTableViewMenuItem");
		editTableViewMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				editTableViewMenuItemActionPerformed(evt);
			}
		});
		editMenu.add(editTableViewMenuItem);

		jSeparator5.setName("jSeparator5"); // NOI18N
		editMenu.add(jSeparator5);

		addRunnerMenuItem.setText(resourceMap.getString("addRunnerMenuItem.text")); // NOI18N
		addRunnerMenuItem.setName("addRunnerMenuItem"); // NOI18N
		addRunnerMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				addRunnerMenuItemActionPerformed(evt);
			}
		});
		editMenu.add(addRunnerMenuItem);

		deleteRunnerMenuItem.setText(resourceMap.getString("deleteRunnerMenuItem.text")); // NOI18N
		deleteRunnerMenuItem.setName("deleteRunnerMenuItem"); // NOI18N
		deleteRunnerMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				deleteRunnerMenuItemActionPerformed(evt);
			}
		});
		editMenu.add(deleteRunnerMenuItem);

		jSeparator4.setName("jSeparator4"); // NOI18N
		editMenu.add(jSeparator4);

		searchAndReplaceMenuItem.setText(resourceMap.getString("searchAndReplaceMenuItem.text")); // NOI18N
		searchAndReplaceMenuItem.setName("searchAndReplaceMenuItem"); // NOI18N
		searchAndReplaceMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				searchAndReplaceMenuItemActionPerformed(evt);
			}
		});
		editMenu.add(searchAndReplaceMenuItem);

		undoMenuItem.setAccelerator(
				javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_Z, java.awt.event.InputEvent.CTRL_MASK));
		undoMenuItem.setText(resourceMap.getString("undoMenuItem.text")); // NOI18N
		undoMenuItem.setName("undoMenuItem"); // NOI18N
		undoMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				undoMenuItemActionPerformed(evt);
			}
		});
		editMenu.add(undoMenuItem);

		redoMenuItem.setAccelerator(
				javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_Y, java.awt.event.InputEvent.CTRL_MASK));
		redoMenuItem.setText(resourceMap.getString("redoMenuItem.text")); // NOI18N
		redoMenuItem.setName("redoMenuItem"); // NOI18N
		redoMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				redoMenuItemActionPerformed1(evt);
			}
		});
		editMenu.add(redoMenuItem);

		menuBar.add(editMenu);

		toolsMenu.setText(resourceMap.getString("toolsMenu.text")); // NOI18N
		toolsMenu.setName("toolsMenu"); // NOI18N
		toolsMenu.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				toolsMenuActionPerformed(evt);
			}
		});

		raceViewMenuItem.setText(resourceMap.getString("raceViewMenuItem.text")); // NOI18N
		raceViewMenuItem.setName("raceViewMenuItem"); // NOI18N
		raceViewMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				raceViewMenuItemActionPerformed(evt);
			}
		});
		toolsMenu.add(raceViewMenuItem);

		tshirtManagement.setText(resourceMap.getString("tshirtManagement.text")); // NOI18N
		tshirtManagement.setName("tshirtManagement"); // NOI18N
		tshirtManagement.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				tshirtManagementActionPerformed(evt);
			}
		});
		toolsMenu.add(tshirtManagement);

		generateReportItem.setText(resourceMap.getString("generateReportItem.text")); // NOI18N
		generateReportItem.setName("generateReportItem"); // NOI18N
		generateReportItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				generateReportItemActionPerformed(evt);
			}
		});
		toolsMenu.add(generateReportItem);

		jSeparator8.setName("jSeparator8"); // NOI18N
		toolsMenu.add(jSeparator8);

		manageReceiptsMenuItem.setText(resourceMap.getString("manageReceiptsMenuItem.text")); // NOI18N
		manageReceiptsMenuItem.setName("manageReceiptsMenuItem"); // NOI18N
		manageReceiptsMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				manageReceiptsMenuItemActionPerformed(evt);
			}
		});
		toolsMenu.add(manageReceiptsMenuItem);

		manageVolunteerMenuItem.setText(resourceMap.getString("manageVolunteerMenuItem.text")); // NOI18N
		manageVolunteerMenuItem.setName("manageVolunteerMenuItem"); // NOI18N
		manageVolunteerMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				manageVolunteerMenuItemActionPerformed(evt);
			}
		});
		toolsMenu.add(manageVolunteerMenuItem);
		
		manageSponsorMenuItem.setText(resourceMap.getString("manageSponsorMenuItem.text")); // NOI18N
		manageSponsorMenuItem.setName("manageSponsorMenuItem"); // NOI18N
		manageSponsorMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				manageSponsorMenuItemActionPerformed(evt);
			}
		});
		toolsMenu.add(manageSponsorMenuItem);

		jSeparator7.setName("jSeparator7"); // NOI18N
		toolsMenu.add(jSeparator7);

		emailNotificationMenuItem.setText(resourceMap.getString("emailNotificationMenuItem.text")); // NOI18N
		emailNotificationMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				emailNotificationMenuItemActionPerformed1(evt);
			}
		});
		toolsMenu.add(emailNotificationMenuItem);

		jSeparator9.setName("jSeparator9"); // NOI18N
		toolsMenu.add(jSeparator9);

		assignBibMenuItem.setText(resourceMap.getString("assignBibMenuItem.text")); // NOI18N
		assignBibMenuItem.setName("assignBibMenuItem"); // NOI18N
		assignBibMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				assignBibMenuItemActionPerformed(evt);
			}
		});
		toolsMenu.add(assignBibMenuItem);

		setEventTimeOffsetsMenuItem.setText(resourceMap.getString("setEventTimeOffsetsMenuItem.text")); // NOI18N
		setEventTimeOffsetsMenuItem.setName("setEventTimeOffsetsMenuItem"); // NOI18N
		setEventTimeOffsetsMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				setEventTimeOffsetsMenuItemActionPerformed(evt);
			}
		});
		toolsMenu.add(setEventTimeOffsetsMenuItem);

		jSeparator10.setName("jSeparator10"); // NOI18N
		toolsMenu.add(jSeparator10);

		manualResultEntry.setText(resourceMap.getString("manualResultEntry.text")); // NOI18N
		manualResultEntry.setName("manualResultEntry"); // NOI18N
		manualResultEntry.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				manualResultEntryActionPerformed(evt);
			}
		});
		toolsMenu.add(manualResultEntry);

		viewRaceResultsMenuItem.setText("View Results"); // NOI18N
		viewRaceResultsMenuItem.setName("viewRaceResultsMenuItem"); // NOI18N
		viewRaceResultsMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				viewRaceResultsMenuItemActionPerformed(evt);
			}
		});
		toolsMenu.add(viewRaceResultsMenuItem);

		raceMenuItem.setText(resourceMap.getString("raceMenuItem.text")); // NOI18N
		raceMenuItem.setName("raceMenuItem"); // NOI18N
		raceMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				raceMenuItemActionPerformed1(evt);
			}
		});
		toolsMenu.add(raceMenuItem);

		toolsMenu.addSeparator();

		JMenuItem teamScoresMenuItem = new JMenuItem("Team Scores...");
		teamScoresMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				ShowTeamScores();
			}
		});
		toolsMenu.add(teamScoresMenuItem);

		JMenuItem teamScoringSettingsItem = new JMenuItem("Team Scoring Settings...");
		teamScoringSettingsItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				ShowTeamScoringSettings();
			}
		});
		toolsMenu.add(teamScoringSettingsItem);

		toolsMenu.addSeparator();
		JMenuItem webPasswordItem = new JMenuItem("Web Server Password...");
		webPasswordItem.setName("webPasswordMenuItem");
		webPasswordItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				WebPasswordDialog.show(getFrame());
			}
		});
		toolsMenu.add(webPasswordItem);

		// Edition switcher - changes cosmetic and feature gating via
		// Edition.setCurrent.
		JMenu versionMenu = new JMenu("Version");
		versionMenu.setName("versionMenu");
		// The radio items share one group, so selecting one clears the others. Each is also stored
		// in versionItems for OnLicenseChanged.
		javax.swing.ButtonGroup versionGroup = new javax.swing.ButtonGroup();
		for (final Edition ed : Edition.values()) {
			javax.swing.JRadioButtonMenuItem item = new javax.swing.JRadioButtonMenuItem(ed.getLabel());
			item.setName("version_" + ed.name());
			item.setSelected(ed == Edition.current());
			item.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					SetEdition(ed);
				}
			});
			versionGroup.add(item);
			versionMenu.add(item);
			versionItems.put(ed, item);
		}
		toolsMenu.add(versionMenu);

		menuBar.add(toolsMenu);

		eventCowServerLoad.setText("Lakeside Clock Server");
		eventCowServerLoad.setName("eventCowServerLoad");
		eventCowServerLoad.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				eventCowServerLoadMouseClicked(evt);
			}
		});
		menuBar.add(eventCowServerLoad);

		helpMenu.setText(resourceMap.getString("helpMenu.text")); // NOI18N
		helpMenu.setName("helpMenu"); // NOI18N

		registerMenuItem.setText(resourceMap.getString("registerMenuItem.text")); // NOI18N
		registerMenuItem.setName("registerMenuItem"); // NOI18N
		registerMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				registerMenuItemActionPerformed(evt);
			}
		});
		helpMenu.add(registerMenuItem);

		checkUpdatesMenuItem.setText("Check for Updates...");
		checkUpdatesMenuItem.setName("updatesMenuItem");
		checkUpdatesMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				CheckForUpdates(true);
			}
		});
		helpMenu.add(checkUpdatesMenuItem);

		aboutMenuItem.setAction(actionMap.get("showAboutBox")); // NOI18N
		aboutMenuItem.setName("aboutMenuItem"); // NOI18N
		helpMenu.add(aboutMenuItem);

		menuBar.add(helpMenu);

		purchaseMenu.setText(resourceMap.getString("purchaseMenu.text")); // NOI18N
		purchaseMenu.setName("purchaseMenu"); // NOI18N
		purchaseMenu.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				purchaseMenuMouseClicked(evt);
			}
		});
		purchaseMenu.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				purchaseMenuActionPerformed(evt);
			}
		});
		menuBar.add(purchaseMenu);

		statusPanel.setBackground(resourceMap.getColor("statusPanel.background")); // NOI18N
		statusPanel.setName("statusPanel"); // NOI18N
		statusPanel.setPreferredSize(new java.awt.Dimension(759, 40));

		statusPanelSeparator.setName("statusPanelSeparator"); // NOI18N

		statusMessageLabel.setName("statusMessageLabel"); // NOI18N

		statusAnimationLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		statusAnimationLabel.setName("statusAnimationLabel"); // NOI18N

		progressBar.setName("progressBar"); // NOI18N

		statusLabel.setText(resourceMap.getString("statusLabel.text")); // NOI18N
		statusLabel.setName("statusLabel"); // NOI18N

		GroupLayout statusPanelLayout = new GroupLayout(statusPanel);
		statusPanel.setLayout(statusPanelLayout);
		statusPanelLayout.setHorizontalGroup(statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(statusPanelLayout.createSequentialGroup().addContainerGap()
						.addGroup(statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(statusPanelLayout.createSequentialGroup()
										.addComponent(statusLabel, GroupLayout.PREFERRED_SIZE, 378,
												GroupLayout.PREFERRED_SIZE)
										.addGap(253, 253, 253))
								.addGroup(statusPanelLayout.createSequentialGroup().addComponent(statusMessageLabel)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 645, Short.MAX_VALUE)
										.addComponent(statusAnimationLabel)))
						.addGap(150, 150, 150))
				.addGroup(GroupLayout.Alignment.TRAILING, statusPanelLayout.createSequentialGroup()
						.addContainerGap(683, Short.MAX_VALUE)
						.addComponent(progressBar, GroupLayout.PREFERRED_SIZE, 122, GroupLayout.PREFERRED_SIZE))
				.addComponent(statusPanelSeparator, GroupLayout.DEFAULT_SIZE, 805, Short.MAX_VALUE));
		statusPanelLayout.setVerticalGroup(statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(statusPanelLayout.createSequentialGroup().addGap(20, 20, 20)
						.addGroup(statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(statusAnimationLabel).addComponent(statusMessageLabel))
								.addComponent(statusLabel))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(statusPanelSeparator, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)
						.addComponent(progressBar, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)));

		setComponent(mainPanel);
		setMenuBar(menuBar);
		setStatusBar(statusPanel);
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Toolbar buttons click their menu items, so each button and its menu entry share one handler.
	 */
	private void addRunnerButtonActionPerformed(ActionEvent evt) {// GEN-FIRST:event_addRunnerButtonActionPerformed
		addRunnerMenuItem.doClick();
	}// GEN-LAST:event_addRunnerButtonActionPerformed

	/**
	 * Opens a blank registration form. The row itself is added later, by the form's hidden
	 * listener, and the race is marked unsaved when the form opens.
	 */
	private void DoAddRunner() {
		regFrame.Initialize();
		regFrame.setVisible(true);

		// Forces an immediate repaint of the main panel.
		mainPanel.update(mainPanel.getGraphics());

		unsavedChanges = true;
	}

	private void DoDeleteRunner() {
		// The selected view row is mapped to its model row and the runner is deleted by UUID. With
		// nothing selected, nothing happens.
		if (runnerTable.getSelectedRowCount() > 0) {
			String uuidToKill = String.valueOf(allRunnersTableModel.getValueAt(
					runnerTable.convertRowIndexToModel(runnerTable.getSelectedRow()), ColumnIndex.UUID.ordinal()));

			DeleteRunnersTableByUUID(uuidToKill);
		}

	}

	private void deleteRunnerButtonActionPerformed(ActionEvent evt) {// GEN-FIRST:event_deleteRunnerButtonActionPerformed
		DoDeleteRunner();
	}// GEN-LAST:event_deleteRunnerButtonActionPerformed

	private void saveAsMenuItemActionPerformed(ActionEvent evt) {// GEN-FIRST:event_saveAsMenuItemActionPerformed
		DoSaveAs();
	}// GEN-LAST:event_saveAsMenuItemActionPerformed

	private void loadMenuItemActionPerformed(ActionEvent evt) {// GEN-FIRST:event_loadMenuItemActionPerformed

		// Reinitialize must run before DoLoad, since DoLoad appends rows, tabs and results to
		// whatever the tables already hold.
		int select = fileChooser.showOpenDialog(mainPanel);
		fileChooser.setFileFilter(pplusfilter);

		if (select == JFileChooser.APPROVE_OPTION) {
			myfile = fileChooser.getSelectedFile();
			myfileset = true;

			Reinitialize();
			DoLoad(myfile);

			unsavedChanges = false;
			statusLabel.setText("");
		} else {
			// A cancelled chooser also forgets the current file, so the next Save goes through
			// Save As.
			myfileset = false;
		}
	}// GEN-LAST:event_loadMenuItemActionPerformed

	/**
	 * Opens a race file at a path handed over by another copy of the app. Brings
	 * this window to the front first; then offers the normal "unsaved work"
	 * prompt before replacing the current race (skipped if that race is already
	 * open).
	 */
	public void OpenRaceFileFromAnotherCopy(String path) {
		JFrame frame = getFrame();
		if (frame.getExtendedState() == JFrame.ICONIFIED) {
			frame.setExtendedState(JFrame.NORMAL);
		}
		frame.toFront();
		frame.requestFocus();

		if (path == null || path.isEmpty()) {
			// No file given - just bring the window forward.
			return;
		}

		File target = new File(path);
		// File.equals compares path names, so the same file reached through a different path
		// counts as a new file and is opened again.
		if (myfileset && target.equals(myfile)) {
			return; // the requested file is already the one on screen
		}
		// Goes on only when the user discards the changes or saves them successfully.
		if (CheckForUnsavedChanges()) {
			OpenRaceFile(target);
		}
	}

	/**
	 * Opens a race file directly, bypassing the file chooser.
	 */
	public void OpenRaceFile(File file) {
		// A null file, a missing path or a directory only shows a warning, and the current race
		// stays on screen.
		if (file == null || !file.isFile()) {
			JOptionPane.showMessageDialog(getFrame(),
					"Race file not found:\n" + file,
					"Open Race", JOptionPane.WARNING_MESSAGE);
			return;
		}
		myfile = file;
		myfileset = true;
		// The tables are emptied before loading, since DoLoad appends.
		Reinitialize();
		DoLoad(myfile);
		unsavedChanges = false;
		statusLabel.setText("");
	}

	private void saveMenuItemActionPerformed(ActionEvent evt) {// GEN-FIRST:event_saveMenuItemActionPerformed
		// Three cases: a legacy file is saved beside itself under the new extension; a known
		// current file is overwritten; with no current file, Save As asks for a name.
		if (myfileset && RaceFiles.isLegacy(myfile)) {
			// First save of an opened legacy .cow: convert to .mad rather than
			// overwriting the original.
			File mad = RaceFiles.withMad(myfile);
			if (mad.exists()) {
				JOptionPane.showMessageDialog(getFrame(),
						"Race files are now saved as .mad, and " + mad.getName() + " already exists.\n"
								+ "Choose a name for this race.",
						"Save", JOptionPane.INFORMATION_MESSAGE);
				DoSaveAs();
				return;
			}
			myfile = mad;
			DoSave(myfile);
			// DoSave clears the dirty flag only when the write succeeds, so this note appears only
			// after a successful conversion.
			if (!unsavedChanges) {
				statusLabel.setText("Saved as " + mad.getName() + " (the old .cow file was left as it was)");
			}
		} else if (myfileset) {
			DoSave(myfile);
		} else {
			DoSaveAs();
		}
	}// GEN-LAST:event_saveMenuItemActionPerformed

	private void newMenuItemActionPerformed(ActionEvent evt) {// GEN-FIRST:event_newMenuItemActionPerformed

		// Once the user has dealt with unsaved changes, the wizard's answers fill the settings.
		// The answers are keyed by field names, and each list arrives joined with ~ and is split
		// here.
		if (CheckForUnsavedChanges()) {
			NewRaceWizard wizard = new NewRaceWizard();

			Map answer = (Map) wizard.show();

			// A null answer means the wizard was cancelled, and the current race is left as it is.
			if (answer != null) {
				Reinitialize();

				raceSettings.SetRaceName(String.valueOf(answer.get("raceNameTextField")));
				raceSettings.SetRaceDirectorName(String.valueOf(answer.get("raceDirectorText")));
				raceSettings.SetDate(String.valueOf(answer.get("dateText")));
				raceSettings.SetTeamNames(String.valueOf(answer.get("settingsBox")).split("~"));
				raceSettings.SetRaceTypes(String.valueOf(answer.get("racetypes-list")).split("~"));
				// Shirt sizes are optional; without them the sizes stay as Reinitialize left them.
				if (answer.get("shirtsizes-list") != null) {
					raceSettings.SetShirtSizes(String.valueOf(answer.get("shirtsizes-list")).split("~"));
				}
				UpdateSettings();

				unsavedChanges = true;
			}
		}
	}

	/**
	 * Entry point for other classes: true means the caller may drop the current race.
	 */
	public boolean ConfirmUnsavedChanges() {
		return CheckForUnsavedChanges();
	}

	private boolean CheckForUnsavedChanges() {
		if (!unsavedChanges) {
			return true;
		}

		// Cancel is the default choice; closing the dialog returns -1 and counts as Cancel. "Save
		// Changes" always goes through the Save As dialog, and goes on only if the race was saved.
		Object[] options = { "Continue (Lose Unsaved Changes)", "Save Changes", "Cancel" };
		int n = JOptionPane.showOptionDialog(mainPanel, "You have unsaved changes! What do you want to do?",
				"Warning!!!", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[2]);
		if (n == 0) {
			return true;
		} else if (n == 1) {
			DoSaveAs();
			return !unsavedChanges;
		}

		return false;
	}

	private void runnerTablePropertyChange(PropertyChangeEvent evt) {// GEN-FIRST:event_runnerTablePropertyChange
	}// GEN-LAST:event_runnerTablePropertyChange

	/**
	 * Any key typed in the main table marks the race unsaved, whether or not it changes a cell.
	 */
	private void runnerTableKeyTyped(KeyEvent evt) {// GEN-FIRST:event_runnerTableKeyTyped
		unsavedChanges = true;
		statusLabel.setText("**Unsaved Changes**");

	}// GEN-LAST:event_runnerTableKeyTyped

	private void importMenuItemActionPerformed(ActionEvent evt) {// GEN-FIRST:event_importMenuItemActionPerformed

	}// GEN-LAST:event_importMenuItemActionPerformed

	/**
	 * Clears any earlier edit target, so the form's close is handled as a new registration.
	 */
	private void addRunnerMenuItemActionPerformed(ActionEvent evt) {// GEN-FIRST:event_addRunnerMenuItemActionPerformed
		DoAddRunner();
		editMode = false;
		editRow = -1;
	}// GEN-LAST:event_addRunnerMenuItemActionPerformed

	private void deleteRunnerMenuItemActionPerformed(ActionEvent evt) {// GEN-FIRST:event_deleteRunnerMenuItemActionPerformed
		DoDeleteRunner();
	}// GEN-LAST:event_deleteRunnerMenuItemActionPerformed

	private void undoMenuItemActionPerformed(ActionEvent evt) {// GEN-FIRST:event_undoMenuItemActionPerformed

		// With nothing left to undo, the exception is swallowed and nothing happens.
		try {
			undoManager.undo();
		} catch (CannotUndoException e) {
		}

	}// GEN-LAST:event_undoMenuItemActionPerformed

	private void redoMenuItemActionPerformed(ActionEvent evt) {// GEN-FIRST:event_redoMenuItemActionPerformed
		try {
			undoManager.redo();
		} catch (CannotRedoException e) {
		}
	}// GEN-LAST:event_redoMenuItemActionPerformed

	private void printMenuItemActionPerformed(ActionEvent evt) {// GEN-FIRST:event_printMenuItemActionPerformed
	}// GEN-LAST:event_printMenuItemActionPerformed

	private void editButtonActionPerformed(ActionEvent evt) {// GEN-FIRST:event_editButtonActionPerformed
		// Edits the selected runner. When only a search result is selected, the same runner is
		// first selected in the main table by UUID, and the edit is dropped if no match is found.
		if ((runnerTable.getSelectedRowCount() > 0) || (searchTable.getSelectedRowCount() > 0)) {
			int aRunnerRow = runnerTable.getSelectedRow();

			if (aRunnerRow < 0) // FROM Search Panel TRY TO SELECT FROM ALL
								// RUNNERS TABLE...
			{
				int selectedRow = searchTable.convertRowIndexToModel(searchTable.getSelectedRow());
				SelectRunnersTableByUUID(String.valueOf(searchRunnersModel.getValueAt(selectedRow,
						ColumnIndex.UUID.ordinal())));

				if (runnerTable.getSelectedRowCount() > 0) {
					aRunnerRow = runnerTable.getSelectedRow();
				} else {
					return;
				}
			}

			// Every read below uses the model row, because the view may be sorted.
			int modelRow = runnerTable.convertRowIndexToModel(aRunnerRow);

			// Waiver and paid cells count as checked when their text is True in any case. The
			// Registered cell must parse as an integer; if it does not (for example an empty
			// cell), the catch fills the form again with 0 for it and every other field unchanged.
			try {
				regFrame.Initialize(String.valueOf(allRunnersTableModel.getValueAt(modelRow, ColumnIndex.LASTNAME
						.ordinal())), String.valueOf(allRunnersTableModel.getValueAt(modelRow,
						ColumnIndex.FIRSTNAME.ordinal())), String.valueOf(allRunnersTableModel.getValueAt(modelRow,
						ColumnIndex.SEX.ordinal())), String.valueOf(allRunnersTableModel.getValueAt(modelRow,
						ColumnIndex.BIRTHDAY.ordinal())), String.valueOf(allRunnersTableModel.getValueAt(modelRow,
						ColumnIndex.SHIRT_SIZE.ordinal())), String.valueOf(allRunnersTableModel.getValueAt(modelRow,
						ColumnIndex.BIB_NUMBER.ordinal())), String.valueOf(allRunnersTableModel.getValueAt(modelRow,
						ColumnIndex.EVENT.ordinal())), String.valueOf(allRunnersTableModel.getValueAt(modelRow,
						ColumnIndex.EMAIL.ordinal())), Boolean.valueOf(
						String.valueOf(allRunnersTableModel.getValueAt(modelRow, ColumnIndex.WAIVER.ordinal())))
						.booleanValue(), Boolean.valueOf(
						String.valueOf(allRunnersTableModel.getValueAt(modelRow, ColumnIndex.PAID.ordinal())))
						.booleanValue(),
						String.valueOf(allRunnersTableModel.getValueAt(modelRow, ColumnIndex.ADDRESS_LINE_1.ordinal())),
						String.valueOf(allRunnersTableModel.getValueAt(modelRow, ColumnIndex.ADDRESS_LINE_2.ordinal())),
						String.valueOf(allRunnersTableModel.getValueAt(modelRow, ColumnIndex.CITY.ordinal())),
						String.valueOf(allRunnersTableModel.getValueAt(modelRow, ColumnIndex.STATE.ordinal())),
						String.valueOf(allRunnersTableModel.getValueAt(modelRow, ColumnIndex.ZIPCODE.ordinal())),
						String.valueOf(allRunnersTableModel.getValueAt(modelRow, ColumnIndex.PHONE.ordinal())),
						Integer.valueOf(String.valueOf(allRunnersTableModel.getValueAt(
								modelRow,
								ColumnIndex.REGISTERED.ordinal()))), String.valueOf(allRunnersTableModel.getValueAt(
								modelRow, ColumnIndex.TEAM.ordinal())),
						String.valueOf(allRunnersTableModel.getValueAt(modelRow,
								ColumnIndex.PARTICIPANT_START_TIME_OFFSET.ordinal())));
			} catch (NumberFormatException ex) {
				regFrame.Initialize(String.valueOf(allRunnersTableModel.getValueAt(modelRow, ColumnIndex.LASTNAME
						.ordinal())), String.valueOf(allRunnersTableModel.getValueAt(modelRow,
						ColumnIndex.FIRSTNAME.ordinal())), String.valueOf(allRunnersTableModel.getValueAt(modelRow,
						ColumnIndex.SEX.ordinal())), String.valueOf(allRunnersTableModel.getValueAt(modelRow,
						ColumnIndex.BIRTHDAY.ordinal())), String.valueOf(allRunnersTableModel.getValueAt(modelRow,
						ColumnIndex.SHIRT_SIZE.ordinal())), String.valueOf(allRunnersTableModel.getValueAt(modelRow,
						ColumnIndex.BIB_NUMBER.ordinal())), String.valueOf(allRunnersTableModel.getValueAt(modelRow,
						ColumnIndex.EVENT.ordinal())), String.valueOf(allRunnersTableModel.getValueAt(modelRow,
						ColumnIndex.EMAIL.ordinal())), Boolean.valueOf(
						String.valueOf(allRunnersTableModel.getValueAt(modelRow, ColumnIndex.WAIVER.ordinal())))
						.booleanValue(), Boolean.valueOf(
						String.valueOf(allRunnersTableModel.getValueAt(modelRow, ColumnIndex.PAID.ordinal())))
						.booleanValue(),
						String.valueOf(allRunnersTableModel.getValueAt(modelRow, ColumnIndex.ADDRESS_LINE_1.ordinal())),
						String.valueOf(allRunnersTableModel.getValueAt(modelRow, ColumnIndex.ADDRESS_LINE_2.ordinal())),
						String.valueOf(allRunnersTableModel.getValueAt(modelRow, ColumnIndex.CITY.ordinal())),
						String.valueOf(allRunnersTableModel.getValueAt(modelRow, ColumnIndex.STATE.ordinal())),
						String.valueOf(allRunnersTableModel.getValueAt(modelRow, ColumnIndex.ZIPCODE.ordinal())),
						String.valueOf(allRunnersTableModel.getValueAt(modelRow, ColumnIndex.PHONE.ordinal())), Integer
								.valueOf(0), String
								.valueOf(allRunnersTableModel.getValueAt(modelRow, ColumnIndex.TEAM.ordinal())),
						String.valueOf(allRunnersTableModel.getValueAt(modelRow,
								ColumnIndex.PARTICIPANT_START_TIME_OFFSET.ordinal())));
			}
			// Age and counter are set after Initialize, which takes neither; a null age shows as
			// an empty field.
			Object ageCellValue = allRunnersTableModel.getValueAt(modelRow, ColumnIndex.AGE.ordinal());
			regFrame.SetAgeText(ageCellValue == null ? "" : String.valueOf(ageCellValue));
			regFrame.SetCounter(TeamScorer.isCounterValue(
					allRunnersTableModel.getValueAt(modelRow, ColumnIndex.COUNTER.ordinal())));

			// Remembered for DoRegisterRunner, which writes the form back to this model row when
			// the form closes complete.
			editMode = true;
			editRow = modelRow;

			mainPanel.update(mainPanel.getGraphics());

			regFrame.setVisible(true);

		}

	}// GEN-LAST:event_editButtonActionPerformed

	private void jMenuItem1ActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jMenuItem1ActionPerformed

		raceSettings.setVisible(true);

	}// GEN-LAST:event_jMenuItem1ActionPerformed

	private void exportMenuItemActionPerformed(ActionEvent evt) {// GEN-FIRST:event_exportMenuItemActionPerformed
		DoExportSaveAs();
	}// GEN-LAST:event_exportMenuItemActionPerformed

	private void searchBoxTextFieldKeyTyped(KeyEvent evt) {// GEN-FIRST:event_searchBoxTextFieldKeyTyped

	}// GEN-LAST:event_searchBoxTextFieldKeyTyped

	/**
	 * Non-empty text switches to the search tab. The results are rebuilt on every key release,
	 * including when the field is emptied.
	 */
	private void searchBoxTextFieldKeyReleased(KeyEvent evt) {// GEN-FIRST:event_searchBoxTextFieldKeyReleased

		if (!this.searchBoxTextField.getText().isEmpty()) {
			this.runnersTabbedPane.setSelectedIndex(searchTabIndex);
		}

		UpdateSearchResults();

	}// GEN-LAST:event_searchBoxTextFieldKeyReleased

	private void raceViewMenuItemActionPerformed(ActionEvent evt) {// GEN-FIRST:event_raceViewMenuItemActionPerformed
		// The division dialog is given the current event types to choose from.
		raceDivisionCreator.Initialize(this.raceSettings.GetRaceTypes());
		raceDivisionCreator.setVisible(true);

	}// GEN-LAST:event_raceViewMenuItemActionPerformed

	private void toolsMenuActionPerformed(ActionEvent evt) {// GEN-FIRST:event_toolsMenuActionPerformed

	}// GEN-LAST:event_toolsMenuActionPerformed

	private void searchAndReplaceMenuItemActionPerformed(ActionEvent evt) {// GEN-FIRST:event_searchAndReplaceMenuItemActionPerformed

		mySearchAndReplace.setVisible(true);

	}// GEN-LAST:event_searchAndReplaceMenuItemActionPerformed

	private void exitMenuItemActionPerformed(ActionEvent evt) {// GEN-FIRST:event_exitMenuItemActionPerformed
		// Stops the web server and exits with status 1 only after the unsaved-changes check lets
		// it go on.
		if (CheckForUnsavedChanges()) {
			webServerThread.StopServer();
			System.exit(1);
		}

	}// GEN-LAST:event_exitMenuItemActionPerformed

	/**
	 * Lets other windows set the dirty flag and show the status text.
	 */
	public void MarkUnsaved() {
		unsavedChanges = true;
		statusLabel.setText("**Unsaved Changes**");
	}

	private void assignBibMenuItemActionPerformed(ActionEvent evt) {// GEN-FIRST:event_assignBibMenuItemActionPerformed
		AssignBibNumbers assign = new AssignBibNumbers(this);
		assign.setVisible(true);

	}// GEN-LAST:event_assignBibMenuItemActionPerformed

	public ResultsTableModel GetTimeTable() {
		return (raceClock != null) ? raceClock.GetTimeTable() : null;
	}

	public void PushRunnerScoreFromWeb(int row) {
		raceClock.PopulateRunnerScore(row);
	}

	public void PushSponsorFromWeb(Object[] row) {
		mySponsorTable.AddRow(row);
	}

	private void raceMenuItemActionPerformed(ActionEvent evt) {// GEN-FIRST:event_raceMenuItemActionPerformed
		raceClock.setVisible(true);
	}// GEN-LAST:event_raceMenuItemActionPerformed

	private void startRaceButtonActionPerformed(ActionEvent evt) {// GEN-FIRST:event_startRaceButtonActionPerformed
		raceMenuItem.doClick();
	}// GEN-LAST:event_startRaceButtonActionPerformed

	private void editTableViewMenuItemActionPerformed(ActionEvent evt) {// GEN-FIRST:event_editTableViewMenuItemActionPerformed
		tableViewGui.Initialize();
		tableViewGui.setVisible(true);
	}// GEN-LAST:event_editTableViewMenuItemActionPerformed

	private void createRaceGroupActionPerformed(ActionEvent evt) {// GEN-FIRST:event_createRaceGroupActionPerformed
		this.raceViewMenuItem.doClick();
	}// GEN-LAST:event_createRaceGroupActionPerformed

	private void raceMenuItemActionPerformed1(ActionEvent evt) {// GEN-FIRST:event_raceMenuItemActionPerformed1
		raceClock.setVisible(true);

	}// GEN-LAST:event_raceMenuItemActionPerformed1

	private void emailNotificationMenuItemActionPerformed(ActionEvent evt) {// GEN-FIRST:event_emailNotificationMenuItemActionPerformed

	}// GEN-LAST:event_emailNotificationMenuItemActionPerformed

	private void saveButtonActionPerformed(ActionEvent evt) {// GEN-FIRST:event_saveButtonActionPerformed
		saveMenuItem.doClick();
	}// GEN-LAST:event_saveButtonActionPerformed

	private void redoMenuItemActionPerformed1(ActionEvent evt) {// GEN-FIRST:event_redoMenuItemActionPerformed1
		try {
			undoManager.redo();
		} catch (CannotRedoException e) {
		}
	}// GEN-LAST:event_redoMenuItemActionPerformed1

	private void importMenuItemActionPerformed1(ActionEvent evt) {// GEN-FIRST:event_importMenuItemActionPerformed1

		// Trial limit: without a license, import is refused once the main table holds 20 or more
		// rows. DoImportCSV checks the same limit again for each row.
		if (!registered && (runnerTable.getRowCount() >= 20)) {
			JOptionPane
					.showMessageDialog(
							null,
							"You will need to purchase the full version to import any more participants.",
							"Trial Limit Reached!", JOptionPane.WARNING_MESSAGE);
		} else {
			int select = csvfileChooser.showOpenDialog(mainPanel);

			if (select == JFileChooser.APPROVE_OPTION) {
				DoImportCSV(csvfileChooser.getSelectedFile());
				unsavedChanges = true;
				statusLabel.setText("**Unsaved Changes**");

			} else {
				myfileset = false;
			}
		}
	}// GEN-LAST:event_importMenuItemActionPerformed1

	private void printMenuItemActionPerformed1(ActionEvent evt) {// GEN-FIRST:event_printMenuItemActionPerformed1

		try {
			// Print failures are ignored.
			runnerTable.print();
		} catch (PrinterException e) {

		}
	}// GEN-LAST:event_printMenuItemActionPerformed1

	private void resultsButtonActionPerformed(ActionEvent evt) {// GEN-FIRST:event_resultsButtonActionPerformed
		ResultsViewGUI resultsGUI = new ResultsViewGUI(this);
		resultsGUI.SetTabToRenderResults(-1);
		resultsGUI.setVisible(true);
	}// GEN-LAST:event_resultsButtonActionPerformed

	private void runnersTabbedPaneMouseMoved(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_runnersTabbedPaneMouseMoved
	}// GEN-LAST:event_runnersTabbedPaneMouseMoved

	private void viewRaceResultsMenuItemActionPerformed(ActionEvent evt) {// GEN-FIRST:event_viewRaceResultsMenuItemActionPerformed
		resultsButton.doClick();
	}// GEN-LAST:event_viewRaceResultsMenuItemActionPerformed

	private void tshirtManagementActionPerformed(ActionEvent evt) {// GEN-FIRST:event_tshirtManagementActionPerformed
		this.shirtManager.Refresh();
		this.shirtManager.setVisible(true);
	}// GEN-LAST:event_tshirtManagementActionPerformed

	private void generateReportItemActionPerformed(ActionEvent evt) {// GEN-FIRST:event_generateReportItemActionPerformed
		new RaceStatistics(this).setVisible(true);
	}// GEN-LAST:event_generateReportItemActionPerformed

	private void manageVolunteerMenuItemActionPerformed(ActionEvent evt) 
	{// GEN-FIRST:event_manageVolunteerMenuItemActionPerformed
		this.myVolunteerTable.Initialize();
		this.myVolunteerTable.setVisible(true);
	}// GEN-LAST:event_manageVolunteerMenuItemActionPerformed

	
	
	private void manageSponsorMenuItemActionPerformed(ActionEvent evt) 
	{
		mySponsorTable.Initialize();
		mySponsorTable.setVisible(true);
	}
	
	private void emailNotificationMenuItemActionPerformed1(ActionEvent evt) {// GEN-FIRST:event_emailNotificationMenuItemActionPerformed1
		emailNotificationGUI.setVisible(true);

	}// GEN-LAST:event_emailNotificationMenuItemActionPerformed1

	private void syncOnlineMenuItemActionPerformed(ActionEvent evt) {// GEN-FIRST:event_syncOnlineMenuItemActionPerformed
		WebRaceSync.loadFromWeb(this);

	}// GEN-LAST:event_syncOnlineMenuItemActionPerformed

	private void registerMenuItemActionPerformed(ActionEvent evt) {// GEN-FIRST:event_registerMenuItemActionPerformed
		ShowLicenseDialog();
	}// GEN-LAST:event_registerMenuItemActionPerformed

	/** Shows the licensing dialog. */
	public void ShowLicenseDialog() {
		// The dialog is given a callback that runs OnLicenseChanged when the license state
		// changes.
		new LicenseDialog(getFrame(), () -> OnLicenseChanged()).setVisible(true);
	}

	/**
	 * Refresh title and feature gating after any license state change: unlock/lock the "Full" edition option and
	 * fall back to High School if the license no longer covers the full version.
	 */
	public void OnLicenseChanged() {
		LicenseManager.Status status = LicenseManager.status();
		registered = status.isLicensed();

		boolean highSchoolOnly = status.isHighSchoolOnly();
		JRadioButtonMenuItem fullVersionItem = versionItems.get(Edition.FULL);
		if (fullVersionItem != null) {
			fullVersionItem.setEnabled(!highSchoolOnly);
			fullVersionItem.setToolTipText(highSchoolOnly
					? "Your High School Race license runs the High School version only." : null);
		}

		// A license that covers only the High School edition forces that edition and selects its
		// menu item, since the Full item was disabled just above.
		if (highSchoolOnly && Edition.current() != Edition.HIGH_SCHOOL) {
			Edition.setCurrent(Edition.HIGH_SCHOOL);
			JRadioButtonMenuItem highSchoolItem = versionItems.get(Edition.HIGH_SCHOOL);
			if (highSchoolItem != null) {
				highSchoolItem.setSelected(true);
			}
		}
		ApplyEdition();
	}

	/**
	 * Asks the update server for the latest version. Manual checks always show
	 * a dialog; automatic checks stay quiet unless an update appeared and the
	 * checker says to prompt. Runs the check off the EDT when called on it.
	 */
	public void CheckForUpdates(boolean verbose) {
		Runnable task = () -> {
			UpdateChecker.Result result = UpdateChecker.checkIn();
			// The dialog work goes back to the event thread; only the network check runs on the
			// calling thread.
			SwingUtilities.invokeLater(() -> {
				if (result.ok && result.updateAvailable
						&& (verbose || UpdateChecker.shouldPrompt(result))) {
					new UpdateDialog(getFrame(), result).setVisible(true);
				} else if (verbose) {
					JOptionPane.showMessageDialog(getFrame(),
							result.ok ? "You have the latest version (1.13.0)."
									: result.message,
							"Check for Updates",
							result.ok ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.WARNING_MESSAGE);
				}
			});
		};
		// On the event thread the check runs on a daemon thread, so the window stays responsive
		// and a pending check does not keep the JVM alive at exit. Off the event thread, such as
		// from the license thread, it runs inline.
		if (SwingUtilities.isEventDispatchThread()) {
			Thread t = new Thread(task, "update-check");
			t.setDaemon(true);
			t.start();
		} else {
			task.run();
		}
	}

	/** Startup: show the dialog if unlicensed, refresh the grant, and tell the user if their subscription lapsed. */
	private void StartLicenseCheck() {
		UpdateDialog.beforeRestart = () -> CheckForUnsavedChanges(); // save (prompting) before an update restarts us
		OnLicenseChanged();
		LicenseManager.Status now = LicenseManager.status();
		// The window comes up regardless; the license dialog pops right after
		// when unlicensed.
		if (!now.isLicensed()) {
			// Deferred with invokeLater, so the license dialog opens after the main window has
			// come up.
			SwingUtilities.invokeLater(() -> ShowLicenseDialog());
		} else if (now.daysLeft() < 7) {
			// Fewer than 7 days remain before the license must be checked online, so a warning is
			// shown in the status bar.
			statusLabel.setText("License check needed within " + now.daysLeft()
					+ " day(s): connect to the internet.");
		}
		// Renew the license if due, then check for a new version.
		Thread t = new Thread(() -> {
			// Renewal runs off the event thread. A null result leaves the license state alone, and
			// only a non-null one triggers a refresh.
			LicenseManager.Result r = LicenseManager.renewIfDue();
			if (r != null) {
				SwingUtilities.invokeLater(() -> {
					boolean wasRegistered = registered;
					OnLicenseChanged();
					// Only surface a problem when the license actually lapsed.
					if (wasRegistered && !registered) {
						JOptionPane.showMessageDialog(getFrame(), r.message, "License", JOptionPane.WARNING_MESSAGE);
					}
				});
			}
			// Runs after renewal on this same thread. Because that is not the event thread,
			// CheckForUpdates runs the check inline.
			CheckForUpdates(false);
		}, "license-renew");
		t.setDaemon(true);
		t.start();
	}

	private void manualResultEntryActionPerformed(ActionEvent evt) {// GEN-FIRST:event_manualResultEntryActionPerformed
		this.manualResultsGui.setVisible(true);
	}// GEN-LAST:event_manualResultEntryActionPerformed

	private void postResultsOnlineMenuItemActionPerformed(ActionEvent evt) {// GEN-FIRST:event_postResultsOnlineMenuItemActionPerformed
		WebRaceSync.saveToWeb(this);
	}// GEN-LAST:event_postResultsOnlineMenuItemActionPerformed

	private void webImportButtonActionPerformed(ActionEvent evt) {// GEN-FIRST:event_webImportButtonActionPerformed
		syncOnlineMenuItem.doClick();
	}// GEN-LAST:event_webImportButtonActionPerformed

	private void webResultsButtonActionPerformed(ActionEvent evt) {// GEN-FIRST:event_webResultsButtonActionPerformed
		postResultsOnlineMenuItem.doClick();
	}// GEN-LAST:event_webResultsButtonActionPerformed

	private void genTestButtonActionPerformed(ActionEvent evt)
	{// GEN-FIRST:event_genTestButtonActionPerformed
		// Fills in demo results. Runners in random order get places 1, 2, 3 and so on, and times
		// that start at 00:17 and rise by 0 to 9 seconds each. Each also gets a birthday on the
		// race's month and day in the year race year minus age; example: age 30 and race
		// 06/01/2024 give 06/01/1994.
		int curPlace = 1;
		int hours = 0;
		int min = 17;
		int sec = 00;
		int mil = 00;
		String timeString;
		Vector numberedRunners = new Vector<Integer>();
		Random rand = new Random();

		for (int i = 0; i < (GetAllRunnersTableModel().getRowCount()); i++) {
			numberedRunners.add(i);
		}
		Collections.shuffle(numberedRunners);

		for (int i = 0; i < (numberedRunners.size()); i++) {
			// Seconds carry into minutes and minutes into hours. One carry per step is enough,
			// since at most 9 seconds are added at a time.
			sec += rand.nextInt(10);
			if (sec >= 60) {
				min++;
				sec -= 60;
			}
			if (min >= 60) {
				hours++;
				min -= 60;
			}
			timeString = String.format("%02d:%02d:%02d.%03d", hours, min, sec, mil);
			allRunnersTableModel.setValueAt(curPlace, Integer.valueOf(String.valueOf(numberedRunners.get(i))),
					ColumnIndex.PLACE.ordinal());
			allRunnersTableModel.setValueAt(timeString, Integer.valueOf(String.valueOf(numberedRunners.get(i))),
					ColumnIndex.RACE_TIME.ordinal());
			curPlace++;

			// generate birthday from age
			String[] raceDateParts = raceSettings.GetRaceDate().split("/");

			int year = Integer.valueOf(raceDateParts[2])
					- Integer.valueOf(String.valueOf(allRunnersTableModel.getValueAt(
							Integer.valueOf(String.valueOf(numberedRunners.get(i))), ColumnIndex.AGE.ordinal())))
							.intValue();

			String birthdayTest = raceDateParts[0] + "/" + raceDateParts[1] + "/" + year;
			allRunnersTableModel.setValueAt(birthdayTest, Integer.valueOf(String.valueOf(numberedRunners.get(i))),
					ColumnIndex.BIRTHDAY.ordinal());
			// end birthday

		}
		RefreshFilterViews();

	}// GEN-LAST:event_genTestButtonActionPerformed

	private void manageReceiptsMenuItemActionPerformed(ActionEvent evt) {// GEN-FIRST:event_manageReceiptsMenuItemActionPerformed
		myRcptTable.Initialize();
		myRcptTable.setVisible(true);
	}// GEN-LAST:event_manageReceiptsMenuItemActionPerformed

	private void fileMenuActionPerformed(ActionEvent evt) {// GEN-FIRST:event_fileMenuActionPerformed
	}// GEN-LAST:event_fileMenuActionPerformed

	private void fileMenuMouseClicked(MouseEvent evt) {// GEN-FIRST:event_fileMenuMouseClicked
	}// GEN-LAST:event_fileMenuMouseClicked

	private void purchaseMenuActionPerformed(ActionEvent evt) {// GEN-FIRST:event_purchaseMenuActionPerformed
	}// GEN-LAST:event_purchaseMenuActionPerformed

	private void purchaseMenuMouseClicked(MouseEvent evt) {// GEN-FIRST:event_purchaseMenuMouseClicked
	}// GEN-LAST:event_purchaseMenuMouseClicked

	private void eventCowServerLoadMouseClicked(MouseEvent evt) {// GEN-FIRST:event_eventCowServerLoadMouseClicked
		try {
			// Opens the local web server's page, on the same port the constructor started it on,
			// in the default browser.
			Desktop.getDesktop().browse(URI.create("http://127.0.0.1:8080/servlets/"));
		} catch (IOException e) {
			System.out.println("Couldn't open browser...");
		}

	}// GEN-LAST:event_eventCowServerLoadMouseClicked

	private void setEventTimeOffsetsMenuItemActionPerformed(ActionEvent evt) {// GEN-FIRST:event_setEventTimeOffsetsMenuItemActionPerformed
		startTimeOffsetsFrame.Initialize();
		startTimeOffsetsFrame.setVisible(true);
	}// GEN-LAST:event_setEventTimeOffsetsMenuItemActionPerformed

	private void downloadCSVImportMenuItemActionPerformed(ActionEvent evt) {// GEN-FIRST:event_downloadCSVImportMenuItemActionPerformed
		// Writes the main table as CSV, adding .csv to the chosen name when it is missing.
		int select = csvfileChooser.showSaveDialog(mainPanel);

		if (select == JFileChooser.APPROVE_OPTION) {
			if (!csvfileChooser.getSelectedFile().getName().endsWith(".csv")) {
				DoExport(new File(csvfileChooser.getSelectedFile().getAbsolutePath() + ".csv"));
			} else {
				DoExport(csvfileChooser.getSelectedFile());
			}
		} else {
			myfileset = false;
		}
	}// GEN-LAST:event_downloadCSVImportMenuItemActionPerformed

	/**
	 * Sends one message with every non-empty participant e-mail address in BCC, using the subject
	 * and text from the notification dialog.
	 */
	public void sendMail() {
		try {

			final String username = "lakesideclock@mail.example";
			final String password = "YOUR_SMTP_PASSWORD";

			Properties prop = System.getProperties();
			// The SMTPS host comes from the system property when it is set; otherwise a default
			// host is stored in that property, and connect reads it back from there.
			prop.put("mail.smtps.host", prop.getProperty("mail.smtps.host", "smtp.gmail.com"));
			prop.put("mail.smtps.auth", "true");
			Session mailSession = Session.getInstance(prop, null);
			Message message = new MimeMessage(mailSession);
			message.setFrom(new InternetAddress("lakesideclock@mail.example"));

			// Addresses are joined with commas for InternetAddress.parse, which is called in its
			// non-strict mode.
			String recipients = "";
			for (int i = 0; i < allRunnersTableModel.getRowCount(); i++) {
				if (!String.valueOf(allRunnersTableModel.getValueAt(i, ColumnIndex.EMAIL.ordinal())).isEmpty()) {
					if (recipients.isEmpty()) {
						recipients = String.valueOf(allRunnersTableModel.getValueAt(i, ColumnIndex.EMAIL.ordinal()));
					} else {
						recipients = recipients.concat(",");
						recipients = recipients.concat(String.valueOf(allRunnersTableModel.getValueAt(i, ColumnIndex.EMAIL.ordinal())));

					}
				}
			}
			message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(recipients, false));

			message.setSubject(emailNotificationGUI.GetSubject());
			message.setText(emailNotificationGUI.GetMessage());

			message.setHeader("X-Mailer", "LakesideClock");
			message.setSentDate(new Date());

			// Cast to the SMTP transport so the server's last response can be printed after
			// sending.
			SMTPTransport s = (SMTPTransport) mailSession.getTransport("smtps");
			s.connect(prop.getProperty("mail.smtps.host"), username, password);
			s.sendMessage(message, message.getAllRecipients());
			System.out.println("Response: " + s.getLastServerResponse());
			s.close();

		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, e.getMessage());
			e.printStackTrace();
		}

	}

	public volunteerGUI GetVolunteerPtr() {
		return myVolunteerTable;
	}

	public ReceiptGui GetReceiptPtr() {
		return this.myRcptTable;
	}

	/**
	 * Rebuilds the search results and every filtered tab from the main table.
	 */
	public void ReloadTabs() {
		UpdateSearchResults();
		RefreshFilterViews();
	}

	/**
	 * Rebuilds the search tab. It clears the tab, then for each main row compares every column's
	 * text case-insensitively with the search text and adds the row once on its first hit.
	 * Example: the text ann matches a row whose last name is Hannah.
	 */
	private void UpdateSearchResults() {
		ignoreSearchChangeEvent = true;
		while (searchRunnersModel.getRowCount() > 0) {
			searchRunnersModel.removeRow(0);
		}
		// Entry k of searchIndexMap holds the main-table index of search row k.
		searchIndexMap.clear();

		if (!searchBoxTextField.getText().isEmpty()) {
			for (int i = 0; i < allRunnersTableModel.getRowCount(); i++) {
				for (int c = 0; c < allRunnersTableModel.getColumnCount(); c++) {
					if (String.valueOf(allRunnersTableModel.getValueAt(i, c)).toLowerCase()
							.contains(searchBoxTextField.getText().toLowerCase())) {
						searchIndexMap.add(i);
						searchRunnersModel.addRow(allRunnersTableModel.getRow(i));

						// Setting c to the column count ends the column loop after the first
						// match, so a row is never added twice.
						c = allRunnersTableModel.getColumnCount();

					}
				}
			}
			ignoreSearchChangeEvent = false;

		}
	}

	/**
	 * Same flow as the CSV download item: write the main table as CSV, adding .csv when the chosen
	 * name lacks it.
	 */
	private void DoExportSaveAs() {
		int select = csvfileChooser.showSaveDialog(mainPanel);

		if (select == JFileChooser.APPROVE_OPTION) {
			if (!csvfileChooser.getSelectedFile().getName().endsWith(".csv")) {
				DoExport(new File(csvfileChooser.getSelectedFile().getAbsolutePath() + ".csv"));
			} else {
				DoExport(csvfileChooser.getSelectedFile());
			}
		} else {
			myfileset = false;
		}

	}

	/**
	 * Always saves under the race-file extension. When that change names a different file that
	 * already exists, the user must confirm replacing it; a name chosen with the extension already
	 * on it is not asked about here.
	 */
	private void DoSaveAs() {
		fileChooser.setFileFilter(pplusfilter);
		int select = fileChooser.showSaveDialog(mainPanel);

		if (select == JFileChooser.APPROVE_OPTION) {
			myfile = fileChooser.getSelectedFile();
			myfile = RaceFiles.withMad(myfile); // save new races as .mad
			if (myfile.exists() && !myfile.equals(fileChooser.getSelectedFile())) {
				int answer = JOptionPane.showConfirmDialog(getFrame(), myfile.getName() + " already exists. Replace it?",
						"Save As", JOptionPane.YES_NO_OPTION);
				// Declining leaves the race unsaved and forgets the current file.
				if (answer != JOptionPane.YES_OPTION) {
					myfileset = false;
					return;
				}
			}
			myfileset = true;
			DoSave(myfile);
		} else {
			myfileset = false;
		}
	}

	/**
	 * Reads a race file line by line. Lines starting with a ~TAG~ set the settings, helper tables,
	 * filter tabs, column view and results; any other line is one participant row. Rows and tabs
	 * are appended, so callers run Reinitialize first.
	 */
	private void DoLoad(File myFile) {

		// A null file only shows a warning.
		if (myFile == null) {
			JOptionPane.showMessageDialog(null, "Failed to Load File", "Try Again...", JOptionPane.WARNING_MESSAGE);
		} else {
			try {

				boolean demoVersion = false;

				FileReader fr = new FileReader(myFile);

				BufferedReader br = new BufferedReader(fr);
				String inData = null;
				boolean setTableView = false;

				// Reset "Dynamic" Job Variables...
				myVolunteerTable.ClearTable();
				myRcptTable.ClearTable();
				mySponsorTable.ClearTable();
				raceClock.GetTimeTable().RemoveAll();
				allRunnersColumnModel.setAllColumnsVisible();

				// Scoring settings are reset before reading; a ~SCORING~ line
				// sets them again.
				raceSettings.ResetScoringSettings();

				while ((inData = br.readLine()) != null) {
					// Checked before the other tags, and it ends this pass with continue. Example:
					// ~SCORING~3~5~North sets significant to 3, max counters to 5 and hosted-by to
					// North. A bad first number also skips the second, but hosted-by is still set.
					if (inData.startsWith("~SCORING~")) {
						// Format: ~SCORING~<mean>[~<maxCounters>][~<hostedBy>]
						String[] parts = inData.substring(9).split("~", -1);
						try {
							RaceSettings.setSignificant(Integer.parseInt(parts[0].trim()));
							if (parts.length > 1) {
								raceSettings.SetMaxCounters(Integer.parseInt(parts[1].trim()));
							}
						} catch (NumberFormatException ex) {
							System.out.println("Bad ~SCORING~ line: " + inData);
						}
						if (parts.length > 2) {
							raceSettings.SetHostedBy(parts[2]);
						}
						continue;
					}

					// Tag lengths are written into the substring calls: ~NAME~ is 6 characters,
					// ~DIRECTOR~ and ~RACEDATE~ are 10. Changing a tag means changing its number
					// too.
					if (inData.startsWith("~NAME~")) {
						raceSettings.SetRaceName(inData.substring(6));

					} else if (inData.startsWith("~DIRECTOR~")) {
						raceSettings.SetRaceDirectorName(inData.substring(10));
					} else if (inData.startsWith("~RACEDATE~")) {
						raceSettings.SetDate(inData.substring(10));

					} else if (inData.startsWith("~SHIRTS~")) {
						// Each size is written as size%shirtCount%volunteerCount. Both counts are
						// optional, and a count that does not parse is skipped. Example: M%40%5
						// gives size M with 40 shirts and 5 volunteer shirts.
						String[] sizes = inData.substring(8).split("~");
						String[] sizesFin = new String[sizes.length];
						for (int i = 0; i < sizes.length; i++) {
							sizesFin[i] = sizes[i].split("%")[0];

							try {
								if (sizes[i].split("%").length > 1) {
									shirtManager.SetShirtCountForSize(sizes[i].split("%")[0],
											Integer.valueOf(sizes[i].split("%")[1]));
								}
								if (sizes[i].split("%").length > 2) {
									shirtManager.SetVolunteerShirtCountForSize(sizes[i].split("%")[0],
											Integer.valueOf(sizes[i].split("%")[2]));
								}
							} catch (Exception e) {
							}

						}

						raceSettings.SetShirtSizes(sizesFin);

					} else if (inData.startsWith("~RACES~")) {
						// Event types also go to the start-offset dialog. DoSave writes ~RACES~
						// before ~OFFSETS~, so that dialog has its rows before the offsets arrive.
						raceSettings.SetRaceTypes(inData.substring(7).split("~"));
						startTimeOffsetsFrame.UpdateRaceTypes(inData.substring(7).split("~"));
					} else if (inData.startsWith("~OFFSETS~")) {
						// One offset per event type, in the same order as the ~RACES~ line.
						startTimeOffsetsFrame.SetRaceOffsets(inData.substring(9).split("~"));
					} else if (inData.startsWith("~TEAMS~")) {
						raceSettings.SetTeamNames(inData.substring(7).split("~"));
					} else if (inData.startsWith("~VOLUNTEER~")) {
						myVolunteerTable.AddRow(inData.substring(11).split("~"));
					} else if (inData.startsWith("~RECEIPT~")) {
						myRcptTable.AddRow(inData.substring(9).split("~"));
					} else if (inData.startsWith("~SPONSOR~")) {
						mySponsorTable.AddRow(inData.substring(9).split("~"));
					} else if (inData.startsWith("~FILTER~")) {
						// Filter fields are name~events~minAge~maxAge~sex, with events joined by
						// <_> and sex one of BOTH, MALE, FEMALE or NONE. A line with fewer than
						// five fields is ignored. Example: ~FILTER~Open~5K<_>10K~18~39~BOTH.
						String[] filter = inData.substring(8).split("~");
						boolean maleFilter = false;
						boolean femaleFilter = false;
						if (filter.length > 4) {
							if (filter[4].equals("BOTH")) {
								maleFilter = true;
								femaleFilter = true;
							} else if (filter[4].equals("MALE")) {
								maleFilter = true;
							} else if (filter[4].equals("FEMALE")) {
								femaleFilter = true;
							}

							filteredRunnerViewPanel filterPanel = new filteredRunnerViewPanel(filter[0], maleFilter,
									femaleFilter, Integer.valueOf(filter[2]), Integer.valueOf(filter[3]),
									filter[1].split("<_>"), this);

							// Same listener as CreateNewFilterTab: when a panel is hidden and
							// doRemoveSelf returns true, its tab is removed.
							filterPanel.addComponentListener(new ComponentAdapter() {
								public void componentHidden(ComponentEvent e) {
									if (((filteredRunnerViewPanel) e.getComponent()).doRemoveSelf()) {
										RemoveTab(e.getComponent());
									}

								}

								@Override
								public void componentShown(ComponentEvent e) {
								}
							});
							filteredViewsMap.add(filterPanel);
							// Inserted just before the search tab, which moves one place to the
							// right.
							runnersTabbedPane.insertTab(filter[0], null, filterPanel, null, searchTabIndex);
							searchTabIndex++;
						}
					} else if (inData.startsWith("~TABLEVIEW~")) {
						// The names after ~TABLEVIEW~ are the hidden columns and all others are
						// shown. A name that matches no header is ignored, and an empty list shows
						// every column.
						setTableView = true;
						for (int i = 0; i < myTableColumnFilter.length; i++) {
							myTableColumnFilter[i] = true;
						}

						String[] hiddenColumnNames = inData.substring(11).split("~");
						for (int i = 0; i < hiddenColumnNames.length; i++) {
							for (int c = 0; c < this.columnNames.length; c++) {
								if (columnNames[c].equals(hiddenColumnNames[i])) {
									myTableColumnFilter[c] = false;
								}
							}

						}

					} else if (inData.startsWith("~RESULT~")) {
						// DoSave writes each result cell followed by <<>>. Splitting on <<>> drops
						// the trailing empty piece and gives the row's cells.
						String[] fields = inData.substring(8).split("~");
						raceClock.GetTimeTable().addRow(fields[0].split("<<>>"));
					} else {

						// A plain line is one participant, split on commas in ColumnIndex order.
						// DoSave replaces commas inside values with spaces, so values in its own
						// files hold no commas. String.split drops trailing empty fields, so a row
						// that ends in empty cells comes back shorter.
						String[] fields = inData.split(",");

						for (int i = 0; i < fields.length; i++) {
							if ((fields[i] == null) || (fields[i].isEmpty())) {
								fields[i] = "";
							}
						}

						String[] rowValues = new String[ColumnIndex.SIZEOF.ordinal()];
						for (int i = 0; i < fields.length; i++) {
							rowValues[i] = fields[i];

						}

						// Missing trailing columns become empty strings. Example: a line with 20
						// fields fills columns 0 to 19 from the file and 20 to 26 with empty text.
						for (int i = fields.length; i < ColumnIndex.SIZEOF.ordinal(); i++) {
							if ((rowValues[i] == null) || (fields[i].isEmpty())) {
								rowValues[i] = "";
							}
						}
						allRunnersTableModel.addRow(rowValues);

						if (allRunnersTableModel.getValueAt(allRunnersTableModel.getRowCount() - 1,
								ColumnIndex.TIMESTAMP.ordinal()) == null) {
							allRunnersTableModel.setValueAt(new Date(),
									allRunnersTableModel.getRowCount() - 1, ColumnIndex.TIMESTAMP.ordinal(), false);
						}

						Object uuidValue = allRunnersTableModel.getValueAt(
								allRunnersTableModel.getRowCount() - 1, ColumnIndex.UUID.ordinal());

						// A blank UUID, or the text null that DoSave writes for a missing value,
						// gets a fresh random UUID, so every loaded row can be found by UUID.
						if ((uuidValue == null) || String.valueOf(uuidValue).trim().isEmpty()
								|| "null".equals(String.valueOf(uuidValue))) {
							allRunnersTableModel.setValueAt(UUID.randomUUID().toString(),
									allRunnersTableModel.getRowCount() - 1, ColumnIndex.UUID.ordinal(), false);
						}
					}

				}
				br.close();

				// <editor-fold defaultstate="collapsed" desc="File / IO
				// Closure">

				if (!setTableView) {
					// Without a ~TABLEVIEW~ line, every column shows except UUID and TimeStamp.
					for (int i = 0; i < myTableColumnFilter.length; i++) {
						myTableColumnFilter[i] = true;
					}

					myTableColumnFilter[ColumnIndex.UUID.ordinal()] = false;
					myTableColumnFilter[ColumnIndex.TIMESTAMP.ordinal()] = false;
				}

				// Applies the column view, returns to the main tab and pushes the loaded settings
				// to the dialogs and the title.
				InitializeColumnView();
				runnersTabbedPane.setSelectedIndex(0);

				UpdateSettings();
				LiveResults.raceOpened(this);
				WebRaceSync.checkDnsAfterLoad(this);
				if (demoVersion) {
					JOptionPane
							.showMessageDialog(
									null,
									"You will need to purchase the full version to import any more participants.",
									"Trial Limit Reached!", JOptionPane.WARNING_MESSAGE);
				}
			} catch (IOException ex) {
				System.out.println(ex.getMessage());
				// What was read is not the whole race: Save goes through Save As, so it can't
				// overwrite the file, and the file is not added to the recent list.
				myfileset = false;
				JOptionPane.showMessageDialog(null, "Failed to Load File\n" + ex.getMessage(), "Try Again...",
						JOptionPane.WARNING_MESSAGE);
				return;
			}
			// End File IO Stuff...
			// </editor-fold>

			AddToSaveTable(myFile.getAbsolutePath(), raceSettings.GetRaceName());
		}
	}

	/**
	 * Looks up the CSV column mapped to field (-1 when none was chosen) and returns that cell,
	 * trimmed, with CR and LF turned into spaces. An unmapped field or a row too short for the
	 * index gives empty text; example: Team mapped to column 4 in a row of 3 cells gives "".
	 */
	private String GetCSVString(String[] data, String field, HashMap map) {
		if (Integer.valueOf(map.get(field).toString()) < 0) {
			return "";
		}
		if ((data.length > Integer.valueOf(map.get(field).toString()))) {
			// strip out any CR/LF in a field - they break the line-based save file
			return data[Integer.valueOf(map.get(field).toString())].replace('\r', ' ').replace('\n', ' ').trim();
		} else {
			return "";
		}
	}

	/**
	 * The first record is the header: for each header cell the user picks the field it fills, and
	 * headerMap stores field name to CSV column index. Each later non-blank record becomes one
	 * runner through AddNewRunner with a fresh random UUID.
	 */
	private void DoImportCSV(File csvFile) {
		HashMap headerMap = new HashMap<String, Integer>();

		try {
			FileReader fr = new FileReader(csvFile);

			BufferedReader br = new BufferedReader(fr);
			String[] inData;
			boolean firstLine = true;

			while ((inData = CsvUtil.readRecord(br)) != null) {

				if (firstLine) {
					String[] choices;
					for (int i = 0; i < columnNames.length; i++) {
						// Every field starts unmapped at -1, which GetCSVString turns into empty
						// text.
						headerMap.put(columnNames[i], -1);
					}

					List<String> choicesList = new ArrayList<String>();
					for (int i = 0; i < columnNames.length; i++) {
						// Fields this edition hides are not offered for import
						// mapping at all.
						if (!Edition.current().hides(i)) {
							// The choices list leaves out hidden fields, so a dialog answer
							// indexes this filtered list, not columnNames.
							choicesList.add(columnNames[i]);
						}
					}
					choices = choicesList.toArray(new String[] {});

					for (int i = 0; i < inData.length; i++) {
						ImportSelectDialog importSelectBox = new ImportSelectDialog(
								getFrame(), true, inData[i], choices);
						importSelectBox.setVisible(true);
						// A negative result means the header cell was skipped. Picking the same
						// field for two cells keeps the later column.
						if (importSelectBox.getReturnStatus() >= 0) {
							headerMap.put(choices[importSelectBox.getReturnStatus()], i);
						}
					}

				} else if (!CsvUtil.isBlank(inData)) {
					// Checked for each row: the import stops at the first row reached while the
					// table holds 20 or more rows, and rows already added stay.
					if (!registered && (runnerTable.getRowCount() >= 20)) {
						JOptionPane
								.showMessageDialog(
										null,
										"You will need to purchase the full version to import any more participants.",
										"Trial Limit Reached!", JOptionPane.WARNING_MESSAGE);
						return;
					}

					AddNewRunner(GetCSVString(inData, columnNames[ColumnIndex.LASTNAME.ordinal()], headerMap),
							GetCSVString(inData, columnNames[ColumnIndex.FIRSTNAME.ordinal()], headerMap),
							GetCSVString(inData, columnNames[ColumnIndex.EVENT.ordinal()], headerMap),
							GetCSVString(inData, columnNames[ColumnIndex.EMAIL.ordinal()], headerMap),
							GetCSVString(inData, columnNames[ColumnIndex.BIRTHDAY.ordinal()], headerMap),
							GetCSVString(inData, columnNames[ColumnIndex.SEX.ordinal()], headerMap),
							GetCSVString(inData, columnNames[ColumnIndex.BIB_NUMBER.ordinal()], headerMap),
							GetCSVString(inData, columnNames[ColumnIndex.SHIRT_SIZE.ordinal()], headerMap),
							GetCSVString(inData, columnNames[ColumnIndex.PAID.ordinal()], headerMap),
							GetCSVString(inData, columnNames[ColumnIndex.WAIVER.ordinal()], headerMap),
							GetCSVString(inData, columnNames[ColumnIndex.ADDRESS_LINE_1.ordinal()], headerMap),
							GetCSVString(inData, columnNames[ColumnIndex.ADDRESS_LINE_2.ordinal()], headerMap),
							GetCSVString(inData, columnNames[ColumnIndex.CITY.ordinal()], headerMap),
							GetCSVString(inData, columnNames[ColumnIndex.STATE.ordinal()], headerMap),
							GetCSVString(inData, columnNames[ColumnIndex.ZIPCODE.ordinal()], headerMap),
							GetCSVString(inData, columnNames[ColumnIndex.PHONE.ordinal()], headerMap),
							GetCSVString(inData, columnNames[ColumnIndex.TEAM.ordinal()], headerMap),
							UUID.randomUUID().toString(),
							GetCSVString(inData, columnNames[ColumnIndex.PARTICIPANT_START_TIME_OFFSET
									.ordinal()], headerMap),
							GetCSVString(inData, columnNames[ColumnIndex.COUNTER.ordinal()], headerMap));

					// Maintain imported numeric age if there's no birthday.
					String aAge = GetCSVString(inData, columnNames[ColumnIndex.AGE.ordinal()], headerMap).trim();
					// The imported age is kept only when no birthday was given, since AddNewRunner
					// then worked out age 0 from the race-date fallback.
					String aBday = GetCSVString(inData, columnNames[ColumnIndex.BIRTHDAY.ordinal()], headerMap).trim();
					int lastRowImported = allRunnersTableModel.getRowCount() - 1;
					if (!aAge.isEmpty() && aBday.isEmpty()) {
						if (!Edition.current().hides(ColumnIndex.AGE)) {
							allRunnersTableModel.setValueAt(aAge, lastRowImported, ColumnIndex.AGE.ordinal());
						}
					}

					// New event types and teams found in the file are added to the settings. The
					// offset dialog is refreshed only when AddRaceType reports that the type was
					// new.
					if (!GetCSVString(inData, columnNames[ColumnIndex.EVENT.ordinal()], headerMap).isEmpty()) {
						if (raceSettings.AddRaceType(GetCSVString(inData,
								columnNames[ColumnIndex.EVENT.ordinal()], headerMap))) {
							startTimeOffsetsFrame.UpdateRaceTypes(raceSettings.GetRaceTypes());
						}
					}
					if (!GetCSVString(inData, columnNames[ColumnIndex.TEAM.ordinal()], headerMap).isEmpty()) {
						raceSettings.AddTeam(GetCSVString(inData,
								columnNames[ColumnIndex.TEAM.ordinal()], headerMap));
					}

				}
				firstLine = false;
			}
			br.close();

		} catch (IOException e) {
			// Read errors are only printed, and rows read before the error stay in the table.
			System.out.println(e.getMessage());
		}
	}

	public void UpdateTabTitle(String tabTitle, filteredRunnerViewPanel view) {
		runnersTabbedPane.setTitleAt(runnersTabbedPane.indexOfComponent(view), tabTitle);
	}
	
	/**
	 * Left-pads place with zeros to a width set by the runner count. Any count below 999 gives
	 * width 3, and larger counts give 4 to 6. Example: with 150 runners, place 7 becomes 007 and
	 * place 42 becomes 042; places of 100000 or more get no padding.
	 */
	public String GetPlaceString(int place) {
		int maxDigits = 2;  
		
		int runnerCnt = GetAllRunnersTableModel().getRowCount();
		if(runnerCnt < 99)
		{
			maxDigits = 2;
		}
		if(runnerCnt < 999)
		{
			maxDigits = 3;
		}
		else if(runnerCnt < 9999)
		{
			maxDigits = 4;
		}
		else if(runnerCnt < 99999)
		{
			maxDigits = 5;
		}
		else
		{
			maxDigits = 6;
		}
	
		int digitDiff = 0;  
		String zeroPadding = new String("");
		if(place < 10)
		{
			digitDiff = maxDigits - 1;
		} else 
			if(place < 100)
		{
			digitDiff = maxDigits - 2;
		}
		else 
			if(place < 1000)
		{
			digitDiff = maxDigits - 3;
		}	
		else 
			if(place < 10000)
		{
			digitDiff = maxDigits - 4;
		}		
		else 
			if(place < 100000) 
		{
			digitDiff = maxDigits - 5;
		}
			
		
		for(int i =0; i< digitDiff; i++)
		{
			zeroPadding = zeroPadding.concat("0");
		}

		return zeroPadding.concat(String.valueOf(place));
	}

	/**
	 * Rebuilds every filtered tab from the main table, then tells the live results that data
	 * changed.
	 */
	public void RefreshFilterViews() {
		for (int i = 0; i < filteredViewsMap.size(); i++) {
			filteredViewsMap.get(i).RefreshTableView();
		}
		LiveResults.changed();
	}

	/** Refreshes the finish order of every filtered tab. */
	public void RefreshFinishOrders() {
		for (int i = 0; i < filteredViewsMap.size(); i++) {
			filteredViewsMap.get(i).RefreshFinishOrder();
		}
		LiveResults.changed();
	}

	/**
	 * Shows background web activity in the status bar; the full message also
	 * goes to the tooltip. null clears it.
	 */
	public void SetWebStatus(String text) {
		statusMessageLabel.setText(text == null ? "" : text);
		statusMessageLabel.setToolTipText(text != null && !text.isEmpty() ? text : null);
	}

	/** Folder of the most recently written start/results sheet. */
	private File lastSheetFolder;

	public File GetLastSheetFolder() {
		return lastSheetFolder;
	}

	public boolean IsRegistered() {
		return true;
	}

	/**
	 * Clears the race before a load or a new race: settings, filtered tabs, search rows, all
	 * runners, undo history, the search text and the status text.
	 */
	private void Reinitialize() {
		LiveResults.raceOpened(this);
		raceSettings.Reinitialize();

		this.searchTabIndex = 1;
		// Removes the tab at index 1 while more than two remain, so only the main tab and the
		// search tab survive, and the insert point goes back to 1.
		while (runnersTabbedPane.getComponentCount() > 2) {
			runnersTabbedPane.remove(1);
		}

		// As in UpdateSearchResults, the flag keeps the search model listener from reading the
		// removed rows.
		ignoreSearchChangeEvent = true;
		while (searchRunnersModel.getRowCount() > 0) {
			searchRunnersModel.removeRow(0, false);
		}
		ignoreSearchChangeEvent = false;

		while (allRunnersTableModel.getRowCount() > 0) {
			allRunnersTableModel.removeRow(0, false);
		}

		filteredViewsMap.clear();
		// Undo history is dropped, so undo cannot bring back rows of the previous race.
		undoManager.discardAllEdits();

		searchIndexMap.clear();
		searchBoxTextField.setText("");
		statusLabel.setText("");
	}

	/**
	 * Case-insensitive bib match that returns the model row index, or 0 when no row matches.
	 */
	public int BibNumberToRowNumber(String bibnum) {
		for (int i = 0; i < allRunnersTableModel.getRowCount(); i++) {
			if (bibnum.equalsIgnoreCase(String.valueOf(allRunnersTableModel.getValueAt(i,
					ColumnIndex.BIB_NUMBER.ordinal())))) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Writes the race to a new temporary file on each call. DoSave also puts the path in the
	 * recent list and clears the dirty flag, so an autosave does both as well.
	 */
	public void AutoSaveTemporaryFile() {
		try {
			File tempFile = File.createTempFile("_lakeside", ".autosave");
			DoSave(tempFile);
			System.out.println("Saved " + tempFile.getAbsolutePath());
		} catch (IOException ex) {

		}
	}

	/**
	 * Writes the race file. The order is the settings tags, one comma line per runner, then the
	 * volunteer, receipt, sponsor and filter lines, one table-view line and the result lines.
	 * DoLoad accepts the lines in any order, except that ~RACES~ must come before ~OFFSETS~.
	 */
	public void DoSave(File myFile) {

		// The path goes into the recent list before the write starts, so it is listed even when
		// the write fails.
		AddToSaveTable(myFile.getAbsolutePath(), raceSettings.GetRaceName());

		try {
			FileWriter out = new FileWriter(myFile);
			// Commas in values become spaces, because loading splits runner lines on commas.
			out.write("~NAME~" + raceSettings.GetRaceName().replace(',', ' ') + "\n");
			out.write("~DIRECTOR~" + raceSettings.GetRaceDirectorName().replace(',', ' ') + "\n");
			out.write("~RACEDATE~" + raceSettings.GetRaceDate().replace(',', ' ') + "\n");

			// Each size is written as size%shirtCount%volunteerShirtCount. The counts are read from
			// the T-shirt tables, so they are rebuilt first from the stock a load stored.
			shirtManager.Refresh();
			out.write("~SHIRTS~");

			for (int i = 0; i < raceSettings.GetShirtSizes().length; i++) {
				out.write(String.valueOf(raceSettings.GetShirtSizes()[i]));
				out.write("%"
						+ shirtManager.GetShirtCountForSize(String.valueOf(raceSettings.GetShirtSizes()[i]))
						+ "%"
						+ shirtManager.GetVolunteerShirtCountForSize(String.valueOf(raceSettings.GetShirtSizes()[i])));

				if (i + 1 < raceSettings.GetShirtSizes().length) {
					out.write('~');
				}
			}

			out.write('\n');

			out.write("~RACES~");
			for (int i = 0; i < raceSettings.GetRaceTypes().length; i++) {
				out.write((String.valueOf(raceSettings.GetRaceTypes()[i])).replace(',', ' '));
				if (i + 1 < raceSettings.GetRaceTypes().length) {
					out.write('~');
				}
			}
			out.write('\n');

			out.write("~OFFSETS~");
			for (int i = 0; i < raceSettings.GetRaceTypes().length; i++) {
				// One offset per event type, by index, in the same order as the ~RACES~ line.
				out.write((String) startTimeOffsetsFrame.GetRaceTimeOffset(i));
				if (i + 1 < raceSettings.GetRaceTypes().length) {
					out.write('~');
				}
			}
			out.write('\n');

			out.write("~TEAMS~");
			for (int i = 0; i < raceSettings.GetTeamNames().length; i++) {
				out.write((String.valueOf(raceSettings.GetTeamNames()[i])).replace(',', ' '));
				if (i + 1 < raceSettings.GetTeamNames().length) {
					out.write('~');
				}
			}
			out.write('\n');
			
			// ~ inside hosted-by becomes a space, since ~ separates the fields of this line.
			out.write("~SCORING~" + RaceSettings.getSignificant() + "~" + raceSettings.GetMaxCounters() + "~"
					+ raceSettings.GetHostedBy().replace('~', ' ').replace(',', ' ') + "\n");

			// Writes every model column in order. A null cell is written as the word null, and on
			// load only the UUID column turns that back into a fresh value.
			for (int r = 0; r < allRunnersTableModel.getRowCount(); r++) {
				for (int c = 0; c < allRunnersTableModel.getColumnCount(); c++) {
					out.write(String.valueOf(allRunnersTableModel.getValueAt(r, c)).replace(',', ' '));
					if (c + 1 < allRunnersTableModel.getColumnCount()) {
						out.write(',');
					}
				}
				out.write('\n');
			}

			for (int i = 0; i < myVolunteerTable.GetRowCount(); i++) {
				out.write("~VOLUNTEER~");
				String[] volunteerValues = myVolunteerTable.GetRowAt(i);
				for (int c = 0; c < volunteerValues.length; c++) {
					// Every value is followed by ~, so the line ends with ~, and the split on load
					// drops the trailing empty piece.
					out.write(volunteerValues[c].replace(',', ' ') + "~");
				}
				out.write('\n');
			}

			for (int i = 0; i < myRcptTable.GetRowCount(); i++) {
				out.write("~RECEIPT~");
				String[] receiptValues = myRcptTable.GetRowAt(i);
				for (int c = 0; c < receiptValues.length; c++) {
					out.write(receiptValues[c].replace(',', ' ') + "~");
				}
				out.write('\n');
			}
			
			for (int i = 0; i < mySponsorTable.GetRowCount(); i++) {
				out.write("~SPONSOR~");
				String[] sponsorValues = mySponsorTable.GetRowAt(i);
				for (int c = 0; c < sponsorValues.length; c++) {
					out.write(sponsorValues[c].replace(',', ' ') + "~");
				}
				out.write('\n');
			}

			for (int i = 0; i < filteredViewsMap.size(); i++) {
				filteredRunnerViewPanel currentFilter = filteredViewsMap.get(i);
				out.write("~FILTER~");
				out.write(currentFilter.GetFilterName().replace(',', ' ')
						+ "~"
						+ currentFilter.GetEventFilterString().replace(',', ' ')
						+ "~"
						+ String.valueOf(currentFilter.GetMinAge()).replace(',', ' ')
						+ "~"
						+ String.valueOf(currentFilter.GetMaxAge()).replace(',', ' ')
						+ "~");
				// The sex filter is written as one word, which DoLoad maps back to the two flags.
				if (currentFilter.isMale() && currentFilter.isFemale()) {
					out.write("BOTH");
				} else if (currentFilter.isFemale()) {
					out.write("FEMALE");
				} else if (currentFilter.isMale()) {
					out.write("MALE");
				} else {
					out.write("NONE");
				}
				out.write('\n');
			}

			// Only hidden columns are listed, by header name. The line is written even when the
			// list is empty, so a load always takes the saved view rather than the load defaults.
			out.write("~TABLEVIEW~");
			for (int i = 0; i < myTableColumnFilter.length; i++) {
				if (!myTableColumnFilter[i]) {
					out.write(columnNames[i].replace(',', ' ') + "~");
				}
			}

			out.write('\n');

			for (int i = 0; i < raceClock.GetTimeTable().getRowCount(); i++) {
				out.write("~RESULT~");
				for (int c = 0; c < raceClock.GetTimeTable().getColumnCount(); c++) {
					out.write(raceClock.GetTimeTable().getValueAt(i, c) + "<<>>");
				}
				out.write('\n');
			}

			out.close();
			unsavedChanges = false;
			statusLabel.setText("");

		} catch (IOException ex) {
			System.out.println(ex.getMessage());
			// The race on screen is not in the file, so it stays unsaved.
			unsavedChanges = true;
			statusLabel.setText("**Unsaved Changes**");
			JOptionPane.showMessageDialog(getFrame(), "The race was not saved to " + myFile.getName() + ": "
					+ ex.getMessage(), "Save", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void AddVolunteerFromWeb(Object[] rowData) {
		myVolunteerTable.AddRow(rowData);
	}

	/**
	 * Writes a header row of column names and then every runner. Each value goes through
	 * CsvUtil.escape instead of having its commas replaced, as DoSave does.
	 */
	private void DoExport(File myFile) {
		try {

			FileWriter out = new FileWriter(myFile);

			for (int i = 0; i < allRunnersTableModel.getColumnCount(); i++) {
				out.write(CsvUtil.escape(allRunnersTableModel.getColumnName(i)));
				if (i + 1 < allRunnersTableModel.getColumnCount()) {
					out.write(',');
				}
			}
			out.write('\n');

			for (int r = 0; r < allRunnersTableModel.getRowCount(); r++) {
				for (int c = 0; c < allRunnersTableModel.getColumnCount(); c++) {
					out.write(CsvUtil.escape(allRunnersTableModel.getValueAt(r, c)));
					if (c + 1 < allRunnersTableModel.getColumnCount()) {
						out.write(',');
					}
				}
				out.write('\n');
			}
			out.close();

		} catch (IOException ex) {
			System.out.println(ex.getMessage());
			JOptionPane.showMessageDialog(getFrame(), "The runners were not exported: " + ex.getMessage(), "Export",
					JOptionPane.ERROR_MESSAGE);
		}

	}

	/** Puts a dialog value in its column, unless the edition hides that field. */
	private void SetIfShown(Object value, int row, ColumnIndex column) {
		if (!Edition.current().hides(column)) {
			allRunnersTableModel.setValueAt(value, row, column.ordinal());
		}
	}

	/**
	 * Called when the registration form closes complete: it adds a new row when editMode is false
	 * and otherwise updates editRow.
	 */
	private void DoRegisterRunner() {
		// Birthday -> Age conversion is skipped in editions that hide the
		// birthday: the form's Age field is used as-is.
		Edition edition = Edition.current();
		boolean useBirthday = !edition.hides(ColumnIndex.BIRTHDAY);
		String age;
		// With birthdays shown, GetAge returns the birthday text, month/day/year, which is also
		// stored in the Birthday column, and age is worked out for race day. Otherwise the form's
		// age text is used as it is.
		if (useBirthday) {
			String[] raceDateParts = raceSettings.GetRaceDate().split("/");
			Date raceDate = new GregorianCalendar(Integer.valueOf(raceDateParts[2]), Integer.valueOf(raceDateParts[0]), Integer.valueOf(raceDateParts[1]))
					.getTime();

			String[] birthdayParts = regFrame.GetAge().split("/");
			Date birthDate = new GregorianCalendar(Integer.valueOf(birthdayParts[2]), Integer.valueOf(birthdayParts[0]), Integer.valueOf(birthdayParts[1]))
					.getTime();

			age = String.valueOf(dateDifference(raceDate, birthDate));
		} else {
			age = regFrame.GetAgeText();
		}

		if (!editMode) {
			// Cells in ColumnIndex order; Counter holds X when the form's counter box is set and
			// is empty otherwise.
			Object[] newRow = new Object[] { regFrame.GetLastName(), regFrame.GetFirstName(), regFrame.GetSex(),
					age, regFrame.GetAge(), regFrame.GetShirtSize(), regFrame.GetBibNumber(),
					regFrame.GetEvent(), regFrame.GetEmail(), regFrame.IsWaiverSigned(), regFrame.IsPaid(), "", // Race
																												// Time
					new Date(), UUID.randomUUID().toString(), "", // Place
					regFrame.GetAdd1(), regFrame.GetAdd2(), regFrame.GetCity(), regFrame.GetState(),
					regFrame.GetZipcode(), regFrame.GetPhone(), regFrame.GetRegistered(), regFrame.GetTeamName(),
					"", // Adjusted
						// Race Time
					"", // Splits
					regFrame.GetStartTimeOffset(), regFrame.IsCounter() ? "X" : "" // Counter marker
			};

			// Columns this edition doesn't have are filled with an inert default.
			Object[] inert = new Object[ColumnIndex.SIZEOF.ordinal()];
			// Waiver and paid default to false and Registered to 0; other hidden columns get empty
			// text.
			inert[ColumnIndex.WAIVER.ordinal()] = false;
			inert[ColumnIndex.PAID.ordinal()] = false;
			inert[ColumnIndex.REGISTERED.ordinal()] = new Integer(0);
			for (int c = 0; c < newRow.length; c++) {
				if (edition.hides(c)) {
					newRow[c] = inert[c] != null ? inert[c] : "";
				}
			}

			allRunnersTableModel.addRow(newRow);

		} else {
			// A negative editRow means there is no target, and nothing is written.
			if (editRow >= 0) {
				editMode = false;
				// Fields not in this edition leave the row untouched.
				allRunnersTableModel.setValueAt(regFrame.GetLastName(), editRow, ColumnIndex.LASTNAME.ordinal());
				allRunnersTableModel.setValueAt(regFrame.GetFirstName(), editRow, ColumnIndex.FIRSTNAME.ordinal());
				allRunnersTableModel.setValueAt(regFrame.GetSex(), editRow, ColumnIndex.SEX.ordinal());

				// Age and birthday are left alone only when the row had no
				// birthday and the user didn't change it.
				Object oldBirthdayObject = allRunnersTableModel.getValueAt(editRow,
						ColumnIndex.BIRTHDAY.ordinal());
				boolean oldBirthdayEmpty = (oldBirthdayObject == null)
						|| String.valueOf(oldBirthdayObject).trim().isEmpty();

				if (!useBirthday || !oldBirthdayEmpty || (regFrame.IsBirthdayChanged())) {
					SetIfShown(age, editRow, ColumnIndex.AGE);
					SetIfShown(regFrame.GetAge(), editRow, ColumnIndex.BIRTHDAY);
				}

				SetIfShown(regFrame.GetShirtSize(), editRow, ColumnIndex.SHIRT_SIZE);
				allRunnersTableModel.setValueAt(regFrame.GetBibNumber(), editRow, ColumnIndex.BIB_NUMBER.ordinal());
				allRunnersTableModel.setValueAt(regFrame.GetEvent(), editRow, ColumnIndex.EVENT.ordinal());
				SetIfShown(regFrame.GetEmail(), editRow, ColumnIndex.EMAIL);
				SetIfShown(regFrame.IsWaiverSigned(), editRow, ColumnIndex.WAIVER);
				SetIfShown(regFrame.IsPaid(), editRow, ColumnIndex.PAID);
				SetIfShown(regFrame.GetAdd1(), editRow, ColumnIndex.ADDRESS_LINE_1);
				SetIfShown(regFrame.GetAdd2(), editRow, ColumnIndex.ADDRESS_LINE_2);
				SetIfShown(regFrame.GetCity(), editRow, ColumnIndex.CITY);
				SetIfShown(regFrame.GetState(), editRow, ColumnIndex.STATE);
				SetIfShown(regFrame.GetZipcode(), editRow, ColumnIndex.ZIPCODE);
				SetIfShown(regFrame.GetPhone(), editRow, ColumnIndex.PHONE);
				SetIfShown(regFrame.GetRegistered(), editRow, ColumnIndex.REGISTERED);
				allRunnersTableModel.setValueAt(regFrame.GetTeamName(), editRow, ColumnIndex.TEAM.ordinal());
				allRunnersTableModel.setValueAt(regFrame.GetStartTimeOffset(), editRow,
						ColumnIndex.PARTICIPANT_START_TIME_OFFSET.ordinal());
				allRunnersTableModel.setValueAt(regFrame.IsCounter() ? "X" : "", editRow,
						ColumnIndex.COUNTER.ordinal());
				// Edit state ends here. The search tab is rebuilt because the edited row may no
				// longer match the search text.
				editRow = -1;
				UpdateSearchResults();
			}

		}
		
		RefreshFilterViews();
	}

	/**
	 * Drops the panel from both lists and moves the insert point back by one, keeping filtered
	 * tabs between the main tab and the search tab.
	 */
	private void RemoveTab(Component selectedTab) {
		this.filteredViewsMap.remove(selectedTab);
		this.runnersTabbedPane.remove(selectedTab);
		searchTabIndex--;
	}

	/**
	 * Builds a filtered tab from the division dialog's fields, inserts it before the search tab
	 * and registers it, so saves and refreshes include it.
	 */
	private void CreateNewFilterTab() {
		filteredRunnerViewPanel filterPanel = new filteredRunnerViewPanel(
				raceDivisionCreator.GetDivisionName(),
				raceDivisionCreator.IsMaleSelected(),
				raceDivisionCreator.IsFemaleSelected(),
				raceDivisionCreator.GetMinAge(),
				raceDivisionCreator.GetMaxAge(),
				raceDivisionCreator.GetEventFilters(),
				this);
				
		// A panel hides itself to leave; only when doRemoveSelf returns true is its tab removed.
		filterPanel.addComponentListener(new ComponentAdapter() {
			public void componentHidden(ComponentEvent e) {
				if (((filteredRunnerViewPanel) e.getComponent()).doRemoveSelf()) {
					RemoveTab(e.getComponent());
				}
			}

			@Override
			public void componentShown(ComponentEvent e) {
			}
		});
		
		filteredViewsMap.add(filterPanel);
		this.runnersTabbedPane.insertTab(raceDivisionCreator.GetDivisionName(), null, filterPanel, new String(""),
				searchTabIndex);
		this.runnersTabbedPane.validate();
		searchTabIndex++;
	}

	// <editor-fold defaultstate="collapsed" desc="Get/Set Method Pairs">
	public EventTimeOffsetsGUI GetStartTimeOffsetsFrame() {
		return startTimeOffsetsFrame;
	}
	// </editor-fold>

	private void MarkUnsavedChanges() {
		unsavedChanges = true;
		statusLabel.setText("**Unsaved Changes**");
	}
	/** The live team-scores window (created on first use). */
	private TeamScoresFrame teamScoresFrame;

	/** Shows the team scores window, creating it on first use. */
	public void ShowTeamScores() {
		if (teamScoresFrame == null) {
			teamScoresFrame = new TeamScoresFrame(this);
			teamScoresFrame.setIconImage(mainIcon);
		}
		teamScoresFrame.showScores();
	}

	/**
	 * Opens the team-scoring setup dialog. Accepted changes mark the document
	 * unsaved and refresh an open team scores window.
	 */
	public void ShowTeamScoringSettings() {
		if (new TeamScoringSettingsDialog(getFrame(), raceSettings).showDialog()) {
			MarkUnsavedChanges();
			if (teamScoresFrame != null && teamScoresFrame.isVisible()) {
				teamScoresFrame.refresh();
			}
		}
	}

	/**
	 * Exports a start sheet or a results sheet as Excel or PDF. It picks the mode, the format and
	 * a file, builds the meet from the current race, writes it and offers to open it.
	 */
	public void ExportMeetSheet(boolean forStartSheet)
	{
		MeetSheetExporter.Mode mode;
		String kind;
		if (forStartSheet) {
			mode = MeetSheetExporter.Mode.START;
			kind = " Start Sheet";
		} else {
			// Ask whether this is the real results sheet or a mid-race printout.
			// Provisional is the default choice.
			Object[] choices = { "Provisional", "Final", "Cancel" };
			int answer = JOptionPane.showOptionDialog(getFrame(),
					"Provisional: the race is still running. Skiers without a time are left blank\n"
							+ "and scored as not finished.\n\n"
							+ "Final: the race is over. Skiers marked DNF stay DNF; skiers without a time are marked DNS.",
					"Results Sheet", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
					null, choices, choices[0]);
			if (answer == 0) {
				mode = MeetSheetExporter.Mode.PROVISIONAL;
				kind = " Provisional Results";
			} else if (answer == 1) {
				mode = MeetSheetExporter.Mode.FINAL;
				kind = " Final Results";
			} else {
				return;
			}
		}

		// The suggested name is the race name plus the kind, with characters Windows forbids in
		// file names turned into spaces. Example: Relay 5/7 gives Relay 5 7 Start Sheet.
		String suggested = (raceSettings.GetRaceName() + kind).replaceAll("[\\\\/:*?\"<>|]", " ").trim();

		Boolean pdf = ChooseSheetFormat(forStartSheet ? "Start Sheet" : "Results Sheet");
		if (pdf == null) {
			return; // cancelled
		}
		String ext = pdf ? "pdf" : "xlsx";

		// Starts in the last sheet folder. That is null the first time, and JFileChooser then uses
		// the user's default folder.
		JFileChooser chooser = new JFileChooser(lastSheetFolder);
		chooser.setDialogTitle(forStartSheet ? "Save Start Sheet" : "Save Results Sheet");
		chooser.setFileFilter(pdf
				? new javax.swing.filechooser.FileNameExtensionFilter("PDF document (*.pdf)", "pdf")
				: new javax.swing.filechooser.FileNameExtensionFilter("Excel Workbook (*.xlsx)", "xlsx"));
		chooser.setSelectedFile(new File(lastSheetFolder, suggested + "." + ext));
		if (chooser.showSaveDialog(getFrame()) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File target = chooser.getSelectedFile();
		// The extension is added when missing, so the exists check below sees the real file name.
		if (!target.getName().toLowerCase().endsWith("." + ext)) {
			target = new File(target.getParentFile(), target.getName() + "." + ext);
		}
		if (target.exists()) {
			int choice = JOptionPane.showConfirmDialog(getFrame(),
					target.getName() + " already exists. Replace it?",
					"Replace File", JOptionPane.YES_NO_OPTION);
			if (choice != JOptionPane.YES_OPTION) {
				return;
			}
		}
		// Remembered only after the user confirms, for the next export's chooser.
		lastSheetFolder = target.getParentFile();

		// Built only after a file is chosen, so a cancel earlier costs no work.
		MeetSheetExporter.Meet meet = MeetSheetBuilder.build(this, mode);
		try {
			if (pdf) {
				MeetSheetPdf.write(target, meet);
			} else {
				MeetSheetExporter.write(target, meet);
			}
		} catch (IOException e) {
			JOptionPane.showMessageDialog(getFrame(),
					"Could not save " + target.getName() + ":\n" + e.getMessage()
							+ "\n\nIf the file is open in " + (pdf ? "a PDF reader" : "Excel")
							+ ", close it and try again.",
					"Save Failed", JOptionPane.ERROR_MESSAGE);
			return;
		}

		StringBuilder msg = new StringBuilder("Saved ").append(target.getName()).append(".");
		// Builder warnings are listed only for results sheets.
		if (!forStartSheet && !meet.warnings.isEmpty()) {
			msg.append("\n\nCheck these before using the scores:");
			for (String w : meet.warnings) {
				msg.append("\n  - ").append(w);
			}
		}
		msg.append("\n\nOpen it now?");
		int open = JOptionPane.showConfirmDialog(getFrame(), msg.toString(),
				forStartSheet ? "Start Sheet" : "Results Sheet", JOptionPane.YES_NO_OPTION,
				JOptionPane.INFORMATION_MESSAGE);
		if (open == JOptionPane.YES_OPTION) {
			try {
				Desktop.getDesktop().open(target);
			} catch (Exception e) {
				JOptionPane.showMessageDialog(getFrame(), "Could not open the file: " + e.getMessage());
			}
		}
		// Offer a Final sheet to the web as well.
		if (mode == MeetSheetExporter.Mode.FINAL) {
			WebFinal.offerAfterExport(this, target, meet);
		}
	}

	/** Remembered "PDF instead of Excel" choice for this session. */
	private Boolean sheetFormatPdf; // null until first asked

	/**
	 * Asks Excel or PDF, defaulting to the last choice, or else to Excel when
	 * Excel is installed and to PDF when it's not. null = cancelled.
	 */
	public Boolean ChooseSheetFormat(String sheetName)
	{
		boolean excel = ExcelCheck.installed();
		// The default button is the last answer this session; the first time, it is PDF only when
		// Excel is not installed.
		boolean defaultPdf = sheetFormatPdf != null ? sheetFormatPdf : !excel;
		Object[] choices = { "Excel (.xlsx)", "PDF (.pdf)", "Cancel" };
		int answer = JOptionPane.showOptionDialog(getFrame(),
				"Save the " + sheetName.toLowerCase() + " as:\n\n"
				+ "Excel: opens in Microsoft Excel (or another spreadsheet program).\n"
				+ "PDF: the same layout; opens in any web browser or PDF reader. "
				+ "Use this if the PC doesn't have Excel."
				+ (excel ? "" : "\n\nMicrosoft Excel wasn't found on this PC."),
				sheetName, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
				null, choices, choices[defaultPdf ? 1 : 0]);
		// Cancel, or closing the dialog (-1), returns null and keeps the remembered choice.
		if (answer != 0 && answer != 1) {
			return null;
		}
		sheetFormatPdf = (answer == 1);
		return sheetFormatPdf;
	}

	public XTableColumnModel GetTableColumnModel() {
		return allRunnersColumnModel;
	}

	/**
	 * Returns the live array, so a caller's changes take effect at the next InitializeColumnView.
	 */
	public boolean[] GetColumnFilterArray() {
		return myTableColumnFilter;
	}

	public String[] GetColumnNames() {
		return columnNames;
	}

	public void InitializeColumnView() {
		Edition edition = Edition.current();
		// A column shows only when the user's filter allows it and the edition does not hide it.
		for (int i = 0; i < myTableColumnFilter.length; i++) {
			allRunnersColumnModel.setColumnVisible(allRunnersColumnModel.getColumnByModelIndex(i),
					myTableColumnFilter[i] && !edition.hides(i));
		}
	}

	/** Switch the running application to another edition and refresh the UI. */
	public void SetEdition(Edition edition) {
		Edition.setCurrent(edition);
		ApplyEdition();
		statusLabel.setText("Switched to " + edition.getLabel() + ".");
	}

	/** Re-apply the current edition to menus, table columns, the dialogs, and the title. */
	public void ApplyEdition() {
		// Hides registration-only tools in editions without them, then pushes the edition to the
		// column view, the dialogs and the title.
		Edition edition = Edition.current();

		// Race-registration oriented tools.
		boolean full = edition.showsRegistrationTools();
		tshirtManagement.setVisible(full);
		manageReceiptsMenuItem.setVisible(full);
		manageVolunteerMenuItem.setVisible(full);
		manageSponsorMenuItem.setVisible(full);
		emailNotificationMenuItem.setVisible(full);
		jSeparator8.setVisible(full);
		jSeparator7.setVisible(full);

		InitializeColumnView();
		regFrame.SetEdition(edition);
		raceSettings.SetEdition(edition);
		raceClock.SetEdition(edition);
		UpdateTitle();
	}

	/**
	 * The title is the base name, then " - race name" when one is set, then the High School label
	 * in that edition, then the trial marker when unlicensed.
	 */
	private void UpdateTitle() {
		String title = appTitle;
		if (raceSettings != null && raceSettings.GetRaceName() != null && !raceSettings.GetRaceName().isEmpty()) {
			title = title + " - " + raceSettings.GetRaceName();
		}
		if (Edition.current() == Edition.HIGH_SCHOOL) {
			title = title + " [" + Edition.HIGH_SCHOOL.getLabel() + "]";
		}
		if (!registered) {
			title = title + " "
					+ "** Free Trial **";
		}
		getFrame().setTitle(title);
	}

	public Vector<filteredRunnerViewPanel> GetFilterMap() {
		return filteredViewsMap;
	}

	public int GetTabCount() {
		return runnersTabbedPane.getTabCount();
	}

	public String GetTabTitle(int tabIndex) {
		return runnersTabbedPane.getTitleAt(tabIndex);
	}

	/**
	 * Entry i of filteredViewsMap sits at tab i + 1. Panels are compared by identity, and 0 is
	 * returned when the panel is not in the list.
	 */
	public int GetMyTab(filteredRunnerViewPanel self) {

		for (int i = 0; i < filteredViewsMap.size(); i++) {
			if (filteredViewsMap.get(i) == self) {
				return (i + 1);
			}
		}
		return 0;
	}

	/**
	 * Tab 0 maps to the main model and tab k to filtered panel k - 1. An index past the panels
	 * returns null; example: with two filtered tabs, ids 1 and 2 give their models and 3, the
	 * search tab, gives null.
	 */
	public UndoableTableModel GetTableModelFromTab(int id) {
		if (id == 0) {
			return allRunnersTableModel;
		} else if ((id - 1) < filteredViewsMap.size()) {
			return filteredViewsMap.get(id - 1).GetTableModel();
		}

		return null;
	}

	// </editor-fold>

	// Variables declaration
	private JButton addRunnerButton;
	private JMenuItem addRunnerMenuItem;
	private JMenuItem assignBibMenuItem;
	private JButton createRaceGroup;
	private JButton deleteRunnerButton;
	private JMenuItem deleteRunnerMenuItem;
	private JMenuItem downloadCSVImportMenuItem;
	private JButton editButton;
	private JMenu editMenu;
	private JMenuItem editTableViewMenuItem;
	private JMenuItem emailNotificationMenuItem;
	private JMenu eventCowServerLoad;

	private JMenuItem exportMenuItem;
	private JButton genTestButton;
	private JMenuItem generateReportItem;
	private JMenuItem importMenuItem;
	private JMenuItem jMenuItem1;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JPanel jPanel3;
	private JScrollPane jScrollPane1;
	private JScrollPane jScrollPane2;
	private JSeparator jSeparator1;
	private JPopupMenu.Separator jSeparator10;
	private JPopupMenu.Separator jSeparator11;
	private JSeparator jSeparator2;
	private JSeparator jSeparator3;
	private JSeparator jSeparator4;
	private JSeparator jSeparator5;
	private JSeparator jSeparator6;
	private JPopupMenu.Separator jSeparator7;
	private JPopupMenu.Separator jSeparator8;
	private JPopupMenu.Separator jSeparator9;

	private JMenuItem loadMenuItem;
	private JPanel mainPanel;
	private JMenuItem manageReceiptsMenuItem;
	private JMenuItem manageSponsorMenuItem;

	private JMenuItem manageVolunteerMenuItem;
	private JMenuItem manualResultEntry;
	private JMenuBar menuBar;
	private JMenuItem newMenuItem;
	private JMenuItem postResultsOnlineMenuItem;
	private JMenuItem printMenuItem;
	private JProgressBar progressBar;
	private JMenu purchaseMenu;
	private JMenuItem raceMenuItem;
	private JMenuItem raceViewMenuItem;
	private JMenu recentMenu;
	private JMenuItem redoMenuItem;
	private JMenuItem registerMenuItem;
	private JButton resultsButton;
	private JTable runnerTable;

	private JTabbedPane runnersTabbedPane;
	private JMenuItem saveAsMenuItem;

	private JButton saveButton;

	private JMenuItem saveMenuItem;
	private JMenuItem searchAndReplaceMenuItem;
	private JTextField searchBoxTextField;

	private JLabel searchLabel;
	private JTable searchTable;

	private JMenuItem setEventTimeOffsetsMenuItem;
	private JButton startRaceButton;
	private JLabel statusAnimationLabel;
	private JLabel statusLabel;
	private JLabel statusMessageLabel;
	private JPanel statusPanel;
	private JMenuItem syncOnlineMenuItem;
	private JMenu toolsMenu;
	private JMenuItem tshirtManagement;
	private JMenuItem undoMenuItem;
	private JMenuItem viewRaceResultsMenuItem;
	private JButton webImportButton;
	private JButton webResultsButton;
	private JButton startSheetButton;
	private JButton resultsSheetButton;

	private final Timer messageTimer;
	private final Timer busyIconTimer;
	private final Icon idleIcon;

	/**
	 * Fifteen animation frames, filled from the resource map in the constructor.
	 */
	private final Icon[] busyIcons = new Icon[15];
	private int busyIconIndex = 0;
	private JDialog aboutBox;
	// End of variables declaration//GEN-END:variables

}
