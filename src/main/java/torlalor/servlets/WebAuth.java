package torlalor.servlets;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.prefs.Preferences;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Password gate for the protected side of the web server.
 *
 * <p><b>Storage.</b> The password is hashed with PBKDF2WithHmacSHA256 (120,000
 * iterations, 256-bit key, random 16-byte salt) and stored under the per-user
 * {@link Preferences} node {@code <madtown.prefsNode>/webserver}. Only the
 * salt + hash are written — the plaintext password is never stored or logged.
 *
 * <p><b>Sessions.</b> A successful login issues a random ~256-bit opaque token
 * in an {@code HttpOnly; SameSite=Strict} cookie. Sessions are kept in memory
 * only (a restart logs everyone out), expire after {@link #IDLE_MS} idle or
 * {@link #MAX_MS} absolute, and every gated POST also carries a per-session
 * {@code csrf} hidden field.
 *
 * <p><b>Throttle.</b> Wrong passwords are throttled per remote IP with an
 * exponential lockout (after 5 free tries), keyed by {@code request.getRemoteAddr()}.
 */
public final class WebAuth {

    /** Cookie carrying the opaque session token. */
    static final String COOKIE = "mtt_web";

    /**
     * Each login runs this many PBKDF2 rounds. The count is stored next to the hash, so changing
     * it affects only passwords set afterwards.
     */
    private static final int ITERATIONS = 120_000;
    private static final int KEY_BITS = 256;
    /**
     * A session expires when either limit is passed: 4 h with no request, or 12 h after login,
     * whichever comes first.
     */
    private static final long IDLE_MS = 4L * 60L * 60L * 1000L;   // 4 h idle
    private static final long MAX_MS = 12L * 60L * 60L * 1000L;   // 12 h absolute
    /**
     * The number of wrong passwords allowed per address before a lockout starts.
     */
    private static final int FREE_TRIES = 5;
    private static final SecureRandom RNG = new SecureRandom();

    /** One logged-in session. {@code created} is fixed; {@code lastSeen} refreshes per request. */
    static final class Session {
        final String csrf;
        final long created;
        /**
         * Volatile because concurrent requests on the same session refresh it without locking.
         */
        volatile long lastSeen;

        Session(String csrf, long created) {
            this.csrf = csrf;
            this.created = created;
            this.lastSeen = created;
        }
    }

    private static final class Throttle {
        int failures;
        long lockedUntil;
    }

    private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<String, Session>();
    private static final Map<String, Throttle> THROTTLE = new ConcurrentHashMap<String, Throttle>();

    private WebAuth() {
    }

    // ---------------------------------------------------------------------
    // Password storage (PBKDF2 via SecretKeyFactory, Preferences node)
    // ---------------------------------------------------------------------

    /** The per-user Preferences node for web-server settings. */
    static Preferences prefs() {
        // A system property can move the whole settings tree. Without it the node path is
        // madtown/timing/webserver.
        String root = System.getProperty("madtown.prefsNode", "madtown/timing");
        return Preferences.userRoot().node(root).node("webserver");
    }

    /** Whether a password has been set (i.e. the protected area is gated). */
    public static boolean hasPassword() {
        // An empty or missing hash means no password is set, and the protected pages are open.
        return !prefs().get("hash", "").isEmpty();
    }

    /**
     * Set (or replace) the password. Stores a fresh random salt + PBKDF2 hash;
     * the plaintext is not retained. Also clears every existing session, so a
     * password reset logs everyone out.
     */
    public static synchronized void setPassword(char[] pass) {
        byte[] salt = new byte[16];
        RNG.nextBytes(salt);
        byte[] hash = pbkdf2(pass, salt, ITERATIONS);
        Preferences p = prefs();
        p.put("salt", Base64.getEncoder().encodeToString(salt));
        p.put("hash", Base64.getEncoder().encodeToString(hash));
        p.putInt("iterations", ITERATIONS);
        // Flush before clearing sessions. If the flush fails, only a console line is printed, and
        // the new values may exist only in memory.
        flush(p);
        SESSIONS.clear();
    }

    /** Remove the password entirely (reopens the protected area) and drop all sessions. */
    public static synchronized void clearPassword() {
        Preferences p = prefs();
        p.remove("salt");
        p.remove("hash");
        p.remove("iterations");
        flush(p);
        SESSIONS.clear();
    }

    /**
     * Constant-time check of {@code attempt} against the stored PBKDF2 hash.
     * Returns {@code false} when no password has been set, when {@code attempt}
     * is null, or on a Base64 parse error.
     */
    static boolean checkPassword(String attempt) {
        Preferences p = prefs();
        String storedHashB64 = p.get("hash", "");
        String saltB64 = p.get("salt", "");
        if (storedHashB64.isEmpty() || saltB64.isEmpty() || attempt == null) return false;
        try {
            byte[] stored = Base64.getDecoder().decode(storedHashB64);
            byte[] salt = Base64.getDecoder().decode(saltB64);
            // Uses the iteration count saved with this hash, so a hash made with another count
            // still verifies. When the key is missing, the current constant is used.
            int iterations = p.getInt("iterations", ITERATIONS);
            byte[] candidate = pbkdf2(attempt.toCharArray(), salt, iterations);
            return MessageDigest.isEqual(stored, candidate);     // constant-time
        } catch (IllegalArgumentException e) {
            return false;                                        // corrupt stored material
        }
    }

    private static byte[] pbkdf2(char[] pass, byte[] salt, int iterations) {
        try {
            PBEKeySpec spec = new PBEKeySpec(pass, salt, iterations, KEY_BITS);
            SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            return f.generateSecret(spec).getEncoded();
        } catch (Exception e) {
            // This path is reached only if the platform lacks the algorithm. A wrong password
            // never reaches it.
            throw new IllegalStateException("PBKDF2 is not available", e);
        }
    }

    private static void flush(Preferences p) {
        try {
            p.flush();
        } catch (Exception e) {
            System.out.println("Web server password: could not save the setting: " + e);
        }
    }

    // ---------------------------------------------------------------------
    // Sessions
    // ---------------------------------------------------------------------

    private static String token() {
        byte[] b = new byte[32];
        RNG.nextBytes(b);
        // 32 random bytes give 43 URL-safe characters without padding. The value needs no quoting
        // in a cookie or an HTML attribute.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /**
     * Resolve the session for this request, or {@code null} if there is no valid,
     * unexpired session. A valid lookup refreshes the idle timer.
     */
    static Session session(HttpServletRequest request) {
        Cookie[] cookies = request.getCookies();
        if (cookies == null) return null;
        long now = System.currentTimeMillis();
        // Every cookie with this name is tried. The first one that maps to a live session wins.
        for (Cookie c : cookies) {
            if (!COOKIE.equals(c.getName())) continue;
            String tok = c.getValue();
            if (tok == null) continue;
            Session s = SESSIONS.get(tok);
            if (s == null) continue;
            // An expired entry is removed as soon as it is seen, so a stale token can never become
            // valid again.
            if (now - s.lastSeen > IDLE_MS || now - s.created > MAX_MS) {
                SESSIONS.remove(tok);          // idle or absolute timeout — drop it
                continue;
            }
            s.lastSeen = now;
            return s;
        }
        return null;
    }

    /**
     * Remaining lockout for a remote address, in whole seconds (0 when not
     * locked out).
     */
    static long waitSeconds(String remoteAddr) {
        Throttle t = THROTTLE.get(remoteAddr);
        if (t == null) return 0L;
        long ms = t.lockedUntil - System.currentTimeMillis();
        // Rounds up, so any remaining lockout reports at least 1. For example, 1001 ms gives 2 s
        // and 1000 ms gives 1 s.
        return ms <= 0 ? 0L : (ms + 999L) / 1000L;
    }

    /**
     * Attempt a login for {@code request}'s remote address.
     *
     * <ul>
     *   <li>If that address is currently locked, returns {@code false} without
     *       checking the password.</li>
     *   <li>On a correct password: clears the throttle, creates a session, sets
     *       the cookie on {@code response}, and returns {@code true}.</li>
     *   <li>On a wrong password: bumps the failure count; from the fifth failure an
     *       exponentially growing lockout (30s, 60s, 120s, … capped at 15 min) is
     *       applied. Returns {@code false}.</li>
     * </ul>
     * Logins run one at a time, so each of several concurrent tries sees the failures and the
     * lockout that the ones before it recorded.
     */
    static synchronized boolean login(HttpServletRequest request, HttpServletResponse response, String password) {
        String ip = request.getRemoteAddr();
        // A locked address is refused before any hashing, so it costs no PBKDF2 work and cannot
        // test passwords.
        if (waitSeconds(ip) > 0) return false;

        if (!checkPassword(password)) {
            Throttle t = THROTTLE.get(ip);
            if (t == null) {
                t = new Throttle();
                THROTTLE.put(ip, t);
            }
            // Failures are never reset when a lockout ends. Only a correct password clears them,
            // so each later wrong try doubles the wait.
            t.failures++;
            if (t.failures >= FREE_TRIES) {
                int over = t.failures - FREE_TRIES; // 0 for the 5th wrong try
                long base = 30_000L;                // 30 s, doubling
                // Failures 5, 6, 7, 8 and 9 give 30 s, 60 s, 120 s, 240 s and 480 s. From the 10th
                // failure the shift stops at 5, giving 960 s, and the cap below reduces that to
                // 900 s.
                long backoff = base * (1L << Math.min(5, over)); // 30s..960s
                backoff = Math.min(backoff, 15L * 60L * 1000L);  // cap 15 min
                t.lockedUntil = System.currentTimeMillis() + backoff;
            }
            return false;
        }

        // A success forgets all past failures for this address.
        THROTTLE.remove(ip);
        // Opportunistically evict expired sessions.
        long now = System.currentTimeMillis();
        // Sessions are removed here and in session(), but only when someone logs in or presents
        // that token.
        Iterator<Map.Entry<String, Session>> it = SESSIONS.entrySet().iterator();
        while (it.hasNext()) {
            Session s = it.next().getValue();
            if (now - s.lastSeen > IDLE_MS || now - s.created > MAX_MS) it.remove();
        }
        String tok = token();
        // The csrf value is a second, unrelated token, so a page that shows it never reveals the
        // cookie token.
        SESSIONS.put(tok, new Session(token(), now)); // a second fresh token serves as the csrf secret
        // No Max-Age is set, so this is a browser-session cookie. Server-side expiry is enforced
        // by session().
        response.addHeader("Set-Cookie", COOKIE + "=" + tok
                + "; Path=/; HttpOnly; SameSite=Strict");
        return true;
    }

    /** End the caller's session (if any) and clear the cookie. */
    static void logout(HttpServletRequest request, HttpServletResponse response) {
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie c : cookies) {
                if (COOKIE.equals(c.getName()) && c.getValue() != null) {
                    SESSIONS.remove(c.getValue());
                }
            }
        }
        // The Path must match the login cookie for Max-Age=0 to delete it.
        response.addHeader("Set-Cookie", COOKIE + "=; Path=/; HttpOnly; SameSite=Strict; Max-Age=0");
    }

    /**
     * CSRF check for a gated POST: the submitted {@code csrf} form field must
     * equal the session's csrf value (constant-time).
     */
    static boolean validForm(HttpServletRequest request, Session s) {
        String submitted = request.getParameter("csrf");
        // A null session or a missing field always fails.
        return s != null && submitted != null &&
                MessageDigest.isEqual(submitted.getBytes(), s.csrf.getBytes());
    }

    /** The hidden csrf input to embed in gated forms (empty when no session). */
    static String csrfField(Session s) {
        // The csrf token uses only URL-safe Base64 characters, so it can go into the attribute
        // without escaping.
        return s == null ? "" :
                "<input type=\"hidden\" name=\"csrf\" value=\"" + s.csrf + "\">";
    }

    /** Clear all throttle state. */
    static void resetThrottle() {
        THROTTLE.clear();
    }
}
