package torlalor;

import MaiArch.Infrastructure.PrintPreview;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;

import torlalor.TorlaLorView.ColumnIndex;

/**
 * Panel that draws the results chart for display and printing.
 *
 */
public class ResultsGraphicsPanel extends JPanel implements Printable {
    /** Pointer to people being timed. */
    TorlaLorView _raceViewPtr;  

    /** Number of finishers to show per event (-1 == no filter). */
    int _filterNum;

    /** Only render one result tab at a time (-1 == all tabs). */
    int _resultsToPaint;

    /** Printer object. */
    PrintPreview pp = null;

    /** Creates new form ResultsGraphicsPanel 
     *
     * @param viewptr is a pointer to the timed people.
     */
    public ResultsGraphicsPanel(TorlaLorView viewptr) {
        _raceViewPtr = viewptr;
        initComponents();
        _filterNum = -1;
        _resultsToPaint = -1;
	// Set after initComponents so white replaces the background read from the resource map there.
	this.setBackground(Color.WHITE);
    
    }

    /** This is the printing method. */
    @Override
    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
    	// Built on the first print call and reused for every later page and job.
    	if (pp == null) pp = new PrintPreview(this);
    	return pp.print(g, pf, pageIndex);
    }
 
    /**
     * Takes a tab index, or -1 for all tabs but the last; the new choice shows on the next paint.
     */
    public void SetTabToRender(int tab) {
        _resultsToPaint = tab;
    }
    /** Gather the latest results for repaint.
     *
     * @param filter is number of finishers (-1 == no filter)
     */
    public void CalculateResults(int filter) {
        // The table models are read again on every paint, so storing the filter and repainting is
        // enough.
        _filterNum = filter;
        repaint();
    }
    /**
     * Draws one event's heading, column titles and finishers starting at baseline y. Returns the
     * baseline of the last line drawn so the caller can stack the next event below it.
     */
    public int paintEventResults(UndoableTableModel model,String myTitle,int y,Graphics g) {
        // Layout the name and empty info part.
        int placeX = 50;
        int timeX = 110;
        int bibX = 200;
        int nameX = 240;
        int ageX = 400;
        int sexX = 470;

        g.setFont(new Font("TimesRoman", Font.BOLD, 14));  
        // Shifts left about 2 pixels per character to roughly center on the name column; a
        // 10-character title starts at 240 - 5*4 = 220.
        g.drawString(myTitle, nameX-myTitle.length()/2* 4, y);

        // Now the underlined items at top of chart.
        g.setFont(new Font("TimesRoman", Font.BOLD, 12));      
        g.drawString("Place",placeX,y+24);
        g.drawString("-------",placeX,y+37);                

        g.drawString("Time",timeX,y+24);
        g.drawString("-----",timeX,y+37);
        
        g.drawString("Bib#",bibX,y+24);
        g.drawString("-----",bibX,y+37);            

        g.drawString("Name",nameX,y+24);
        g.drawString("-----",nameX,y+37);
        
    	// The age heading and the age values use the same flag so the columns stay aligned.
    	boolean showAge = !Edition.current().hides(ColumnIndex.AGE);
    	if (showAge) {
	        g.drawString("Age",ageX,y+24);
	        g.drawString("-----",ageX,y+37);
    	}

        g.drawString("Sex",sexX,y+24);
        g.drawString("-----",sexX,y+37);    
     
        // Finisher rows start below the underline row, 13 pixels apart.
        y += 37;

        // First find sorted list of numbers to display next to names.
        int row;
        Hashtable<String,Integer> rowByTimeKey = new Hashtable<String,Integer>();
        for (row = 0; row < model.getRowCount(); ++row) {    
            // Rows without a finished adjusted time or raw time are left off the chart.
            if (FinishStatus.notFinished(model.getValueAt(row,ColumnIndex.ADJUSTED_RACE_TIME.ordinal()))) continue;
            if (FinishStatus.notFinished(model.getValueAt(row,ColumnIndex.RACE_TIME.ordinal()))) continue;
            rowByTimeKey.put(String.valueOf(model.getValueAt(row,ColumnIndex.ADJUSTED_RACE_TIME.ordinal())) + "|" + String.valueOf(model.getValueAt(row,ColumnIndex.UUID.ordinal())) + "|" + row,row);
            
        }
        // Now sort the numbers of the chart items.
        Vector<String> timeKeys = new Vector<String>(rowByTimeKey.keySet());
        // Rows are ranked by the string order of the adjusted time text; the UUID and row in the
        // key keep runners with equal times apart.
        Collections.sort(timeKeys);
        Iterator<String> timeKeyIterator = timeKeys.iterator();
        g.setFont(new Font("TimesRoman", Font.PLAIN, 12)); 
        boolean done = false;
        int num = 1;
        while (timeKeyIterator.hasNext() && !done) {
            String val = timeKeyIterator.next();
            // Stops after drawing the row that reaches the limit. With a filter of 3, rows 1 and 2
            // pass, and row 3 sets done but is still drawn.
            if (_filterNum > 0 && num >= _filterNum) done = true;
            ++num;
            row = rowByTimeKey.get(val).intValue();
            y += 13;
            
            // num was already advanced, so num-1 is this row's place.
            g.drawString(String.valueOf(num-1),placeX,y);
            g.drawString(String.valueOf(model.getValueAt(row,ColumnIndex.ADJUSTED_RACE_TIME.ordinal())),timeX,y);
            g.drawString(String.valueOf(model.getValueAt(row,ColumnIndex.BIB_NUMBER.ordinal())),bibX,y);            
            g.drawString(String.valueOf(model.getValueAt(row,ColumnIndex.LASTNAME.ordinal())).concat(", ").concat(String.valueOf(model.getValueAt(row,ColumnIndex.FIRSTNAME.ordinal()))),nameX,y);                
        	if (showAge) g.drawString(String.valueOf(model.getValueAt(row,ColumnIndex.AGE.ordinal())),ageX,y); 
            g.drawString(String.valueOf(model.getValueAt(row,ColumnIndex.SEX.ordinal())),sexX,y);
            
        }
        // Grows the panel when drawing ran past its bottom, so the enclosing scroll pane can reach
        // the last rows; 20 pixels are left below.
        if (getHeight() < y) {
            setSize(getWidth(),y+20);
            setPreferredSize(getSize());
            revalidate();
        }
        return y;
    }
    /** Paints the race name and the results. */
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        
        g.setFont(new Font("TimesRoman", Font.BOLD, 16));  
        g.setColor(Color.BLACK);
        g.drawString(_raceViewPtr.GetRaceSettings().GetRaceName(), 1, 17);

        // Do all tabs.
        int y = 45;
        if (_resultsToPaint == -1) {
            for (int tab = 0; tab < _raceViewPtr.GetTabCount()-1; ++tab) {
                // Paints every tab except the last one.
                UndoableTableModel model = _raceViewPtr.GetTableModelFromTab(tab);
                y = paintEventResults(model,_raceViewPtr.GetTabTitle(tab),y,g);
                // Leaves a 40-pixel gap before the next event.
                y += 40;
            }
        } else {
            UndoableTableModel model = _raceViewPtr.GetTableModelFromTab(_resultsToPaint);
            y = paintEventResults(model,_raceViewPtr.GetTabTitle(_resultsToPaint),y,g);
        }
    }
    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(torlalor.TorlaLorApp.class).getContext().getResourceMap(ResultsGraphicsPanel.class);
        setBackground(resourceMap.getColor("Form.background")); // NOI18N
        setForeground(resourceMap.getColor("Form.foreground")); // NOI18N
        setName("Form"); // NOI18N

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
    }// </editor-fold>                        
    
}
