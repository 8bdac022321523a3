/*
 * Sponsor list window; RecordTableGUI supplies the editable table, here named sponsorTable with
 * columns Sponsor, Contact and Amount.
 */
package torlalor;

/**
 * The race's sponsors, one editable row each. The rows are saved in the race file as ~SPONSOR~
 * lines.
 */
public class sponsorGUI extends RecordTableGUI {

    /** Creates new form sponsorGUI */
    public sponsorGUI(TorlaLorView view) {
        super(view, "sponsorTable", "Sponsor", "Contact", "Amount");
    }
}
