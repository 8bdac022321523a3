package torlalor;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Filtered View Panel Filters runners using settings preformed by associated
 * dialog box.
 */
public class filteredRunnerViewPanel extends javax.swing.JPanel {

    private final UndoableTableModel filteredViewTableModel = new UndoableTableModel(); 
    public RaceViewCreator myRaceDetails;
    public boolean _removeSelf = false;
    TorlaLorView _torlaLorViewPtr;
    boolean _showMale;  
    boolean _showFemale;
    /**
     * True while this panel rebuilds or re-places its own rows, so the model listener does not
     * treat those changes as user edits.
     */
    private boolean ignoreAdd;
    private int _minAge,  _maxAge;
    private String[] _eventFilters;
    /**
     * Upper age at or above which ageFits treats the range as all ages, letting rows with no
     * numeric age through.
     */
    static final int ALL_AGES_MAX = 110;

    /**
     * Constructor.
     * Takes in all values required to build a filteredViewTableModel, any 
     * measurement done for real age or adjusted age should be done using the 
     * parent TorlaLorView object pointer.
     * @param name  - name to be associated with this table
     * @param showMale - boolean, true if male competitors are to be included
     * @param showFemale - - boolean, true if Female competitors are to be 
     * included
     * @param minAge - low age cut off
     * @param maxAge - high age cut off
     * @param eventFilters - list of event names to include
     * @param view - runner table to filter 
     */
    public filteredRunnerViewPanel(String name, boolean showMale, boolean showFemale, int minAge, int maxAge, Object[] eventFilters, TorlaLorView view) {
        initComponents();
        _torlaLorViewPtr = view;
        ignoreAdd = false; 
        _showMale = showMale;
        _showFemale = showFemale;
        _minAge = minAge;
        _maxAge = maxAge;
        // Copies the filters so later changes to the caller's array do not alter this view; a
        // non-String element throws ArrayStoreException.
        _eventFilters = Arrays.copyOf(eventFilters, eventFilters.length, String[].class);
        viewNameLabel.setText(name);
        //Link Panel Table to View Table
        //create filteredViewTableModel (model of this class) with names from view
        for (int i = 0; i < _torlaLorViewPtr.GetAllRunnersTableModel().getColumnCount(); i++) {
            // Columns mirror the main runner model in the same order, so ColumnIndex ordinals
            // address the same data in both models.
            filteredViewTableModel.addColumn(_torlaLorViewPtr.GetAllRunnersTableModel().getColumnName(i));
        }
        //Link Column Model
        filteredTable.setColumnModel(_torlaLorViewPtr.GetTableColumnModel());
        
        myRaceDetails = new RaceViewCreator();
        //upon completion of editing the dialog
        myRaceDetails.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
            }

