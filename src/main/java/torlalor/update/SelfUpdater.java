/*
 * Replaces the running install with a newer release on Windows by leaving the last step to a batch
 * script that outlives this JVM. canSelfUpdate and packageKind tell the caller which path applies,
 * then download fetches the file while hashing it. For a plain folder install, unpack stages the
 * zip's contents and writeScript builds a copy-and-relaunch script. For a launcher install the
 * downloaded file is itself the installer, and writeInstallerScript runs it. pid lets either
 * script wait for this process to end, and launch starts the script detached just before the app
 * exits.
 */
package torlalor.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import torlalor.AppPaths;
import torlalor.AppVersion;

/**
 * Installs a downloaded update over this app's own files.
 *
 * A running app's jar is locked on Windows and can't replace itself. So we write a
 * small batch script that waits for our PID to end, puts the new files in place,
 * and relaunches. The app then exits and the script finishes the job.
 *
 * It installs to wherever the app is running from. Self-update only works when the
 * app runs from its packaged jar, not from a dev setup; {@link #canSelfUpdate} tells
 * the caller which it is.
 */
public final class SelfUpdater {

    /** The jar we replace. */
    public static final String MAIN_JAR = "MadTown Timing Software.jar";
    /**
     * installerRoot treats a launch install as present only when this file sits in the parent of
     * the app folder.
     */
    public static final String LAUNCHER = "MadTown Timing.exe";
    /** The update zip packs one folder, named like this. */
    public static final String ZIP_ROOT = "MadTown Timing/";

    private SelfUpdater() {}

