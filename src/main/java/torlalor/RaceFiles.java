/*
 * Static helpers that name the race file types and map a chosen file to its .mad name.
 */
package torlalor;

import java.io.File;

/**
 * Race files: new races are saved as .mad; legacy .cow files have the same format and still open.
 */
public final class RaceFiles {

	/**
	 * No instances; only the static helpers are used.
	 */
	private RaceFiles() {
	}

	/** The open and save filter: folders, .mad and .cow files. */
	public static PlusFileFilter filter() {
		return new PlusFileFilter("Race Files (*.mad, *.cow)", "mad", "cow");
	}

	public static boolean isLegacy(File f) {
		return f.getName().toLowerCase().endsWith(".cow");
	}

	/** The same file with the .mad extension: x.cow becomes x.mad, x.mad stays, any other name gets .mad added. */
	public static File withMad(File f) {
		String name = f.getName();
		if (name.toLowerCase().endsWith(".mad")) {
			return f;
		}
		if (isLegacy(f)) {
			// Drops the four characters of ".cow" whatever their case, so "Race.COW" becomes
			// "Race.mad".
			name = name.substring(0, name.length() - 4);
		}
		return new File(f.getParentFile(), name + ".mad");
	}
}
