/*
 * Each edition carries a display label and the set of runner columns it lacks. One shared current
 * edition answers the column and tool questions for the whole program. hides(int) maps a model
 * column index onto ColumnIndex by ordinal, so ColumnIndex must be declared in the view's column
 * order, with SIZEOF after the runner fields.
 */
package torlalor;

import java.util.EnumSet;
import java.util.Set;

import torlalor.TorlaLorView.ColumnIndex;

/**
 * The running edition of the program. FULL has every runner field and the registration tools; HIGH_SCHOOL
 * leaves out the registration fields (birthday, shirt, e-mail, waiver, paid, address, phone, check-in) and
 * the registration tools. The edition is not saved: it starts as FULL and Tools > Version or a High School
 * licence switches it.
 */
public enum Edition {
	FULL("Full", EnumSet.noneOf(ColumnIndex.class)),
	HIGH_SCHOOL("High School", EnumSet.of(ColumnIndex.BIRTHDAY, ColumnIndex.SHIRT_SIZE, ColumnIndex.EMAIL,
			ColumnIndex.WAIVER, ColumnIndex.PAID, ColumnIndex.ADDRESS_LINE_1, ColumnIndex.ADDRESS_LINE_2,
			ColumnIndex.CITY, ColumnIndex.STATE, ColumnIndex.ZIPCODE, ColumnIndex.PHONE, ColumnIndex.REGISTERED));

	/**
	 * Volatile, so a switch made on one thread is seen by every thread that later calls current().
	 */
	private static volatile Edition current = FULL;

	private final String label;
	private final Set<ColumnIndex> hidden;

	Edition(String label, Set<ColumnIndex> hidden) {
		this.label = label;
		// The set is kept as given. FULL's empty set means hides always returns false for it.
		this.hidden = hidden;
	}

	public static Edition current() {
		return current;
	}

	public static void setCurrent(Edition e) {
		current = e;
	}

	public String getLabel() {
		return label;
	}

	/** True when this edition does not have that runner field. */
	public boolean hides(ColumnIndex column) {
		return hidden.contains(column);
	}

	/** The same, by model column index; indexes past the runner fields are never hidden. */
	public boolean hides(int columnOrdinal) {
		// A negative index, or one at or past SIZEOF, returns false before values() is indexed,
		// which keeps out an out-of-bounds error.
		return columnOrdinal >= 0 && columnOrdinal < ColumnIndex.SIZEOF.ordinal()
				&& hides(ColumnIndex.values()[columnOrdinal]);
	}

	/** The race timer leaves out a field the edition does not have. */
	public boolean hidesInRaceTimer(ColumnIndex column) {
		// Uses exactly the same set as hides; the race timer has no list of its own.
		return hides(column);
	}

	/** T-shirts, receipts, volunteers, sponsors and e-mail notification belong to the full edition. */
	public boolean showsRegistrationTools() {
		// Only FULL shows these tools; HIGH_SCHOOL returns false.
		return this == FULL;
	}
}