    /**
     * The folder the app is installed in, or {@code null} if we can't tell (eg running
     * from an IDE). Uses {@code madtown.installDir} when set, otherwise the folder
     * holding {@link #MAIN_JAR}.
     */
    public static File installDir() {
        // A set madtown.installDir wins over detection; it is made absolute but not checked to
        // exist.
        String forced = System.getProperty("madtown.installDir");
        if (forced != null) return new File(forced).getAbsoluteFile();
        try {
            // The code source is the jar or class folder AppVersion was loaded from; going through
            // toURI decodes escapes such as %20, which matters because MAIN_JAR contains spaces.
            File src = new File(AppVersion.class.getProtectionDomain().getCodeSource()
                    .getLocation().toURI());
            // A class folder or a jar with another name means an unpackaged run, and any exception
            // while resolving the location also gives null.
            if (!src.isFile() || !src.getName().equals(MAIN_JAR)) return null;
            return src.getParentFile().getAbsoluteFile();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A packaged install has:
     *   MadTown Timing\
     *     MadTown Timing.exe
     *     app\MadTown Timing Software.jar
     *
     * The app jar lives in /app, so the install folder is /app and the release folder
     * is its parent, recognised by the launcher sitting there.
     */
    public static File installerRoot() {
        File dir = installDir();
        if (dir == null || !"app".equalsIgnoreCase(dir.getName())) return null;
        File root = dir.getParentFile();
        // The launcher must be an existing file; an "app" folder whose parent lacks it falls back
        // to null, so the install counts as a plain folder.
        return root != null && new File(root, LAUNCHER).isFile() ? root : null;
    }

    /** exe when the one-click launcher installed us, zip when it's a manual folder or dev run. */
    public static String packageKind() {
        return installerRoot() != null ? "exe" : "zip";
    }

    /**
     * Can we write over the install folder? Only on Windows, and only when a temp file
     * can be created (and deleted again) in the install folder.
     */
    public static boolean canSelfUpdate() {
        File dir = installerRoot() != null ? installerRoot() : installDir();
        if (dir == null || !System.getProperty("os.name", "").toLowerCase().contains("windows")) return false;
        try {
            File probe = File.createTempFile("mtt-write-test", ".tmp", dir);
            probe.delete();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Reports download progress so the caller can fill a progress bar. */
    public interface Progress {
        void update(long doneBytes, long totalBytes);
    }

    // ---- 1. download + verify ----

    /**
     * Downloads the update to a temp file, checking size and SHA-256 as it goes.
     * Calls {@code progress} directly, not on the Swing thread. Returns the temp
     * file on success; throws if the download is short or the checksum doesn't match.
     */
    public static File download(String fileUrl, long expectedSize, String expectedSha256,
                                Progress progress) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(fileUrl).openConnection();
        c.setConnectTimeout(10_000);
        c.setReadTimeout(30_000);
        c.setRequestProperty("User-Agent", "MadTownTiming/1.13.0");
        if (c.getResponseCode() != 200) {
            c.disconnect();
            throw new IOException("the site answered HTTP " + c.getResponseCode());
        }
        // Made only once the site has answered, and deleted again if the download fails.
        File tmp = File.createTempFile("MadTownTiming-update-",
                installerRoot() != null ? ".exe" : ".zip");
        // A given expected size drives the progress total; otherwise Content-Length is used, which
        // is -1 when the server sends none.
        long total = expectedSize > 0 ? expectedSize : c.getContentLengthLong();

        MessageDigest sha;
        try { sha = MessageDigest.getInstance("SHA-256"); }
        catch (Exception e) { throw new IOException(e); }

        long done = 0;
        try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
            byte[] buf = new byte[65536];
            int n;
            // Each pass writes and hashes the same bytes, so the digest covers exactly what is on
            // disk; with the 64 KiB buffer a 10,485,760-byte file gives at least 160 progress
            // calls.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                sha.update(buf, 0, n);
                done += n;
                if (progress != null) progress.update(done, total);
            }
        } catch (IOException e) {
            tmp.delete();
            throw e;
        } finally {
            c.disconnect();
        }
        // A short download is a partial file, and it would hash wrong too, but the
        // size check says it plainly.
        if (expectedSize > 0 && done != expectedSize) {
            // With expectedSize 5000 and 4096 bytes read, the file is deleted and the message says
            // "4096 of 5000 bytes"; with no size given, no length check happens.
            tmp.delete();
            throw new IOException("the download was incomplete ("
                    + done + " of " + expectedSize + " bytes)");
        }
        String got = hex(sha.digest());
        // The comparison ignores case, so an uppercase checksum from the portal matches hex's
        // lowercase output; the hash is only compared when a checksum is supplied.
        if (expectedSha256 != null && !expectedSha256.isEmpty() && !got.equalsIgnoreCase(expectedSha256)) {
            tmp.delete();
            throw new IOException("the download didn't match the site's checksum");
        }
        return tmp;
    }

    // ---- 2. unpack to staging ----

    /**
     * Unzips the update into a temp folder, stripping the {@link #ZIP_ROOT} folder the
     * zip puts it inside. Guards against zip-slip. Returns the staging folder, which
     * holds the new app's files directly.
     */
    public static File unpack(File zip) throws IOException {
        // Each call makes a new, uniquely named folder, and base ends with a separator so a
        // sibling such as "stage-123x" cannot pass the prefix test for "stage-123".
        File staging = Files.createTempDirectory("MadTownTiming-stage-").toFile();
        String base = staging.getCanonicalPath() + File.separator;
        boolean foundJar = false;
        try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(zip.toPath()),
                Charset.forName("UTF-8"))) {
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                String name = e.getName().replace('\\', '/');
                // Backslashes were turned into slashes first; entries outside ZIP_ROOT and the
                // root entry itself are skipped, so ZIP_ROOT + "lib/a.dll" lands at
                // staging/lib/a.dll.
                if (!name.startsWith(ZIP_ROOT) || name.equals(ZIP_ROOT)) continue;
                File out = new File(staging, name.substring(ZIP_ROOT.length()));
                // Canonical paths resolve ".." segments, so an entry like ZIP_ROOT + "../x" falls
                // outside staging and aborts the whole unpack.
                if (!out.getCanonicalPath().startsWith(base)) {
                    throw new IOException("the update file contains an unsafe path: " + name);
                }
                if (e.isDirectory()) { out.mkdirs(); continue; }
                out.getParentFile().mkdirs();
                // Files.copy without options refuses an existing target, so a zip listing the same
                // path twice fails with FileAlreadyExistsException; it reads only the current
                // entry's bytes.
                Files.copy(zin, out.toPath());
                // Only a MAIN_JAR directly in staging counts, which is the one the relaunch line
                // starts by name after the copy.
                if (out.getName().equals(MAIN_JAR)
                        && out.getParentFile().getCanonicalPath().equals(staging.getCanonicalPath())) {
                    foundJar = true;
                }
            }
        }
        if (!foundJar) {
            throw new IOException("the update file doesn't contain " + MAIN_JAR);
        }
        return staging;
    }

    // ---- 3. the swap script ----

    /**
     * Writes the batch file that does the swap once we've exited, copying
     * {@code staging} over {@code targetDir} and relaunching.
     *
     * Waits for the PID to disappear from the task list, checking about once a second
     * up to 60 times, then copies regardless.
     */
    public static File writeScript(File staging, File targetDir, String pid) throws IOException {
        File script = File.createTempFile("MadTownTiming-update-", ".cmd");
        File log = new File(AppPaths.dataDir(), "update.log");
        // Prefer the running JVM's javaw, so the relaunched app uses the same Java.
        String javaw = new File(System.getProperty("java.home"), "bin" + File.separator + "javaw.exe").getPath();
        try (PrintWriter pw = new PrintWriter(script, "UTF-8")) {
            pw.print("@echo off\r\n");
            pw.print("rem MadTown Timing updater: waits for the app to close, copies the new version in, starts it again.\r\n");
            pw.print("set \"LOG=" + log.getPath() + "\"\r\n");
            pw.print("echo %DATE% %TIME% updating 1.13.0 in \"" + targetDir.getPath() + "\" >> \"%LOG%\"\r\n");
            // Wait up to ~60s for the app to fully exit (releases the file locks).
            pw.print("set /a N=0\r\n");
            // tasklist lists only the matching PID and find sets errorlevel 1 when that PID text
            // is absent, so the jump to copy happens once the app is gone.
            pw.print(":wait\r\n");
            pw.print("\"%SystemRoot%\\System32\\tasklist.exe\" /FI \"PID eq " + pid + "\" 2>nul | \"%SystemRoot%\\System32\\find.exe\" \"" + pid + "\" >nul\r\n");
            pw.print("if errorlevel 1 goto copy\r\n");
            pw.print("set /a N+=1\r\n");
            // The 60th failed check jumps to copy anyway, about a minute in, even if the process
            // still runs.
            pw.print("if %N% GEQ 60 goto copy\r\n");
            pw.print("\"%SystemRoot%\\System32\\ping.exe\" -n 2 127.0.0.1 >nul\r\n");
            pw.print("goto wait\r\n");
            pw.print(":copy\r\n");
            // Overwrite the install with the new files. /E recursive, /R:10 retry busy
            // files, no /MIR, so nothing is deleted.
            pw.print("\"%SystemRoot%\\System32\\robocopy.exe\" \"" + staging.getPath() + "\" \"" + targetDir.getPath() + "\" /E /R:10 /W:1 /NP >> \"%LOG%\"\r\n");
            // robocopy exit codes of 8 or more mean failure and lower codes mean success; either
            // way the script goes on to start whatever version is now on disk.
            pw.print("if errorlevel 8 (echo %DATE% %TIME% copy FAILED, starting the old version >> \"%LOG%\") else (echo %DATE% %TIME% update copied >> \"%LOG%\")\r\n");
            // Relaunch from the target folder so the app resolves its own paths.
            pw.print("cd /d \"" + targetDir.getPath() + "\"\r\n");
            // The jar is started by its bare name, which relies on the cd above; start with an
            // empty title returns at once so the script can go on tidying.
            pw.print("if exist \"" + javaw + "\" (start \"\" \"" + javaw + "\" -jar \"" + MAIN_JAR + "\") else (start \"\" javaw -jar \"" + MAIN_JAR + "\")\r\n");
            // Tidy up the staging folder and this script after we're done.
            pw.print("rmdir /s /q \"" + staging.getPath() + "\" 2>nul\r\n");
            // %~f0 is the running script's own full path, so this last line removes the script
            // file.
            pw.print("(goto) 2>nul & del \"%~f0\"\r\n");
        }
        return script;
    }

    /**
     * Runs the downloaded installer after this process exits, in silent mode, then
     * starts the one-click launcher.
     */
    public static File writeInstallerScript(File installer, File targetDir, String pid) throws IOException {
        File script = File.createTempFile("MadTownTiming-update-", ".cmd");
        File log = new File(AppPaths.dataDir(), "update.log");
        File installerLog = new File(AppPaths.dataDir(), "installer.log");
        try (PrintWriter pw = new PrintWriter(script, "UTF-8")) {
            pw.print("@echo off\r\n");
            pw.print("rem MadTown Timing updater: waits for the app to close, runs the new installer silently, starts the app again.\r\n");
            pw.print("set \"LOG=" + log.getPath() + "\"\r\n");
            pw.print("echo %DATE% %TIME% updating 1.13.0 in \"" + targetDir.getPath() + "\" with the installer >> \"%LOG%\"\r\n");
            pw.print("set /a N=0\r\n");
            pw.print(":wait\r\n");
            pw.print("\"%SystemRoot%\\System32\\tasklist.exe\" /FI \"PID eq " + pid + "\" 2>nul | \"%SystemRoot%\\System32\\find.exe\" \"" + pid + "\" >nul\r\n");
            pw.print("if errorlevel 1 goto install\r\n");
            pw.print("set /a N+=1\r\n");
            pw.print("if %N% GEQ 60 goto install\r\n");
            pw.print("\"%SystemRoot%\\System32\\ping.exe\" -n 2 127.0.0.1 >nul\r\n");
            pw.print("goto wait\r\n");
            pw.print(":install\r\n");
            // The script waits for the installer, which runs with switches for no UI and no
            // prompts, installs into targetDir and writes its own log to installer.log.
            pw.print("\"" + installer.getPath() + "\" /VERYSILENT /SUPPRESSMSGBOXES /NORESTART /SP- /NOCANCEL "
                    + "/DIR=\"" + targetDir.getPath() + "\" /LOG=\"" + installerLog.getPath() + "\"\r\n");
            // errorlevel 1 matches any exit code of 1 or more, so every nonzero installer result
            // is logged as a failure; the launcher below starts regardless.
            pw.print("if errorlevel 1 (echo %DATE% %TIME% installer FAILED with code %ERRORLEVEL%, see installer.log >> \"%LOG%\") else (echo %DATE% %TIME% update installed >> \"%LOG%\")\r\n");
            pw.print("start \"\" \"" + new File(targetDir, LAUNCHER).getPath() + "\"\r\n");
            pw.print("del \"" + installer.getPath() + "\" 2>nul\r\n");
            pw.print("(goto) 2>nul & del \"%~f0\"\r\n");
        }
        return script;
    }

    /** this JVM's process id, parsed from the runtime bean name ("pid@host"). */
    public static String pid() {
        // A name like "12345@host" gives "12345"; without an "@" at index 1 or later the whole
        // name is returned.
        String name = ManagementFactory.getRuntimeMXBean().getName();
        int at = name.indexOf('@');
        return at > 0 ? name.substring(0, at) : name;
    }

    /** Launches the swap script detached, then returns so the caller can exit. */
    public static void launch(File script) throws IOException {
        // start's first quoted argument is the window title and /min opens it minimized; start
        // returns at once, so the script keeps running after this JVM exits.
        new ProcessBuilder("cmd.exe", "/c", "start", "\"MadTownUpdate\"", "/min", "cmd.exe", "/c", script.getPath())
                .directory(script.getParentFile()).start();
    }

    /**
     * Two lowercase hex digits per byte, so a 32-byte SHA-256 gives 64 characters; %02x treats a
     * negative byte as unsigned, so -1 gives "ff" and 10 gives "0a".
     */
    static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) s.append(String.format("%02x", b));
        return s.toString();
    }
}
