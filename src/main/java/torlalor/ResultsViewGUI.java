/*
 * Shows a results chart in a fixed-size window and lets the user print it, refresh it, or limit it
 * to the top N finishers per event. The constructor stores the race view, builds the widgets in
 * initComponents and then sets the spinner to 3. Setting the spinner fires topSpinnerStateChanged,
 * which passes the count to the embedded ResultsGraphicsPanel through CalculateResults and
 * repaints it. The panel re-reads the race tables on every paint, so Refresh and the spinner both
 * work by asking for a repaint. Printing builds a new PrinterJob each time and hands it the panel,
 * which implements Printable itself.
 */
package torlalor;

import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import javax.swing.JOptionPane;

/**
 * Window showing the results chart, which can be printed.
 *
 */
public class ResultsViewGUI extends javax.swing.JFrame {

    /** Pointer to people being timed. */
    TorlaLorView _raceViewPtr;

    /** Printer job that prints the results panel. */
    PrinterJob job;

    /** Creates new form ResultsViewGUI. 
     *
     * @param viewptr is a pointer to the timing data.
     */
    public ResultsViewGUI(TorlaLorView viewptr) {
        // This must be set before initComponents, because initComponents builds the results panel
        // from _raceViewPtr.
        _raceViewPtr = viewptr;
        job = PrinterJob.getPrinterJob();
        // Create a Printable to read from the panel.
        job.setPrintable(new Printable() { public int print (Graphics g, PageFormat pf, int pi) {
            // Only page 0 exists: the panel is painted once through Component.print, and
            // NO_SUCH_PAGE for any later index ends the job, so rows past the first page are cut
            // off.
            if (pi == 0) {
                _graphicsPanel.print(g);
                return Printable.PAGE_EXISTS;
            }
            else return Printable.NO_SUCH_PAGE;
            }
        });
        // Runs after the printable is set up and before anything below that touches topSpinner,
        // which initComponents creates.
        initComponents();
        // Center on screen.
        this.setLocationRelativeTo(null);

        // Runs after initComponents, so this title replaces the Form.title value loaded from the
        // resource map.
        this.setTitle("View Results");

               // Use system loader to get resource.        
        this.setIconImage(Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("torlalor/resources/plus.png")));
        
