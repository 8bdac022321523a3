/*
 * Supplies the three receipt column headings to the shared record-table window, which builds the
 * table and its buttons and tracks changes.
 */
package torlalor;

/**
 * The race's receipts (expenses), one editable row each. The rows are saved in the race file as
 * ~RECEIPT~ lines.
 */
public class ReceiptGui extends RecordTableGUI {

    /** Creates new form ReceiptGui */
    public ReceiptGui(TorlaLorView view) {
        super(view, "receiptTable", "Date", "Description", "Amount");
    }
}
