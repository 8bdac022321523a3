/*
 * Shows a window with two editable tables of shirt stock per size, one for runners and one for
 * volunteers, each comparing how many shirts are needed with how many are on hand. Refresh
 * rebuilds both tables from scratch: it counts the sizes in the view's runner table and volunteer
 * list, then adds one row per configured size with needed, available and their difference. Each
 * table model's listener copies an edited row's available value into its inventory Hashtable and
 * calls Refresh, so the Hashtables, not the table cells, keep the counts between rebuilds. The
 * ignoreCreate flag is set for the whole rebuild so that the row removals and additions there do
 * not re-enter the listeners.
 */
package torlalor;

import java.util.Hashtable;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

public class tShirtManagementGUI extends javax.swing.JFrame {
    
    /**
     * Source of the runner table, race settings and volunteer list. It is set only at the end of
     * construction, so Refresh must not run before the constructor returns.
     */
    TorlaLorView _racePtr;

    /**
     * Backs jTable1: size, runners needing that size, shirts available, and available minus
     * needed.
     */
    DefaultTableModel shirtTableModel = new DefaultTableModel();
    /**
     * Backs jTable2 with the same four columns, counted from the volunteer list instead of the
     * runners.
     */
    DefaultTableModel volunteerShirtTableModel = new DefaultTableModel();
    
    /**
     * Runner stock keyed by the size string. Values come either from a table cell (usually a
     * String after an edit) or from SetShirtCountForSize (an Integer); Refresh reads both through
     * String.valueOf.
     */
    Hashtable _inventory = new Hashtable();
    /**
     * Volunteer stock, keyed and filled the same way as _inventory.
     */
    Hashtable _volunteerInventory = new Hashtable();

    /**
     * While true, both table listeners do nothing. Refresh sets it around its removeRow/addRow
     * calls, each of which fires a table event.
     */
    boolean ignoreCreate = false;
    
    /** Creates new form tShirtManagementGUI */
    public tShirtManagementGUI(TorlaLorView view) {
        shirtTableModel.addColumn("T-Shirt Size");
        shirtTableModel.addColumn("# Needed");
        shirtTableModel.addColumn("# Available");
        shirtTableModel.addColumn("+/- Shirts");

        volunteerShirtTableModel.addColumn("T-Shirt Size");
        volunteerShirtTableModel.addColumn("# Needed");
        volunteerShirtTableModel.addColumn("# Available");
        volunteerShirtTableModel.addColumn("+/- Shirts");
        
        setIconImage(java.awt.Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("torlalor/resources/plus.png")));
        initComponents();
        // Centred once initComponents has packed the window to its size.
        setLocationRelativeTo(null);
        _racePtr = view;
        
        // Attached only after the columns exist, so the addColumn calls above fire no inventory
        // update.
        shirtTableModel.addTableModelListener(new TableModelListener() {

            public void tableChanged(TableModelEvent evt) {
                if(!ignoreCreate){
                    // Stores column 2 (available) of the first changed row under that row's size,
                    // whichever cell was edited. The Refresh that follows recomputes the needed
                    // and difference cells, so edits to those columns are replaced on the next
                    // rebuild.
                    _inventory.put(String.valueOf(shirtTableModel.getValueAt(evt.getFirstRow(), 0)), shirtTableModel.getValueAt(evt.getFirstRow(), 2));
                    Refresh();
                }
            }

        });

