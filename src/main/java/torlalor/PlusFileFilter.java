/*
 * Decides for each file whether a chooser lists it, keeping every folder visible and testing file
 * names against the stored extensions.
 */
package torlalor;

import java.io.File;

/**
 * A file chooser filter that shows folders and the files with one of the given extensions (given
 * without the dot; matched ignoring case).
 */
public class PlusFileFilter extends javax.swing.filechooser.FileFilter {

	private final String description;
	private final String[] extensions;

	public PlusFileFilter(String description, String... extensions) {
		this.description = description;
		this.extensions = extensions;
	}

	public boolean accept(File f) {
		// Folders always pass so the user can browse into them.
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName().toLowerCase();
		for (String ext : extensions) {
			// The dot is added, so "mad" matches "race.MAD" but not "nomad".
			if (name.endsWith("." + ext.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	public String getDescription() {
		return description;
	}
}
