package torlalor;

import javax.swing.table.DefaultTableModel;

/**
 * Class defines the table used to display split and finish times.
 *
 */
public class ResultsTableModel 
		extends DefaultTableModel 
{
    public ResultsTableModel() 
	{
        super();
        // Column order fixes the indices used by isCellEditable: TIME is 1 and BIB # is 2.
        addColumn("FINISH");
        addColumn("TIME");
        addColumn("BIB #");
        addColumn("NAME");
        addColumn("SEX");
    	addColumn("AGE");
        addColumn("EVENT");
        addColumn("ADJUSTED");
        addColumn("SPLITS");
        addColumn("TEAM");
	}
    /** Convenience constructor to build from array. */
    public ResultsTableModel(Object[][]data, Object[] columns)
    {
        super(data,columns);
    }
    /**
     * Removes from the front until empty; an empty table is left unchanged.
     */
    public void RemoveAll()
    {
        while (getRowCount() > 0) this.removeRow(0);
    }
    @SuppressWarnings("unchecked")
	public Class getColumnClass(int col)
    {
        return super.getColumnClass(col);                
    }
    public boolean isCellEditable(int rowIndex, int colIndex) 
    {
        // Only the time and bib# columns are editable.
        if (colIndex == 2 || colIndex == 1)
            return true;
        else
            return false;
    
    }
}
