/*
 * Reports this install to the portal and turns the reply into a Result for the update dialog, and
 * keeps a per-user record of the version the user chose to ignore. checkIn gathers license and
 * system details, posts them as JSON and maps the reply into a Result, without throwing.
 * shouldPrompt then weighs that Result against the stored ignored version to decide whether
 * anything is shown.
 */
package torlalor.update;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.prefs.Preferences;

import torlalor.license.LicenseManager;
import torlalor.license.MiniJson;

/**
 * Checks in with the portal: reports this install and asks whether a newer desktop
 * app is out.
 */
public final class UpdateChecker {

    /** What the portal said, flattened so callers don't dig through JSON. */
    public static final class Result {
        public final boolean ok;            // did we get an answer
        public final boolean updateAvailable;
        public final boolean mandatory;
        public final String latestVersion;
        public final String notes;
        public final String downloadUrl;
        public final String message;        // why there is no answer, when ok is false
        // Download details for Update Now; null or 0 when the portal doesn't send them.
        public final String fileUrl;
        /**
         * Zero when no numeric size came back, which makes download skip its length check and take
         * the total from Content-Length instead.
         */
        public final long fileSize;
        public final String sha256;

        /**
         * Used for failures; the null fileUrl keeps the dialog from offering Update Now.
         */
        Result(boolean ok, boolean updateAvailable, boolean mandatory,
               String latestVersion, String notes, String downloadUrl, String message) {
            this(ok, updateAvailable, mandatory, latestVersion, notes, downloadUrl, message,
                 null, 0, null);
        }

        Result(boolean ok, boolean updateAvailable, boolean mandatory,
               String latestVersion, String notes, String downloadUrl, String message,
               String fileUrl, long fileSize, String sha256) {
            this.ok = ok;
            this.updateAvailable = updateAvailable;
            this.mandatory = mandatory;
            this.latestVersion = latestVersion;
            this.notes = notes;
            this.downloadUrl = downloadUrl;
            this.message = message;
            this.fileUrl = fileUrl;
            this.fileSize = fileSize;
            this.sha256 = sha256;
        }
    }

    private UpdateChecker() {}

    /**
     * The node path comes from madtown.prefsNode, default "madtown/timing", plus an "update"
     * child, so a different property value reads and writes a separate ignore memory.
     */
    static Preferences prefs() {
        return Preferences.userRoot().node(System.getProperty("madtown.prefsNode", "madtown/timing")).node("update");
    }

    /** Checks the portal. Blocks; run it off the Swing thread. Never throws: a failure is a Result with {@code ok=false}. */
    public static Result checkIn() {
        LicenseManager.Status s = LicenseManager.status();
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("computer_key", LicenseManager.computerKey());
        p.put("version", "1.13.0");
        p.put("package", SelfUpdater.packageKind());
        p.put("computer_name", LicenseManager.computerName());
        p.put("os_name", System.getProperty("os.name", "") + " " + System.getProperty("os.version", ""));
        p.put("license_key", s.licenseKey);
        // The team is sent only for a valid license; otherwise an empty string.
        p.put("licensed_to", s.isLicensed() ? s.team : "");
        try {
            // Any exception from posting or parsing lands in the catch below, so callers always
            // get a Result.
            String body = LicenseManager.postJson(LicenseManager.portalUrl() + "/api/app/checkin",
                    MiniJson.write(p));
            Map<String, Object> r = MiniJson.parseObject(body);
            // Only a JSON true counts, so a missing "ok" or the string "true" is a failure, and a
            // missing message shows as the text "null".
            if (!Boolean.TRUE.equals(r.get("ok"))) {
                return new Result(false, false, false, null, "", "", String.valueOf(r.get("message")));
            }
            Object latest = r.get("latest_version");
            Object url = r.get("file_url");
            // file_size counts only when the JSON holds a number; a quoted "1048576" becomes 0.
            Object size = r.get("file_size");
            Object sha = r.get("sha256");
            return new Result(true,
                    Boolean.TRUE.equals(r.get("update_available")),
                    Boolean.TRUE.equals(r.get("mandatory")),
                    latest == null ? null : String.valueOf(latest),
                    r.get("notes") == null ? "" : String.valueOf(r.get("notes")),
                    String.valueOf(r.get("download_url")),
                    "",
                    url == null ? null : String.valueOf(url),
                    (size instanceof Number) ? ((Number) size).longValue() : 0L,
                    sha == null ? null : String.valueOf(sha));
        } catch (Exception e) {
            // Offline or portal down: report it as a failed Result.
            return new Result(false, false, false, null, "", "",
                    "Couldn't reach the MadTown Timing portal (" + e.getMessage() + ").");
        }
    }

    // ---- the "ignore this version" memory, per user ----

    /** True when the dialog should be shown rather than staying quiet. */
    public static boolean shouldPrompt(Result r) {
        // No prompt without a usable answer: a failed check, no update, or no version to name.
        if (r == null || !r.ok || !r.updateAvailable || r.latestVersion == null) return false;
        if (r.mandatory) return true;                        // never hide a blocking one
        // A mandatory update skips this test; otherwise only an exact string match with the stored
        // version hides it, so ignoring one release still prompts for the next.
        return !r.latestVersion.equals(ignoredVersion());    // and ignored versions stay ignored
    }

    public static String ignoredVersion() { return prefs().get("ignored_version", ""); }

    public static void ignore(String version) {
        prefs().put("ignored_version", version);
        // A failed flush is swallowed; the put still holds for this run, but the choice may not
        // persist.
        try { prefs().flush(); } catch (Exception ignored) {}
    }
}
