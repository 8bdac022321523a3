package torlalor;

import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.LayoutStyle;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * The race's volunteers, one editable row each. The rows are saved in the race file as
 * ~VOLUNTEER~ lines; column 3 is the T-shirt size that tShirtManagementGUI counts.
 */
public class volunteerGUI extends javax.swing.JFrame {

    TorlaLorView _racePtr;

    DefaultTableModel volunteerTableModel = new DefaultTableModel();

    /** Creates new form volunteerGUI */
    public volunteerGUI(TorlaLorView view) {
        volunteerTableModel.addColumn("Name");
        volunteerTableModel.addColumn("Phone");
        volunteerTableModel.addColumn("E-Mail");
        volunteerTableModel.addColumn("T-Shirt Size");

        _racePtr = view;
        setIconImage(java.awt.Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("torlalor/resources/plus.png")));
        initComponents();
        setLocationRelativeTo(null);

        // A typed cell change is a change to the race. Rows added or removed by the buttons mark
        // it themselves, and rows read from a race file do not.
        volunteerTableModel.addTableModelListener(new TableModelListener() {

            public void tableChanged(TableModelEvent evt) {
                if (evt.getType() == TableModelEvent.UPDATE && evt.getFirstRow() != TableModelEvent.HEADER_ROW) {
                    _racePtr.MarkUnsaved();
                }
            }
        });
    }

    /**
     * Called before the window is shown: the T-shirt column offers the race's current sizes.
     */
    public void Initialize() {
        JComboBox sizeBox = new JComboBox(_racePtr.GetRaceSettings().GetShirtSizes());
        volunteerTable.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(sizeBox));
    }

    public void ClearTable() {
        volunteerTableModel.setRowCount(0);
    }

    /**
     * Adds one row. A short row leaves the missing cells empty; cells past the last column are
     * dropped.
     */
    public void AddRow(Object[] row) {
        volunteerTableModel.addRow(row);
    }

    public int GetRowCount() {
        return volunteerTableModel.getRowCount();
    }

    /** The row's cells as text, an empty cell as "". */
    public String[] GetRowAt(int row) {
        String[] values = new String[volunteerTableModel.getColumnCount()];
        for (int c = 0; c < values.length; c++) {
            Object value = volunteerTableModel.getValueAt(row, c);
            values[c] = (value == null) ? "" : String.valueOf(value);
        }
        return values;
    }

    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        volunteerTable = new javax.swing.JTable();
        addButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(torlalor.TorlaLorApp.class).getContext().getResourceMap(volunteerGUI.class);
        setTitle(resourceMap.getString("Form.title"));
        setName("Form");

        jScrollPane1.setName("jScrollPane1");

        volunteerTable.setModel(volunteerTableModel);
        volunteerTable.setName("volunteerTable");
        volunteerTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        jScrollPane1.setViewportView(volunteerTable);

        addButton.setText(resourceMap.getString("addButton.text"));
        addButton.setName("addButton");
        addButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });

        deleteButton.setText(resourceMap.getString("deleteButton.text"));
        deleteButton.setName("deleteButton");
        deleteButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 520, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(addButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(deleteButton)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(addButton)
                    .addComponent(deleteButton))
                .addContainerGap())
        );
        pack();
    }

    /** Adds an empty row at the end and selects it. */
    private void addButtonActionPerformed(java.awt.event.ActionEvent evt) {
        volunteerTableModel.addRow(new Object[] { "", "", "", "" });
        volunteerTable.changeSelection(volunteerTableModel.getRowCount() - 1, 0, false, false);
        _racePtr.MarkUnsaved();
    }

    /** Removes the selected rows; an open edit is dropped first. */
    private void deleteButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (volunteerTable.isEditing()) {
            volunteerTable.getCellEditor().cancelCellEditing();
        }
        int[] rows = volunteerTable.getSelectedRows();
        for (int i = rows.length - 1; i >= 0; i--) {
            volunteerTableModel.removeRow(rows[i]);
        }
        if (rows.length > 0) {
            _racePtr.MarkUnsaved();
        }
    }

    // Variables declaration
    private javax.swing.JButton addButton;
    private javax.swing.JButton deleteButton;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable volunteerTable;
    // End of variables declaration
}
