/*
 * Sorts a race-time cell into finished or not by its trimmed text, without parsing it as a time.
 * Anything other than the empty forms and the two status words counts as a finish time.
 */
package torlalor;

/**
 * Reads a race-time cell, which holds a finish time, "DNS" (did not start), "DNF" (did not finish) or
 * nothing (null, "" or "null").
 */
public final class FinishStatus {

	private FinishStatus() {
	}

	/** True unless the cell holds a finish time. */
	public static boolean notFinished(Object raceTimeCell) {
		String s = text(raceTimeCell);
		// "null" is matched case-sensitively, so "NULL" counts as finished, while DNS and DNF
		// ignore case.
		return s.isEmpty() || s.equals("null") || isDns(raceTimeCell) || isDnf(raceTimeCell);
	}

	public static boolean isDns(Object raceTimeCell) {
		return text(raceTimeCell).equalsIgnoreCase("DNS");
	}

	public static boolean isDnf(Object raceTimeCell) {
		return text(raceTimeCell).equalsIgnoreCase("DNF");
	}

	private static String text(Object cell) {
		// String.valueOf accepts any cell type, and trimming makes " dns " count as DNS.
		return cell == null ? "" : String.valueOf(cell).trim();
	}
}