        volunteerShirtTableModel.addTableModelListener(new TableModelListener() {

            public void tableChanged(TableModelEvent evt) {
                if(!ignoreCreate) {
                    _volunteerInventory.put(String.valueOf(volunteerShirtTableModel.getValueAt(evt.getFirstRow(), 0)), volunteerShirtTableModel.getValueAt(evt.getFirstRow(), 2));
                    Refresh();
                }
            }

        });
    }
    
    /**
     * Reads the displayed table, not _inventory, so a count set through SetShirtCountForSize
     * appears here only after the next Refresh. It returns 0 when no row has this size, and the
     * parse throws NumberFormatException if the cell holds non-numeric text.
     */
    public int GetShirtCountForSize(String size) {
        for(int i = 0; i  < shirtTableModel.getRowCount(); i ++) {
            if(String.valueOf(shirtTableModel.getValueAt(i, 0)).equals(size)) {
                return Integer.valueOf(String.valueOf(shirtTableModel.getValueAt(i, 2)));
            }
        }
        
        return 0;
    }

    /**
     * Same lookup as GetShirtCountForSize, run against the volunteer table.
     */
    public int GetVolunteerShirtCountForSize(String size) {
        for(int i = 0; i  < volunteerShirtTableModel.getRowCount(); i ++) {
            if(String.valueOf(volunteerShirtTableModel.getValueAt(i, 0)).equals(size)) {
                return Integer.valueOf(String.valueOf(volunteerShirtTableModel.getValueAt(i, 2)));
            }
        }

        return 0;
    }

    /**
     * Only updates the stored stock. The table keeps showing the old value until Refresh runs; a
     * null count shows as 0 after that.
     */
    public void SetShirtCountForSize(String size, Integer count) {
        _inventory.put(size, count);
    }

    public void SetVolunteerShirtCountForSize(String size, Integer count) {
        _volunteerInventory.put(size, count);
    }

    /**
     * Must be called after construction, because it reads _racePtr. Each call discards every row
     * and rebuilds it, so the row order always follows GetShirtSizes().
     */
    public void Refresh() {
        // Without this, each removeRow below would run the listener, which reads row
        // evt.getFirstRow() after it has gone and calls Refresh again from inside Refresh.
        ignoreCreate = true;
        
        while(shirtTableModel.getRowCount() > 0)
            shirtTableModel.removeRow(0);

        while(volunteerShirtTableModel.getRowCount() > 0)
            volunteerShirtTableModel.removeRow(0);

        // Counts runners per size. Sizes that are not among the configured shirt sizes are counted
        // but never shown, because the loop below only visits configured sizes.
        Hashtable neededBySize = new Hashtable();
        for(int i = 0; i < _racePtr.GetAllRunnersTableModel().getRowCount(); i ++) {
            String size = String.valueOf(_racePtr.GetAllRunnersTableModel().getValueAt(i, TorlaLorView.ColumnIndex.SHIRT_SIZE.ordinal()));
            if(neededBySize.containsKey(size)) {
                // Stored counts are Integers, and the round trip through String.valueOf and
                // Integer.valueOf turns them back into a number before adding 1.
                neededBySize.put(size, Integer.valueOf(String.valueOf(neededBySize.get(size))) + 1);
            } else {
                neededBySize.put(size, 1);
            }
        }
        
        for(int i = 0; i < _racePtr.GetRaceSettings().GetShirtSizes().length; i ++) {            
            // A size that no runner chose gives a null lookup, which String.valueOf turns into the
            // text "null". The check below maps that text, or an empty string, to "0".
            String needed = String.valueOf(neededBySize.get(String.valueOf(_racePtr.GetRaceSettings().GetShirtSizes()[i])));
            String available = String.valueOf(_inventory.get(String.valueOf(_racePtr.GetRaceSettings().GetShirtSizes()[i])));
            if(available.isEmpty() || available.equals("null"))
                available = "0";
            
            if(needed.isEmpty() || needed.equals("null"))
                needed = "0";

            // Example: 5 runners chose "M" and _inventory holds "3" for "M", so the row reads M,
            // "5", "3", -2. If the available text is not a number, such as "abc", the parse
            // throws, the catch leaves difference at 0, and the row still shows "abc" as
            // available.
            int difference = 0;
            try {
                if(!needed.isEmpty() && !available.isEmpty())
                    difference = Integer.valueOf(available) - Integer.valueOf(needed);
                else
                    if(!needed.isEmpty())
                        difference = Integer.valueOf(needed);
            } catch(NumberFormatException nex) {

            }
            
            // needed and available are placed as Strings and difference as an Integer, so a later
            // edit to the available cell is stored in _inventory as whatever the cell editor
            // produces.
            shirtTableModel.addRow(new Object[] { String.valueOf(_racePtr.GetRaceSettings().GetShirtSizes()[i]), needed,
                                      available, difference});
        }

        Hashtable volunteerNeededBySize = new Hashtable();
        // Each volunteer row has its size at index 3 of GetRowAt. The counting and the row
        // building after it repeat the runner logic against _volunteerInventory.
        for(int i = 0; i < _racePtr.GetVolunteerPtr().GetRowCount(); i ++) {
            String size = String.valueOf(_racePtr.GetVolunteerPtr().GetRowAt(i)[3]);
            if(volunteerNeededBySize.containsKey(size)) {
                volunteerNeededBySize.put(size, Integer.valueOf(String.valueOf(volunteerNeededBySize.get(size))) + 1);
            } else {
                volunteerNeededBySize.put(size, 1);
            }
        }

        for(int i = 0; i < _racePtr.GetRaceSettings().GetShirtSizes().length; i ++) {
            String needed = String.valueOf(volunteerNeededBySize.get(String.valueOf(_racePtr.GetRaceSettings().GetShirtSizes()[i])));
            String available = String.valueOf(_volunteerInventory.get(String.valueOf(_racePtr.GetRaceSettings().GetShirtSizes()[i])));

            if(available.isEmpty() || available.equals("null"))
                available = "0";

            if(needed.isEmpty() || needed.equals("null"))
                needed = "0";

            int difference = 0;
            try {
                if(!needed.isEmpty() && !available.isEmpty())
                    difference = Integer.valueOf(available) - Integer.valueOf(needed);
                else
                    if(!needed.isEmpty())
                        difference = Integer.valueOf(needed);
            } catch(NumberFormatException nex) {

            }

            volunteerShirtTableModel.addRow(new Object[] { String.valueOf(_racePtr.GetRaceSettings().GetShirtSizes()[i]), needed,
                                      available, difference});
        }
        
        // Cleared only at the end. If any step above throws, the flag stays true and both tables
        // stop recording edits.
        ignoreCreate = false;
    }

    /**
     * Builds the window from resource keys named after each component (text, fonts, icons,
     * background). Both tables are bound to the models created in the field initialisers, which
     * already have their columns because the constructor adds them first.
     */
    private void initComponents() {
        _okButton = new javax.swing.JButton();
        _shirtTable = new javax.swing.JScrollPane();
        jTable1 = new javax.swing.JTable();
        jLabel2 = new javax.swing.JLabel();
        printRacerShirtsButton = new javax.swing.JButton();
        volunteerShirtPrintButton = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable2 = new javax.swing.JTable();
        jLabel1 = new javax.swing.JLabel();

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(torlalor.TorlaLorApp.class).getContext().getResourceMap(tShirtManagementGUI.class);
        // Widgets take their labels, fonts and icons from the application's resource map for this
        // class, not from literals.
        setBackground(resourceMap.getColor("Form.background"));
        setName("Form");
        setResizable(false);

        _okButton.setText(resourceMap.getString("_okButton.text"));
        _okButton.setName("_okButton");
        _okButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                _okButtonActionPerformed(evt);
            }
        });

        _shirtTable.setFont(resourceMap.getFont("_shirtTable.font"));
        _shirtTable.setName("_shirtTable");

        jTable1.setModel(shirtTableModel);
        jTable1.setName("jTable1");
        _shirtTable.setViewportView(jTable1);

        jLabel2.setFont(resourceMap.getFont("jLabel2.font"));
        jLabel2.setText(resourceMap.getString("jLabel2.text"));
        jLabel2.setName("jLabel2");

        printRacerShirtsButton.setIcon(resourceMap.getIcon("printRacerShirtsButton.icon"));
        printRacerShirtsButton.setText(resourceMap.getString("printRacerShirtsButton.text"));
        printRacerShirtsButton.setName("printRacerShirtsButton");
        printRacerShirtsButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                printRacerShirtsButtonActionPerformed(evt);
            }
        });

        volunteerShirtPrintButton.setIcon(resourceMap.getIcon("volunteerShirtPrintButton.icon"));
        volunteerShirtPrintButton.setText(resourceMap.getString("volunteerShirtPrintButton.text"));
        volunteerShirtPrintButton.setName("volunteerShirtPrintButton");
        volunteerShirtPrintButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                volunteerShirtPrintButtonActionPerformed(evt);
            }
        });

        jScrollPane1.setName("jScrollPane1");

        jTable2.setModel(volunteerShirtTableModel);
        jTable2.setName("jTable2");
        jScrollPane1.setViewportView(jTable2);

        jLabel1.setFont(resourceMap.getFont("jLabel1.font"));
        jLabel1.setText(resourceMap.getString("jLabel1.text"));
        jLabel1.setName("jLabel1");

        // The horizontal group stacks both tables at the full width, with each heading on the left
        // and its print button pushed right by a stretchable gap; OK sits alone at the trailing
        // edge.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 496, Short.MAX_VALUE)
                    .addComponent(_shirtTable, GroupLayout.DEFAULT_SIZE, 496, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 411, Short.MAX_VALUE)
                        .addComponent(_okButton, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 340, Short.MAX_VALUE)
                        .addComponent(printRacerShirtsButton, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 305, Short.MAX_VALUE)
                        .addComponent(volunteerShirtPrintButton, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE))))
        );
        // The vertical order is the runner heading and print button, the runner table (fixed 208
        // high), the volunteer heading and print button, the volunteer table (fixed 200 high),
        // then OK.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel2)
                    .addComponent(printRacerShirtsButton, GroupLayout.DEFAULT_SIZE, 41, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(_shirtTable, GroupLayout.PREFERRED_SIZE, 208, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(volunteerShirtPrintButton)
                        .addGap(11, 11, 11))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)))
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(_okButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        // Sizes the window to the layout's preferred sizes. Because the window is not resizable,
        // those sizes stay fixed.
        pack();
    }

    /**
     * Hides the window without disposing it, so both inventories and tables are kept for the next
     * time it is shown.
     */
    private void _okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        this.setVisible(false);
    }

    /**
     * JTable.print opens the standard print dialog for the runner table as it is displayed. Any
     * exception, including a printer failure, is caught and dropped with no message.
     */
    private void printRacerShirtsButtonActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            jTable1.print();
        } catch(Exception ex) {

        }
    }

    /**
     * Prints the volunteer table in the same way, dropping any exception the same way.
     */
    private void volunteerShirtPrintButtonActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            jTable2.print();
        } catch(Exception ex) {

        }
    }
    
    // Variables declaration
    private javax.swing.JButton _okButton;
    /**
     * Scroll pane that holds jTable1, the runner table.
     */
    private javax.swing.JScrollPane _shirtTable;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    /**
     * Scroll pane that holds jTable2, the volunteer table.
     */
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTable1;
    private javax.swing.JTable jTable2;
    private javax.swing.JButton printRacerShirtsButton;
    private javax.swing.JButton volunteerShirtPrintButton;
    // End of variables declaration
}