        // The spinner starts at its model's value, so this change fires topSpinnerStateChanged and
        // the chart opens showing the first three finishers of each event.
        topSpinner.setValue(3); // Defaults.
    }
    /**
     * Picks one tab index for the panel to draw, or -1 for every tab except the last; it takes
     * effect on the panel's next paint.
     */
    public void SetTabToRenderResults(int tab) {
        ((ResultsGraphicsPanel)_graphicsPanel).SetTabToRender(tab);
    }
    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        exitButton = new javax.swing.JButton();
        printButton = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        // Built with the race view field, which the constructor has already assigned.
        _graphicsPanel = new ResultsGraphicsPanel(_raceViewPtr);
        jPanel1 = new javax.swing.JPanel();
        topSpinner = new javax.swing.JSpinner();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        refreshButton = new javax.swing.JButton();

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(torlalor.TorlaLorApp.class).getContext().getResourceMap(ResultsViewGUI.class);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        setName("Form"); // NOI18N
        // The window keeps the size that pack computes below.
        setResizable(false);

        exitButton.setIcon(resourceMap.getIcon("exitButton.icon")); // NOI18N
        exitButton.setText(resourceMap.getString("exitButton.text")); // NOI18N
        exitButton.setName("exitButton"); // NOI18N
        exitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitButtonActionPerformed(evt);
            }
        });

        printButton.setIcon(resourceMap.getIcon("printButton.icon")); // NOI18N
        printButton.setText(resourceMap.getString("printButton.text")); // NOI18N
        printButton.setName("printButton"); // NOI18N
        printButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                printButtonActionPerformed(evt);
            }
        });

        jScrollPane1.setName("jScrollPane1"); // NOI18N
        // The content layout below gives the scroll pane its own preferred size of 628 by 441, so
        // this zero size does not shrink the window when pack runs.
        jScrollPane1.setPreferredSize(new java.awt.Dimension(0, 0));

        _graphicsPanel.setName("_graphicsPanel"); // NOI18N

        // This layout replaces the panel's own 400 by 300 one and gives it a starting size of 609
        // by 553; when more rows are drawn than fit, paintEventResults sets a taller preferred
        // size and revalidates, and the scroll pane then scrolls.
        javax.swing.GroupLayout _graphicsPanelLayout = new javax.swing.GroupLayout(_graphicsPanel);
        _graphicsPanel.setLayout(_graphicsPanelLayout);
        _graphicsPanelLayout.setHorizontalGroup(
            _graphicsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 609, Short.MAX_VALUE)
        );
        _graphicsPanelLayout.setVerticalGroup(
            _graphicsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 553, Short.MAX_VALUE)
        );

        // The panel is the scroll pane's view, so a taller results list makes the pane scroll
        // instead of making the window grow.
        jScrollPane1.setViewportView(_graphicsPanel);

        jPanel1.setName("jPanel1"); // NOI18N

        topSpinner.setName("topSpinner"); // NOI18N
        // Every change of the spinner value, including ones made in code, goes through
        // topSpinnerStateChanged.
        topSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                topSpinnerStateChanged(evt);
            }
        });

        jLabel1.setFont(resourceMap.getFont("jLabel1.font")); // NOI18N
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        jLabel2.setFont(resourceMap.getFont("jLabel2.font")); // NOI18N
        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Label, spinner and label sit in one row, with the spinner fixed at 51 pixels wide.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(23, 23, 23)
                .addComponent(jLabel2)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(topSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, 51, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabel1)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap(11, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(topSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1))
                .addContainerGap())
        );

        refreshButton.setIcon(resourceMap.getIcon("refreshButton.icon")); // NOI18N
        refreshButton.setText(resourceMap.getString("refreshButton.text")); // NOI18N
        refreshButton.setName("refreshButton"); // NOI18N
        refreshButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                refreshButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Print, refresh, the spinner row and exit share the top row; the scroll pane fills the
        // width below it.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 628, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(printButton)
                        .addGap(18, 18, 18)
                        .addComponent(refreshButton)
                        .addGap(68, 68, 68)
                        .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 180, Short.MAX_VALUE)
                        .addComponent(exitButton)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                        .addComponent(refreshButton, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(exitButton, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(printButton, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 441, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Sizes the window from the preferred sizes set above; since the window is not resizable,
        // this is its final size.
        pack();
    }// </editor-fold>                        

    private void exitButtonActionPerformed(java.awt.event.ActionEvent evt) {                                           
        // Only hides the window; the frame and its spinner setting stay in place, so it can be
        // shown again as it was.
        this.setVisible(false);
    }                                          

    private void printButtonActionPerformed(java.awt.event.ActionEvent evt) {                                            
        // The panel implements Printable and builds its PrintPreview on its first print call, so
        // the cast holds.
        printComponent((Printable)_graphicsPanel);
    }                                           

    /**
     * Takes any Printable; a new PrinterJob is made on each call, so nothing from an earlier job
     * carries over.
     */
    void printComponent(Printable graphicsPanelPrinter) {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(graphicsPanelPrinter);
        // printDialog returns false when the user cancels, and then nothing is printed.
        boolean ok = job.printDialog();
        if (ok) {
            try {
                // The catch below covers any failure while the job runs.
                job.print();
            } catch (Exception ex) {
                // Print failures are written to standard output and shown to the user.
                System.out.print("exception:" + ex.getMessage());
                // The user sees the same message that was written to standard output.
                JOptionPane.showMessageDialog(this, "The results were not printed: " + ex.getMessage(), "Print",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    /**
     * Uses the spinner value as the top-N count for each event.
     */
    private void topSpinnerStateChanged(javax.swing.event.ChangeEvent evt) {                                        
        // The cast relies on the spinner holding Integer values.
        int fin = ((Integer)topSpinner.getValue()).intValue();
        // Values below 1 are pushed up to 1; the panel would treat 0 or less as no limit, so the
        // spinner can never switch the limit off. Setting the value here fires this listener again
        // with 1.
        if (fin < 1) {
            topSpinner.setValue(1);
        }
        ((ResultsGraphicsPanel)_graphicsPanel).CalculateResults(((Integer)topSpinner.getValue()).intValue());
        
    }                                       

    /**
     * Repainting the frame repaints the results panel, whose paintComponent reads the current
     * tables again, so edits made since the last paint appear.
     */
    private void refreshButtonActionPerformed(java.awt.event.ActionEvent evt) {                                              
        repaint();
    }                                             

    // Variables declaration - do not modify                     
    private javax.swing.JPanel _graphicsPanel;
    private javax.swing.JButton exitButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JButton printButton;
    private javax.swing.JButton refreshButton;
    private javax.swing.JSpinner topSpinner;
    // End of variables declaration                   
    
}
