/*
 * Has no members; only its class identity is used to find the jar.
 */
package torlalor;

/**
 * Marks the program's own jar: SelfUpdater finds the running jar through this class's code source.
 */
public final class AppVersion {

	private AppVersion() {
	}
}
