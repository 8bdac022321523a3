/*
 * Counts or rewrites matching text across every cell of the undoable table model. Both buttons
 * read the two text fields and run SearchCells, which walks the model by row and column. Find only
 * counts; Replace All also writes each changed cell back. Both show the number of cells in the
 * result label. After a replacement that changed anything, the view's tabs are rebuilt and the
 * race is marked unsaved. The frame only hides, so the typed texts remain for the next opening.
 */
package torlalor;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

/**
 * Edit > Search and Replace: finds text in the text cells of the runner table model and replaces
 * it. Each changed cell is written through the model's setValueAt, so Edit > Undo takes the
 * changes back one cell at a time. Matching is exact (case counts) and may be part of a cell.
 */
public class MySearchAndReplace extends javax.swing.JFrame {

    /**
     * The model that is searched and written; set once by the constructor.
     */
    UndoableTableModel _model;

    /**
     * Set by initComponents and read by both button handlers for their result messages.
     */
    org.jdesktop.application.ResourceMap resourceMap;

    /** Creates new form MySearchAndReplace */
    public MySearchAndReplace(UndoableTableModel model) {
        _model = model;
        initComponents();
        setLocationRelativeTo(null);
    }

    /**
     * Counts the cells holding the find text, and when replace is set replaces it in them. Only
     * text cells are searched; dates, numbers and check marks keep their type. An empty find text
     * matches nothing.
     */
    private int SearchCells(String find, String replacement, boolean replace) {
        int count = 0;
        // An empty find text is contained in every text cell, and replace would put the
        // replacement between every pair of characters ("abc" becomes "xaxbxcx"), so the search
        // stops here with 0.
        if (find.isEmpty()) {
            return 0;
        }
        // Walks model rows and columns, so the whole model is searched whatever order or filter a
        // view shows.
        for (int r = 0; r < _model.getRowCount(); r++) {
            for (int c = 0; c < _model.getColumnCount(); c++) {
                Object cell = _model.getValueAt(r, c);
                // Null cells fail instanceof and are skipped. The count is of cells, not
                // occurrences: "Smith-Smithson" with find "Smith" counts 1.
                if (cell instanceof String && ((String) cell).contains(find)) {
                    count++;
                    if (replace) {
                        // replace changes every occurrence in the cell in one pass, so
                        // "Smith-Smithson" with "Smyth" becomes "Smyth-Smythson". The result is
                        // not searched again, so a replacement that contains the find text can't
                        // loop. An empty replacement deletes the found text.
                        _model.setValueAt(((String) cell).replace(find, replacement), r, c);
                    }
                }
            }
        }
        return count;
    }

    private void initComponents() {
        findLabel = new javax.swing.JLabel();
        findText = new javax.swing.JTextField();
        replaceLabel = new javax.swing.JLabel();
        replaceText = new javax.swing.JTextField();
        resultLabel = new javax.swing.JLabel();
        findButton = new javax.swing.JButton();
        replaceAllButton = new javax.swing.JButton();
        closeButton = new javax.swing.JButton();

        // Needed before the getString calls below and kept for the result messages.
        resourceMap = org.jdesktop.application.Application.getInstance(torlalor.TorlaLorApp.class).getContext().getResourceMap(MySearchAndReplace.class);
        // Closing hides the frame, as the Close button does, so this instance is reused.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setTitle(resourceMap.getString("Form.title"));
        setName("Form");

        findLabel.setText(resourceMap.getString("findLabel.text"));
        findLabel.setName("findLabel");
        findText.setName("findText");

        replaceLabel.setText(resourceMap.getString("replaceLabel.text"));
        replaceLabel.setName("replaceLabel");
        replaceText.setName("replaceText");

        // A single space rather than an empty text keeps the label's text height, so the buttons
        // don't shift when the first result appears.
        resultLabel.setText(" ");
        resultLabel.setName("resultLabel");

        findButton.setText(resourceMap.getString("findButton.text"));
        findButton.setName("findButton");
        findButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                findButtonActionPerformed(evt);
            }
        });

        replaceAllButton.setText(resourceMap.getString("replaceAllButton.text"));
        replaceAllButton.setName("replaceAllButton");
        replaceAllButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                replaceAllButtonActionPerformed(evt);
            }
        });

        closeButton.setText(resourceMap.getString("closeButton.text"));
        closeButton.setName("closeButton");
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Labels sit in one column with text fields stretching beside them, the result label runs
        // across the width, and the three buttons are right-aligned below.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(findLabel)
                            .addComponent(replaceLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(findText, GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
                            .addComponent(replaceText, GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)))
                    .addComponent(resultLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(findButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(replaceAllButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(closeButton)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(findLabel)
                    .addComponent(findText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(replaceLabel)
                    .addComponent(replaceText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(resultLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(findButton)
                    .addComponent(replaceAllButton)
                    .addComponent(closeButton))
                .addContainerGap())
        );
        // Sizes the frame to the layout; the text fields start 240 pixels wide and can grow.
        pack();
    }

    private void findButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // The replacement text is passed but not used, since replace is false.
        int count = SearchCells(findText.getText(), replaceText.getText(), false);
        // The number of matching cells goes into the foundMessage resource's format.
        resultLabel.setText(resourceMap.getString("foundMessage", count));
    }

    private void replaceAllButtonActionPerformed(java.awt.event.ActionEvent evt) {
        int count = SearchCells(findText.getText(), replaceText.getText(), true);
        resultLabel.setText(resourceMap.getString("replacedMessage", count));
        // Nothing changed when no cell matched, so the tabs keep their rows and the race is not
        // flagged as changed.
        if (count > 0) {
            // The search and division tabs show copies of the rows, so they are rebuilt.
            TorlaLorView.GetCurrent().ReloadTabs();
            TorlaLorView.GetCurrent().MarkUnsaved();
        }
    }

    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Hiding keeps both text fields and the last result, so reopening shows them.
        setVisible(false);
    }

    private javax.swing.JButton closeButton;
    private javax.swing.JButton findButton;
    private javax.swing.JLabel findLabel;
    private javax.swing.JTextField findText;
    private javax.swing.JButton replaceAllButton;
    private javax.swing.JLabel replaceLabel;
    private javax.swing.JTextField replaceText;
    private javax.swing.JLabel resultLabel;
}
