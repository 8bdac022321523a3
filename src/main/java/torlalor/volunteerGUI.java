/*
 * Volunteer list window built on RecordTableGUI, with a table named volunteerTable and four
 * columns. Initialize gives column 3 a combo box editor holding the shirt sizes the race settings
 * have at that moment, so sizes added later are not offered until Initialize runs again.
 */
package torlalor;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * The race's volunteers, one editable row each. The rows are saved in the race file as
 * ~VOLUNTEER~ lines; column 3 is the T-shirt size that tShirtManagementGUI counts.
 */
public class volunteerGUI extends RecordTableGUI {

    /** Creates new form volunteerGUI */
    public volunteerGUI(TorlaLorView view) {
        super(view, "volunteerTable", "Name", "Phone", "E-Mail", "T-Shirt Size");
    }

    /**
     * Called before the window is shown: the T-shirt column offers the race's current sizes.
     */
    @Override
    public void Initialize() {
        JComboBox sizeBox = new JComboBox(_racePtr.GetRaceSettings().GetShirtSizes());
        table.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(sizeBox));
    }
}
