/*
 * Shows a list of records as a Swing table over one DefaultTableModel, with buttons that append an
 * empty row or remove the selected rows. When a race is read, the owner fills the model through
 * ClearTable and AddRow. When it saves, it reads the rows back with GetRowCount and GetRowAt. User
 * changes, whether typed or made with the buttons, are reported to the shared view through
 * MarkUnsaved. Subclasses pass only a table name and column headings; the layout and behaviour all
 * live here.
 */
package torlalor;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * A window of the race's records (volunteers, receipts, sponsors), one editable row each, with
 * Add and Delete. The rows are saved in the race file; texts come from the concrete window's own
 * resources.
 */
abstract class RecordTableGUI extends javax.swing.JFrame {

    /**
     * The view whose race these rows belong to; every user change to the table is reported to it.
     */
    TorlaLorView _racePtr;

    /**
     * Holds all the cells; the JTable only displays this model, so reads and writes always go
     * through it.
     */
    DefaultTableModel tableModel = new DefaultTableModel();

    /** The table is named tableName; columns are its column names. */
    RecordTableGUI(TorlaLorView view, String tableName, String... columns) {
        // Columns go in before initComponents, so the table is created over a model that already
        // has its headings.
        for (String column : columns) {
            tableModel.addColumn(column);
        }

        _racePtr = view;
        setIconImage(java.awt.Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("torlalor/resources/plus.png")));
        initComponents(tableName);
        // Centres the window on the screen; initComponents has already called pack, so the final
        // size is known.
        setLocationRelativeTo(null);

        // A typed cell change is a change to the race. Rows added or removed by the buttons mark
        // it themselves, and rows read from a race file do not.
        tableModel.addTableModelListener(new TableModelListener() {

            public void tableChanged(TableModelEvent evt) {
                // Adding or removing rows fires INSERT or DELETE events, which this test skips. A
                // structure change such as addColumn fires UPDATE on the header row, which the
                // second condition skips.
                if (evt.getType() == TableModelEvent.UPDATE && evt.getFirstRow() != TableModelEvent.HEADER_ROW) {
                    _racePtr.MarkUnsaved();
                }
            }
        });
    }

    /**
     * Called before the window is shown: a cell edit left open is kept, so the table shows what
     * a save writes.
     */
    public void Initialize() {
        // Committing the edit writes the typed value into the model, which fires an UPDATE and so
        // marks the race unsaved through the listener.
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
    }

    public void ClearTable() {
        // Removing every row fires a DELETE event, so clearing the table before a race is read
        // does not mark the race unsaved.
        tableModel.setRowCount(0);
    }

    /**
     * Adds one row. A short row leaves the missing cells empty; cells past the last column are
     * dropped.
     */
    public void AddRow(Object[] row) {
        // Fires an INSERT event, which the listener ignores, so filling the table from a file
        // leaves the race marked saved.
        tableModel.addRow(row);
    }

    public int GetRowCount() {
        return tableModel.getRowCount();
    }

    /** The row's cells as text, an empty cell as "". */
    public String[] GetRowAt(int row) {
        // One string per column; row must lie between 0 and GetRowCount() - 1. For example, after
        // AddRow of {"x", "y"} into the three receipt columns, the third cell is null and this
        // returns {"x", "y", ""}.
        String[] values = new String[tableModel.getColumnCount()];
        for (int c = 0; c < values.length; c++) {
            Object value = tableModel.getValueAt(row, c);
            values[c] = (value == null) ? "" : String.valueOf(value);
        }
        return values;
    }

    private void initComponents(String tableName) {
        jScrollPane1 = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();
        addButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(torlalor.TorlaLorApp.class).getContext().getResourceMap(getClass());
        setTitle(resourceMap.getString("Form.title"));
        setName("Form");

        jScrollPane1.setName("jScrollPane1");

        table.setModel(tableModel);
        table.setName(tableName);
        // With this JTable client property, moving focus away from the table ends the current edit
        // and keeps the typed value, so clicking a button or another window does not leave a cell
        // half-edited.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        jScrollPane1.setViewportView(table);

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

        // Horizontally the table fills the width, preferring 520 pixels and free to grow, with the
        // two buttons right-aligned beneath it; vertically the table prefers 300 pixels and takes
        // all extra height.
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
        // One empty string per column, so the new row is as wide as the model.
        Object[] row = new Object[tableModel.getColumnCount()];
        java.util.Arrays.fill(row, "");
        tableModel.addRow(row);
        // Selects only the new last row at its first cell and replaces any earlier selection; with
        // 3 rows before the add, the new row is index 3.
        table.changeSelection(tableModel.getRowCount() - 1, 0, false, false);
        // Marked here by hand, because the listener ignores the INSERT event fired by addRow.
        _racePtr.MarkUnsaved();
    }

    /** Removes the selected rows; an open edit is dropped first. */
    private void deleteButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Cancelling discards the typed text rather than committing it, so nothing is written into
        // a row that is about to go or into one that has moved up.
        if (table.isEditing()) {
            table.getCellEditor().cancelCellEditing();
        }
        int[] rows = table.getSelectedRows();
        // getSelectedRows is in ascending order, and no row sorter is set, so view and model
        // indices match. Removing from the end keeps the lower indices valid: with rows 1 and 3
        // selected, row 3 goes first. Going the other way would shift old row 3 to index 2 and
        // remove the wrong row.
        for (int i = rows.length - 1; i >= 0; i--) {
            tableModel.removeRow(rows[i]);
        }
        // With nothing selected nothing changed, so the race stays marked saved.
        if (rows.length > 0) {
            _racePtr.MarkUnsaved();
        }
    }

    // Variables declaration
    private javax.swing.JButton addButton;
    private javax.swing.JButton deleteButton;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Package-private, unlike the buttons, so other code in the package can reach the table
     * directly.
     */
    javax.swing.JTable table;
    // End of variables declaration
}
