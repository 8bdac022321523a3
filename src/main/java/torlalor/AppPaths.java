/*
 * Works out where the per-user data folder is, from the property or else from the user's home, and
 * can create it. dataDir() never touches the disk, so init() is the one call that makes the
 * folder.
 */
package torlalor;

import java.io.File;

/**
 * The per-user application data folder (settings database, single-instance token, update logs). The system
 * property madtown.dataDir names another folder, e.g. for tests.
 */
public final class AppPaths {

	private AppPaths() {
	}

	/** Creates the data folder if it is missing. */
	public static void init() {
		dataDir().mkdirs();
	}

	/** The data folder; the same path on every call, whether or not it exists yet. */
	public static File dataDir() {
		// An empty property counts as unset, so the home-folder default is used.
		String dir = System.getProperty("madtown.dataDir");
		if (dir != null && !dir.isEmpty()) {
			// Made absolute, so a relative property value is resolved once against the current
			// working folder.
			return new File(dir).getAbsoluteFile();
		}
		return new File(System.getProperty("user.home"), ".madtown");
	}
}
