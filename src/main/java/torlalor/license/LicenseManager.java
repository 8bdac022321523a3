package torlalor.license;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.prefs.Preferences;

/**
 * Portal-license client for MadTown Timing.
 *
 * The portal signs the activation response; the app stores it and verifies the
 * signature against a bundled public key. Renewal is activation too — POST the
 * license key + computer key and get a fresh lease.
 *
 * Leases carry a hard valid_until. A high-water clock with one day of
 * tolerance catches a clock that has been set back.
 */
public final class LicenseManager {

    /** Where the portal lives unless the madtown.portal system property overrides it. */
    public static final String DEFAULT_PORTAL = "https://license-portal.example";

    /**
     * Sent as app_version and in the User-Agent header.
     */
    public static final String APP_VERSION = "1.13.0";

    /** One day: the high-water overhang tolerated for the clock check
     *  and the lease age at which renewing becomes due. */
    static final long DAY_MS = 24L * 60 * 60 * 1000;
    static final long RENEW_AFTER_MS = DAY_MS;

    /** Warn in the UI this many days before valid_until. */
    public static final int WARN_DAYS = 7;

    /** Test-only key override, so tests can mint leases with a throwaway keypair. */
    private static volatile PublicKey testKey;

    public enum State {
        /** Signed, for this computer, and not past valid_until. */
        VALID,
        /** No stored license key or lease. */
        NONE,
        /** Signature good, but valid_until has passed. */
        EXPIRED,
        /** Stored data fails signature/computer checks. Never trust it. */
        INVALID,
        /** The clock is set more than a day earlier than the latest time seen. */
        CLOCK_BACK,
        /** The portal refused the stored key. */
        REVOKED
    }

    /** What status() reports about the stored license. */
    public static final class Status {
        public final State state;
        public final String licenseKey;   // as stored ("MTT-XXXX-…")
        public final String edition;      // full | high_school
        public final String team;
        public final String teamShort;
        public final long validUntilMs;   // epoch millis
        public final String message;      // user-facing explanation

        Status(State state, String licenseKey, String edition, String team, String teamShort,
                long validUntilMs, String message) {
            this.state = state;
            this.licenseKey = licenseKey;
            this.edition = edition;
            this.team = team;
            this.teamShort = teamShort;
            this.validUntilMs = validUntilMs;
            this.message = message;
        }

        public boolean isLicensed() {
            return state == State.VALID;
        }

        public boolean isHighSchoolOnly() {
            return isLicensed() && "high_school".equals(edition);
        }

        /** Days left on the lease (rounded down); never negative. */
        public int daysLeft() {
            // Integer division truncates. For example, 2.5 days left gives 2, and an expired lease
            // gives 0, not a negative number.
            return (int) Math.max(0, (validUntilMs - System.currentTimeMillis()) / DAY_MS);
        }
    }

    /** Outcome of activate()/renewIfDue(), ready for a message box. */
    public static final class Result {
        public final boolean ok;
        /** Error code ("network", "bad_response", or the portal's), "ok" on success. */
        public final String error;
        public final String message;

        Result(boolean ok, String error, String message) {
            this.ok = ok;
            this.error = error;
            this.message = message;
        }
    }

    private LicenseManager() {}

    static Preferences prefs() {
        // The node can be moved with the madtown.prefsNode property, so tests can keep their own
        // settings.
        return Preferences.userRoot().node(System.getProperty("madtown.prefsNode", "madtown/timing"))
                .node("license");
    }

    // ---- computer key ----

    /** Random UUID minted once, stored with the license data. */
    public static synchronized String computerKey() {
        Preferences p = prefs();
        String key = p.get("computer_key", "");
        if (key.isEmpty()) {
            key = UUID.randomUUID().toString();
            p.put("computer_key", key);
            flush(p);
        }
        return key;
    }

    public static String storedLicenseKey() {
        return prefs().get("license_key", "");
    }

    private static void flush(Preferences p) {
        try {
            p.flush();
        } catch (Exception e) {
            System.err.println("License: could not save settings: " + e.getMessage());
        }
    }