            @Override
            public void componentHidden(ComponentEvent e) {
                // Hiding the dialog ends an edit; settings are applied only when IsComplete()
                // reports true.
                if (myRaceDetails.IsComplete()) {
                    // Must run before the refresh, which filters on the fields set here.
                    UpdateFilterDetails();
                    RefreshTableView();  //filter detail have changed so we refresh the filtered view
                }
            }
        });
        //for user edits of the view
        filteredViewTableModel.addTableModelListener(
                new TableModelListener() {
                    public void tableChanged(TableModelEvent e) {                        
                        // Only cell edits are forwarded; a first row of -1 marks a header or
                        // structure change and carries no cell value.
                        if(!ignoreAdd && e.getFirstRow() > -1)
                        {
                            // The UUID is read from the changed row, which the event gives as a model
                            // index, so it need not be the selected row.
                            String uuid = String.valueOf(filteredViewTableModel.getValueAt(e.getFirstRow(),TorlaLorView.ColumnIndex.UUID.ordinal()));                            
                            //get source of update and update main all table runner table
                            _torlaLorViewPtr.EditRunnersTableByUUID(filteredViewTableModel.getValueAt(e.getFirstRow(), e.getColumn()), e.getColumn(), uuid);
                        }
                    }
                });

        //user row selection event
        filteredTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                if (filteredTable.getSelectedRow() > -1) {
                    //get UUID from select row in table
                    String UUID = String.valueOf(filteredViewTableModel.getValueAt(filteredTable.convertRowIndexToModel(filteredTable.getSelectedRow()),TorlaLorView.ColumnIndex.UUID.ordinal()));
                    //highlight selection in TorlaLorView
                    _torlaLorViewPtr.SelectRunnersTableByUUID(UUID);
                }
            }
        });
        // Fills the table only after the listeners are attached, so the first load goes through
        // the same ignoreAdd guard as later refreshes.
        this.RefreshTableView();
    }

    /**
     * returns true if the age given fits within the bounds
     * @param age - string age of runner
     * @return 
     */
    boolean ageFits(Object age){
        // Null becomes an empty string and spaces are trimmed, so " 25 " parses as 25.
        String inAge = age == null?"":String.valueOf(age).trim();
        try{
            int ageToCheck = Integer.parseInt(inAge);
            // Both bounds are inclusive: with a range of 20 to 29, ages 20 and 29 fit and 30 does
            // not.
            return (!(ageToCheck < _minAge || ageToCheck > _maxAge));
        }
        catch(NumberFormatException e){
            // if non integer age
            //if ages are default return true
            return _minAge <= 0 && _maxAge >= ALL_AGES_MAX;   
        }
    }
    
    /**
     * get method for table model used by filtered Table
     * @return 
     */
    public UndoableTableModel GetTableModel() {
        return filteredViewTableModel;
    }   

    /**
     * Updates fields based on the associated dialog box
     */
    public void UpdateFilterDetails() {
        _minAge = myRaceDetails.GetMinAge();
        _maxAge = myRaceDetails.GetMaxAge();  
        _showMale = myRaceDetails.IsMaleSelected();
        _showFemale = myRaceDetails.IsFemaleSelected();
        // The dialog's filters are copied for the same reason as in the constructor.
        _eventFilters = Arrays.copyOf(myRaceDetails.GetEventFilters(), myRaceDetails.GetEventFilters().length, String[].class);
        viewNameLabel.setText(myRaceDetails.GetDivisionName());
        // The tab title follows the division name shown on this panel.
        _torlaLorViewPtr.UpdateTabTitle(viewNameLabel.getText(),this);
    }

    /**
     * Rebuilds Table View based on settings
     */
    public void RefreshTableView() {
        //clear table
        ignoreAdd = true;
        boolean add = false;
        filteredTable.removeAll();
        // Rows are removed from the front until none are left.
        while (filteredViewTableModel.getRowCount() > 0) {
            filteredViewTableModel.removeRow(0,false);
        }
        //rebuild all allRunnersTableModel
        if (_torlaLorViewPtr.GetAllRunnersTableModel() != null) {
            for (int i = 0; i < _torlaLorViewPtr.GetAllRunnersTableModel().getRowCount(); i++) {
                add = false;
                //IF Event in _eventFilters
                //  IF Age is in range
                boolean eventMatches = false;
                // eventMatches becomes true when the runner's event matches any filter, ignoring case,
                // and only such rows go on to the age and sex checks; with an empty filter list no
                // row is kept.
                for(int eventIndex = 0; eventIndex < _eventFilters.length;eventIndex ++){                                        
                    if (String.valueOf(_torlaLorViewPtr.GetAllRunnersTableModel().getValueAt(i, TorlaLorView.ColumnIndex.EVENT.ordinal())).equalsIgnoreCase(_eventFilters[eventIndex])) {
                        eventMatches = true;
                    }
                }
                try {
                    if (eventMatches) {
                        if (ageFits(_torlaLorViewPtr.GetAllRunnersTableModel().getValueAt(i, TorlaLorView.ColumnIndex.AGE.ordinal()))) {
                            //IF Male AND Female
                            if (_showMale && _showFemale) {
                                add = true;
                            } else // IF Male
                            if (_showMale && String.valueOf(_torlaLorViewPtr.GetAllRunnersTableModel().getValueAt(i, TorlaLorView.ColumnIndex.SEX.ordinal())).equalsIgnoreCase("Male")) {
                                add = true;
                            } else // IF Female
                            if (_showFemale && String.valueOf(_torlaLorViewPtr.GetAllRunnersTableModel().getValueAt(i, TorlaLorView.ColumnIndex.SEX.ordinal())).equalsIgnoreCase("Female")) {
                                add = true;
                            }
                        }
                    }

                } catch (NumberFormatException E) {
                    //parsing error
                    //ignore row
                    System.err.println(E.getMessage());
                    add = false;
                }

                //Add Row
                if(add){
                    if(_torlaLorViewPtr.GetAllRunnersTableModel().getRowCount() > i)
                    {
                        filteredViewTableModel.addRow((_torlaLorViewPtr.GetAllRunnersTableModel().getRow(i)));
                    }
                }
            }
            //Add in place 
            RefreshFinishOrder();
        }
        // Forwarding of user edits resumes only after all rows and places are written.
        ignoreAdd = false;
    }

    /**
     * Adds place based on finish time, Function does not calculate times it 
     * uses values from parent table
     */
    public void RefreshFinishOrder()  {
        // Writing places fires table events; ignoreAdd stops the model listener from pushing these
        // writes back to the main runner table.
        ignoreAdd = true;
        //sort the list of times and put the order into a hash map
        Hashtable<String, Integer> rowByTimeKey = new Hashtable();
        //get sole valid times form filtered table
        for (int i = 0; i < filteredViewTableModel.getRowCount(); i++) {
            // Whether a runner finished is judged on RACE_TIME, but the ranking order comes from
            // ADJUSTED_RACE_TIME.
            if (!(FinishStatus.notFinished(filteredViewTableModel.getValueAt(i, TorlaLorView.ColumnIndex.RACE_TIME.ordinal())))) {
                // The key joins adjusted time, UUID and row index so runners with equal times
                // still get separate entries; the value is the row index that receives the place.
                rowByTimeKey.put(String.valueOf(filteredViewTableModel.getValueAt(i, TorlaLorView.ColumnIndex.ADJUSTED_RACE_TIME.ordinal())) + "|" + String.valueOf(filteredViewTableModel.getValueAt(i, TorlaLorView.ColumnIndex.UUID.ordinal()))  + "|" + i, i);
            }
            else{                
                // Non-finishers are left out of the ranking. A runner marked DNS or DNF keeps that
                // mark in both the race time and place columns; one without a time keeps both blank.
                Object raceTime = filteredViewTableModel.getValueAt(i, TorlaLorView.ColumnIndex.RACE_TIME.ordinal());
                String dnsDnf = FinishStatus.isDns(raceTime) ? "DNS" : FinishStatus.isDnf(raceTime) ? "DNF" : "";
                filteredViewTableModel.setValueAt(dnsDnf, i, TorlaLorView.ColumnIndex.RACE_TIME.ordinal());
                filteredViewTableModel.setValueAt(dnsDnf, i, TorlaLorView.ColumnIndex.PLACE.ordinal());
            }
        }
        //Ordered list
        Vector<String> list = new Vector(rowByTimeKey.keySet());
        // Keys sort as text, so places follow the string order of the adjusted time, with ties
        // broken by UUID and then by row; adjusted times must sort correctly as text for places to
        // be right.
        Collections.sort(list);
        //get a string time vector
        Iterator<String> places = list.iterator();  //get iterator for times
        int currentPlace = 0;                    //set place counter

        //loop all events stored in the list(times in order)
        while (places.hasNext()) {
            // Incremented before use, so the first key gets place 1; with three finishers the
            // places are 1, 2 and 3 as formatted by GetPlaceString.
            currentPlace++;
            String nextPlaceTime = places.next();  //move iterator up and return old location

            try {
                //get current row object at from the hash map 
                //store place
                filteredViewTableModel.setValueAt(_torlaLorViewPtr.GetPlaceString(currentPlace), rowByTimeKey.get(nextPlaceTime), TorlaLorView.ColumnIndex.PLACE.ordinal());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ignoreAdd = false;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        editButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        filteredTable = new javax.swing.JTable();
        viewNameLabel = new javax.swing.JLabel();
        exportButton = new javax.swing.JButton();
        printButton = new javax.swing.JButton();
        resultsButton = new javax.swing.JButton();

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(torlalor.TorlaLorApp.class).getContext().getResourceMap(filteredRunnerViewPanel.class);
        setBackground(resourceMap.getColor("Form.background")); // NOI18N
        setToolTipText(resourceMap.getString("Form.toolTipText")); // NOI18N
        setName("Form"); // NOI18N

        editButton.setIcon(resourceMap.getIcon("editButton.icon")); // NOI18N
        editButton.setText(resourceMap.getString("editButton.text")); // NOI18N
        editButton.setToolTipText(resourceMap.getString("editButton.toolTipText")); // NOI18N
        editButton.setName("editButton"); // NOI18N
        editButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editButtonActionPerformed(evt);
            }
        });

        deleteButton.setIcon(resourceMap.getIcon("deleteButton.icon")); // NOI18N
        deleteButton.setText(resourceMap.getString("deleteButton.text")); // NOI18N
        deleteButton.setToolTipText(resourceMap.getString("deleteButton.toolTipText")); // NOI18N
        deleteButton.setName("deleteButton"); // NOI18N
        deleteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        filteredTable.setAutoCreateRowSorter(false);
        filteredTable.setModel(filteredViewTableModel);
        // Sorting uses NaturalRowSorter instead of the automatic sorter switched off above, so
        // view and model row indices can differ.
        filteredTable.setRowSorter(new NaturalRowSorter<>(filteredViewTableModel));

        filteredTable.setDoubleBuffered(true);
        filteredTable.setName("filteredTable"); // NOI18N
        filteredTable.setSelectionBackground(resourceMap.getColor("filteredTable.selectionBackground")); // NOI18N
        // Single selection keeps getSelectedRow pointing at the one row whose UUID the listeners
        // read.
        filteredTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(filteredTable);

        viewNameLabel.setFont(resourceMap.getFont("viewNameLabel.font")); // NOI18N
        viewNameLabel.setText(resourceMap.getString("viewNameLabel.text")); // NOI18N
        viewNameLabel.setName("viewNameLabel"); // NOI18N

        exportButton.setIcon(resourceMap.getIcon("exportButton.icon")); // NOI18N
        exportButton.setText(resourceMap.getString("exportButton.text")); // NOI18N
        exportButton.setToolTipText(resourceMap.getString("exportButton.toolTipText")); // NOI18N
        exportButton.setName("exportButton"); // NOI18N
        exportButton.addActionListener(this::exportButtonActionPerformed);

        printButton.setIcon(resourceMap.getIcon("printButton.icon")); // NOI18N
        printButton.setText(resourceMap.getString("printButton.text")); // NOI18N
        printButton.setToolTipText(resourceMap.getString("printButton.toolTipText")); // NOI18N
        printButton.setName("printButton"); // NOI18N
        printButton.addActionListener(this::printButtonActionPerformed);

        resultsButton.setIcon(resourceMap.getIcon("resultsButton.icon")); // NOI18N
        resultsButton.setText(resourceMap.getString("resultsButton.text")); // NOI18N
        resultsButton.setName("resultsButton"); // NOI18N
        resultsButton.addActionListener(this::resultsButtonActionPerformed);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 509, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(viewNameLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 229, Short.MAX_VALUE)
                        .addGap(18, 18, 18)
                        .addComponent(resultsButton, javax.swing.GroupLayout.PREFERRED_SIZE, 51, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(printButton, javax.swing.GroupLayout.PREFERRED_SIZE, 51, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(exportButton, javax.swing.GroupLayout.PREFERRED_SIZE, 49, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(editButton, javax.swing.GroupLayout.PREFERRED_SIZE, 45, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(deleteButton, javax.swing.GroupLayout.PREFERRED_SIZE, 42, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(printButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(exportButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(editButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(deleteButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(viewNameLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(resultsButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 362, Short.MAX_VALUE)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    private void deleteButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteButtonActionPerformed
        if (JOptionPane.showConfirmDialog(this, "Are you sure you want to DELETE this tab?") == JOptionPane.YES_OPTION) {
            // The panel is only flagged and hidden here; doRemoveSelf exposes the flag.
            _removeSelf = true;
            this.setVisible(false);
        }
    }//GEN-LAST:event_deleteButtonActionPerformed

    private void editButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_editButtonActionPerformed
        // The dialog is initialised with the race types before the current settings are loaded
        // into it.
        myRaceDetails.Initialize(_torlaLorViewPtr.GetRaceSettings().GetRaceTypes());
        //set values
        myRaceDetails.SetDivisionName(viewNameLabel.getText());
        myRaceDetails.SetEventFilters(_eventFilters);
        myRaceDetails.SetFemaleSelected(_showFemale);
        myRaceDetails.SetMaleSelected(_showMale);
        myRaceDetails.SetMaxAge(_maxAge);
        myRaceDetails.SetMinAge(_minAge);
        // The new settings are applied by the componentHidden listener once the dialog closes.
        myRaceDetails.setVisible(true);
    }//GEN-LAST:event_editButtonActionPerformed

    private void printButtonActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // Prints the table as currently shown, in its sorted view order.
            filteredTable.print();
        } catch (java.awt.print.PrinterException e) {
            JOptionPane.showMessageDialog(this, "The table was not printed: " + e.getMessage(), "Print",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    private void resultsButtonActionPerformed(java.awt.event.ActionEvent evt) {
        //get pointer to associated Tab
        //pass along pointer
        ResultsViewGUI myResults = new ResultsViewGUI(_torlaLorViewPtr);
        // Each click opens a new results window bound to this panel's tab.
        myResults.SetTabToRenderResults(_torlaLorViewPtr.GetMyTab(this));
        myResults.setVisible(true);
    }

    private void exportButtonActionPerformed(java.awt.event.ActionEvent evt) {
        DoExportSaveAs();
    }

    /**
     * Allows use to select output point, and then triggers export of Table data
     */
    private void DoExportSaveAs() {
        JFileChooser fc = new JFileChooser();
        int returnvalue = fc.showSaveDialog(null);

        //Process selection save information for later export
        if (returnvalue == JFileChooser.APPROVE_OPTION) {
            DoExport(fc.getSelectedFile());
        }
    }
    
    /**
     * Performs actual writing of data to disk
     * @param f 
     */
     private void DoExport(File f){
        FileWriter outputFile = null;
        int i = 0;

        try {
            outputFile = new FileWriter(f);
            //Print header column names
            for (i = 0; i < filteredViewTableModel.getColumnCount(); i++) {
                outputFile.write(CsvUtil.escape(filteredViewTableModel.getColumnName(i)));
                if(i + 1 < filteredViewTableModel.getColumnCount())
                    outputFile.write(',');              
            }
            // Header line first, then one line per model row in model order, not the table's
            // sorted order.
            outputFile.write('\n');
            //Print row data
            for (i = 0; i < filteredViewTableModel.getRowCount(); i++) {
                for(int columnIndex = 0;columnIndex < filteredViewTableModel.getColumnCount(); columnIndex ++){
                    // Values are written as their String.valueOf text, so a null cell appears as
                    // "null", quoted by CsvUtil.escape when they hold a comma or a quote.
                    outputFile.write(CsvUtil.escape(String.valueOf(filteredViewTableModel.getValueAt(i, columnIndex))));   
                    if(columnIndex + 1 < filteredViewTableModel.getColumnCount())
                        outputFile.write(',');   
                }
                
                outputFile.write('\n');          
            }         
            outputFile.close();
            
        } catch (IOException e) {
            System.out.println(e.getMessage());
            try { if (outputFile != null) outputFile.close(); } catch (IOException ex) { }
            JOptionPane.showMessageDialog(this, "The table was not exported: " + e.getMessage(), "Export",
                    JOptionPane.ERROR_MESSAGE);
        }
       
    }
    /**
     * get method for table model used by filtered Table
     * @return 
     */
    public UndoableTableModel GetModel(){
        return filteredViewTableModel;
    }

    /**
     * BOOL method used to determine if self should be removed
     *
     * @return - True flag is set
     */
    boolean doRemoveSelf() {
        return _removeSelf;
    }

    /**
     * Get Minimum age
     * @return 
     */
    int GetMinAge() {
        return _minAge;
    }

    /**
     * Gets maximum age
     * @return 
     */
    int GetMaxAge() {
        return _maxAge;
    }
    
    /**
     * Get Array of the current Event Filter list
     * @return
     */
    public String[] GetEventFilters(){
        // Returns the internal array, so changes made through it alter the live filter.
        return _eventFilters;
    }
    
    /**
     * Get a specific Event Filter
     * @param index - associated event
     * @return 
     */
    public String GetEventFilter(int index){
        // An index outside 0 to GetEventFilterCount() - 1 throws ArrayIndexOutOfBoundsException.
        return _eventFilters[index];
    }
    
    /**
     * Get a string of all event filter names
     * @return 
     */
    String GetEventFilterString(){
        String out = "";
        for(int i = 0; i < _eventFilters.length; i ++){
            // Names are joined with "<_>": filters 5K and 10K give "5K<_>10K", and an empty list
            // gives "".
            out +=_eventFilters[i]; 
            if(i < _eventFilters.length -1)
                out += "<_>";
        }
        return out;
    }
    
    /**
     * Gets number of available event filters
     * @return 
     */
    public int GetEventFilterCount(){
        return _eventFilters.length;
    } 
    
    /**
     * Retuns name used for this panel
     * @return String name of panel
     */
    String GetFilterName(){
        return viewNameLabel.getText();
    }
    
    /**
     * Returns true the Male setting was enables
     * @return boolean flag
     */
    boolean isMale(){
        return _showMale;
    }
    
    /**
     * Returns true if the Female setting was enables
     * @return boolean flag 
     */
    boolean isFemale(){
        return _showFemale;
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton deleteButton;
    private javax.swing.JButton editButton;
    private javax.swing.JButton exportButton;
    private javax.swing.JTable filteredTable;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JButton printButton;
    private javax.swing.JButton resultsButton;
    private javax.swing.JLabel viewNameLabel;
    // End of variables declaration//GEN-END:variables
}
