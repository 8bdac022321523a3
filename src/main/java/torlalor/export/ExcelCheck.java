package torlalor.export;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Reports whether Excel is installed, by querying the registry for
 * HKCR\Excel.Application. The result is cached after the first check.
 */
public final class ExcelCheck {
    private static Boolean cached;

    private ExcelCheck() {
    }

    /**
     * The first answer is kept for the life of the process. synchronized keeps concurrent first
     * calls from probing twice.
     */
    public static synchronized boolean installed() {
        if (cached == null) {
            cached = check();
        }
        return cached.booleanValue();
    }

    static boolean check() {
        // A system property overrides the registry probe.
        String override = System.getProperty("madtown.excelInstalled");
        if (override != null) {
            // Only "true", in any case, gives true. Any other value reports Excel as missing.
            return Boolean.parseBoolean(override);
        }
        if (!System.getProperty("os.name", "").toLowerCase().contains("win")) {
            // Not Windows: report Excel as missing.
            return false;
        }
        String systemRoot = System.getenv("SystemRoot");
        File reg = new File(systemRoot == null ? "C:\\Windows" : systemRoot, "System32\\reg.exe");
        try {
            Process process = new ProcessBuilder(reg.getPath(), "query", "HKCR\\Excel.Application", "/ve")
                    .redirectErrorStream(true).start();
            process.getInputStream().close();
            // Exit code 0 means the key exists. A probe still running after three seconds is
            // killed and falls through to "installed".
            if (process.waitFor(3, TimeUnit.SECONDS)) {
                return process.exitValue() == 0;
            }
            process.destroy();
        } catch (Exception ignored) {
            // Probe failed: fall through to assume installed.
        }
        // Unable to tell: assume installed.
        return true;
    }
}