    // ---- storage ----

    /** Save a fresh lease and clear any revoked flag. */
    static void storeLease(String licenseKey, String leaseB64, String signatureB64) {
        Preferences p = prefs();
        p.put("license_key", licenseKey);
        p.put("lease", leaseB64);
        p.put("signature", signatureB64);
        // Storing a new lease clears a previous refusal, so status() checks the signature again
        // instead of reporting REVOKED.
        p.remove("revoked");
        flush(p);
        touchClock();
    }

    static void touchClock() {
        Preferences p = prefs();
        long now = System.currentTimeMillis();
        // last_seen only ever moves forward, which is what makes it a high-water mark for the
        // clock check.
        if (now > p.getLong("last_seen", 0)) {
            p.putLong("last_seen", now);
            flush(p);
        }
    }

    /** Test hook: use this public key instead of the bundled PEM. */
    public static void setPublicKeyForTesting(PublicKey key) {
        testKey = key;
    }

    /** The portal public key, bundled as a resource. */
    static PublicKey publicKey() throws Exception {
        // testKey is volatile, so a key set from a test thread is seen by the activation thread.
        if (testKey != null) {
            return testKey;
        }
        InputStream in = LicenseManager.class.getResourceAsStream("license_public_key.pem");
        if (in == null) {
            throw new IllegalStateException("The portal public key is missing from the app.");
        }
        // The PEM armor lines and all whitespace are stripped, leaving only the base64 DER body.
        String pem = new String(readAll(in), StandardCharsets.US_ASCII)
                .replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(pem)));
    }

    // ---- status ----

    @SuppressWarnings("unchecked")
    public static Status status() {
        Preferences p = prefs();
        String licenseKey = p.get("license_key", "");
        String leaseB64 = p.get("lease", "");
        // The revoked flag is checked before the signature, so it wins over a lease that still
        // verifies until storeLease clears it.
        if (p.getBoolean("revoked", false)) {
            return new Status(State.REVOKED, licenseKey, "", "", "", 0, p.get("revoked_message",
                    "The license is no longer active on this computer."));
        }
        if (licenseKey.isEmpty() || leaseB64.isEmpty()) {
            return new Status(State.NONE, licenseKey, "", "", "", 0,
                    "This computer isn't activated yet.");
        }
        Map<String, Object> lease;
        try {
            byte[] leaseBytes = Base64.getDecoder().decode(leaseB64);
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initVerify(publicKey());
            sig.update(leaseBytes);
            // The signature is checked over the raw decoded bytes before anything is parsed.
            // Unsigned JSON is never read.
            if (!sig.verify(Base64.getDecoder().decode(p.get("signature", "")))) {
                return new Status(State.INVALID, licenseKey, "", "", "", 0,
                        "The stored license doesn't check out. Activate again.");
            }
            lease = MiniJson.parseObject(new String(leaseBytes, StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Bad base64, a missing key resource or a parse failure all count as INVALID.
            return new Status(State.INVALID, licenseKey, "", "", "", 0,
                    "The stored license can't be read. Activate again.");
        }

        String edition = String.valueOf(lease.get("edition"));
        String team = String.valueOf(lease.get("team"));
        String teamShort = String.valueOf(lease.get("team_short"));
        // valid_until is in epoch seconds. For example, 1,700,000,000 becomes 1,700,000,000,000
        // ms.
        long validUntilMs = ((Number) lease.get("valid_until")).longValue() * 1000;

        if (!computerKey().equals(lease.get("computer_key"))) {
            return new Status(State.INVALID, licenseKey, edition, team, teamShort, validUntilMs,
                    "The stored license belongs to another computer. Activate again.");
        }
        // High-water clock: a reading more than a day behind the latest one seen
        // means the clock was wound back — fail closed until it's fixed.
        long now = System.currentTimeMillis();
        // If last_seen is noon, a reading 25 hours earlier trips this, but one 23 hours earlier
        // passes.
        if (now < p.getLong("last_seen", 0) - DAY_MS) {
            return new Status(State.CLOCK_BACK, licenseKey, edition, team, teamShort, validUntilMs,
                    "This computer's clock is set earlier than before. Fix the date and time,"
                  + " then check the license again.");
        }
        if (now > validUntilMs) {
            return new Status(State.EXPIRED, licenseKey, edition, team, teamShort, validUntilMs,
                    "The license hasn't been checked for 30 days. Connect to the internet and"
                  + " check it.");
        }
        // The high-water mark only advances on the VALID path. Failed checks never raise it.
        touchClock();
        return new Status(State.VALID, licenseKey, edition, team, teamShort, validUntilMs,
                "Licensed to " + team + ".");
    }

    /** True when a stored lease is more than a day old and should be refreshed. */
    public static boolean renewalDue() {
        String leaseB64 = prefs().get("lease", "");
        if (leaseB64.isEmpty() || storedLicenseKey().isEmpty()) {
            // With a key but no lease, a renewal is due. With no key, there is nothing to renew.
            return !storedLicenseKey().isEmpty();
        }
        try {
            Map<String, Object> lease = MiniJson.parseObject(
                    new String(Base64.getDecoder().decode(leaseB64), StandardCharsets.UTF_8));
            // issued_at is in epoch seconds. A missing or unreadable value makes renewal due.
            long issuedAt = ((Number) lease.get("issued_at")).longValue() * 1000;
            return System.currentTimeMillis() - issuedAt > RENEW_AFTER_MS;
        } catch (Exception e) {
            return true;
        }
    }

    // ---- activate / renew (same endpoint) ----

    public static String portalUrl() {
        // Trailing slashes are removed so appended paths don't produce "//api".
        return System.getProperty("madtown.portal", DEFAULT_PORTAL).replaceAll("/+$", "");
    }

    /** POST the activation request; stores the lease on success. Blocking —
     *  call off the Swing thread. Network and parse failures come back in Result. */
    public static Result activate(String licenseKey) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("license_key", licenseKey.trim());
        body.put("computer_key", computerKey());
        body.put("computer_name", computerName());
        body.put("machine_hash", machineHash());
        body.put("os_name", System.getProperty("os.name", "") + " " + System.getProperty("os.version", ""));
        body.put("app_version", APP_VERSION);

        Map<String, Object> reply;
        try {
            // HTTP error responses that carry a body are parsed too, so portal error codes reach
            // the caller. Anything thrown while parsing, rather than while sending, is reported as
            // bad_response.
            reply = MiniJson.parseObject(post(portalUrl() + "/api/license/activate", MiniJson.write(body)));
        } catch (IOException e) {
            return new Result(false, "network",
                    "Couldn't reach the MadTown Timing portal (" + e.getMessage() + ")."
                  + " Check the internet connection.");
        } catch (RuntimeException e) {
            return new Result(false, "bad_response", "The portal sent an unexpected answer.");
        }

        if (Boolean.TRUE.equals(reply.get("ok"))) {
            String leaseB64 = String.valueOf(reply.get("lease"));
            String signatureB64 = String.valueOf(reply.get("signature"));
            // Remember the old lease so it can be put back if the new response
            // fails our own checks.
            Preferences p = prefs();
            String oldKey = p.get("license_key", "");
            String oldLease = p.get("lease", "");
            String oldSignature = p.get("signature", "");
            // The new lease is written first and then verified through status(). If it doesn't
            // come out VALID, the previous key, lease and signature are written back.
            storeLease(normalized(reply, licenseKey), leaseB64, signatureB64);
            // A VALID result here also advances last_seen.
            Status status = status();
            if (status.state != State.VALID) {
                p.put("license_key", oldKey);
                p.put("lease", oldLease);
                p.put("signature", oldSignature);
                flush(p);
                return new Result(false, "bad_response",
                        "The portal's answer didn't verify (" + status.message + ").");
            }
            String until = new SimpleDateFormat("MMM d, yyyy").format(new Date(status.validUntilMs));
            return new Result(true, "ok", "Activated: " + status.team + " ("
                    + editionLabel(status.edition) + "), valid until " + until + ".");
        }

        String error = String.valueOf(reply.get("error"));
        String message = String.valueOf(reply.get("message"));
        // The portal refused THIS key: if it's the one on this computer, mark
        // the local license as revoked.
        if (("inactive".equals(error) || "team_inactive".equals(error) || "limit_reached".equals(error))
                && licenseKey.trim().equalsIgnoreCase(storedLicenseKey())) {
            Preferences p = prefs();
            p.putBoolean("revoked", true);
            p.put("revoked_message", message);
            flush(p);
        }
        return new Result(false, error, message);
    }

    @SuppressWarnings("unchecked")
    private static String normalized(Map<String, Object> reply, String fallback) {
        try {
            Map<String, Object> lease = MiniJson.parseObject(new String(
                    Base64.getDecoder().decode(String.valueOf(reply.get("lease"))), StandardCharsets.UTF_8));
            // The key stored is the one inside the lease. If the lease can't be decoded, the typed
            // key, trimmed, is stored instead.
            return String.valueOf(lease.get("license_key"));
        } catch (Exception e) {
            return fallback.trim();
        }
    }

    /** Renew when the lease is more than a day old. Call off the EDT.
     *  Returns null when there is no stored key or no renewal is due. */
    public static Result renewIfDue() {
        String key = storedLicenseKey();
        // null means nothing was attempted, which keeps it apart from a failed attempt.
        if (key.isEmpty() || !renewalDue()) {
            return null;
        }
        return activate(key);
    }

    // ---- transport ----

    public static String postJson(String url, String body) throws IOException {
        return post(url, body);
    }

    static String post(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        // Timeouts are in milliseconds: 8 s to connect and 15 s to read.
        conn.setConnectTimeout(8000);
        conn.setReadTimeout(15000);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        conn.setRequestProperty("User-Agent", "MadTownTiming/" + APP_VERSION);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        int code = conn.getResponseCode();
        // Error bodies are read as well. Only a response with no body at all becomes an
        // IOException.
        InputStream stream = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        if (stream == null) {
            throw new IOException("HTTP " + code);
        }
        return new String(readAll(stream), StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        // The stream is closed by the try block even if reading fails.
        try (in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            while ((read = in.read(chunk)) > 0) {
                buffer.write(chunk, 0, read);
            }
            return buffer.toByteArray();
        }
    }

    // ---- computer identity fields ----

    public static String computerName() {
        // COMPUTERNAME is checked first, then the host name lookup, with "PC" used if both fail.
        String name = System.getenv("COMPUTERNAME");  // Windows
        if (name == null || name.isEmpty()) {
            try {
                name = InetAddress.getLocalHost().getHostName();
            } catch (Exception e) {
                name = "PC";
            }
        }
        return name;
    }

    /** SHA-256 of hostname+OS+the first NIC's MAC. Never the MAC alone. */
    public static String machineHash() {
        StringBuilder material = new StringBuilder();
        material.append(computerName()).append('|').append(System.getProperty("os.name"));
        try {
            // Interfaces without a hardware address are skipped, and only the first MAC found is
            // mixed in.
            for (Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
                    nets != null && nets.hasMoreElements(); ) {
                byte[] mac = nets.nextElement().getHardwareAddress();
                if (mac != null && mac.length > 0) {
                    material.append('|').append(Base64.getEncoder().encodeToString(mac));
                    break;
                }
            }
        } catch (Exception ignored) {
            // no NIC info: hash hostname+OS alone
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(material.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // 32 digest bytes make 64 lowercase hex characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Returns an empty string if SHA-256 is unavailable.
            return "";
        }
    }

    /** "high_school" → "High School Race License", etc. */
    public static String editionLabel(String edition) {
        // Any other edition value is shown as it stands.
        return "high_school".equals(edition) ? "High School Race License"
                : "full".equals(edition) ? "Full License" : edition;
    }
}
