package torlalor.web;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import torlalor.license.LicenseManager;
import torlalor.license.MiniJson;

/**
 * Client for the race portal's {@code /api/races/} endpoints.
 *
 * <p>Every call carries the license key and the computer's key, the same pair
 * the desktop app uses for licensing.
 */
public final class WebRaceApi {
    private WebRaceApi() {}

    /**
     * One row of the race list. Fields the reply leaves out read as "" or 0.
     */
    public static final class RaceInfo {
        public final int id;
        public final String name;
        public final String date;
        public final String host;
        public final int racers, withBib, dns;

        RaceInfo(Map<String, Object> m) {
            this.id = num(m.get("id"));
            this.name = str(m.get("name"));
            this.date = str(m.get("date"));
            this.host = str(m.get("host"));
            this.racers = num(m.get("racers"));
            this.withBib = num(m.get("with_bib"));
            this.dns = num(m.get("dns"));
        }

        /**
         * This is the text each race shows in the pick list. The DNS part appears only when dns >
         * 0.
         */
        @Override public String toString() {
            return date + "   " + name + "   (" + host + ")   "
                    + racers + " racers, " + withBib + " with bibs"
                    + (dns > 0 ? ", " + dns + " DNS" : "");
        }
    }

    /** The portal refused the request. {@link #getMessage()} is shown to
     *  the person; {@link #problems} adds the detail lines the portal sent,
     *  if any. */
    public static final class WebException extends IOException {
        public final List<String> problems;
        WebException(String message, List<String> problems) {
            super(message);
            this.problems = problems;
        }
    }

    /**
     * Null becomes "" so callers never see null; any other value goes through String.valueOf.
     */
    static String str(Object o) { return o == null ? "" : String.valueOf(o); }
    /**
     * Anything that is not a Number, including a missing key, reads as 0. Fractions are cut by
     * intValue, so 12.7 becomes 12.
     */
    static int num(Object o) { return (o instanceof Number) ? ((Number) o).intValue() : 0; }

    /** The licensing handshake, reused for every call. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> auth() throws WebException {
        LicenseManager.Status status = LicenseManager.status();
        // A null or empty key stops the call here, before anything is sent.
        if (status.licenseKey == null || status.licenseKey.isEmpty()) {
            throw new WebException("This PC needs a license to use races on the website (Help → License…).",
                                   Collections.emptyList());
        }
        // This is a new map on every call, so callers can put their own fields into it (race_id,
        // uuids, racers, commit).
        Map<String, Object> auth = new LinkedHashMap<>();
        auth.put("license_key", status.licenseKey);
        auth.put("computer_key", LicenseManager.computerKey());
        return auth;
    }

    /** Posts {@code body}, lifts {@code message}/{@code problems} out of a
     *  refusal and hands back the parsed reply. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> call(String path, Map<String, Object> body) throws IOException {
        String reply = LicenseManager.postJson(
                LicenseManager.portalUrl() + path, MiniJson.write(body));
        Map<String, Object> result;
        try {
            // Any parse failure becomes a plain IOException rather than a WebException, so it
            // carries no problems list and the parser's own message is dropped.
            result = MiniJson.parseObject(reply);
        } catch (RuntimeException e) {
            throw new IOException("the website gave an unexpected answer");
        }
        // Only a real Boolean true counts as success. A missing "ok", the string "true" or the
        // number 1 all take the refusal path.
        if (!Boolean.TRUE.equals(result.get("ok"))) {
            List<String> problems = new ArrayList<>();
            if (result.get("problems") instanceof List) {
                for (Object p : (List<Object>) result.get("problems")) {
                    problems.add(str(p));
                }
            }
            // If the portal sends no message, a fixed text is shown instead.
            String message = result.get("message") != null
                    ? str(result.get("message"))
                    : "the website refused the request";
            throw new WebException(message, problems);
        }
        return result;
    }

    /** The races this PC can load. Empty when there are none for this PC. */
    @SuppressWarnings("unchecked")
    public static List<RaceInfo> list() throws IOException {
        Map<String, Object> reply = call("/api/races/list", auth());
        List<RaceInfo> races = new ArrayList<>();
        for (Object r : (List<Object>) reply.get("races")) {
            races.add(new RaceInfo((Map<String, Object>) r));
        }
        return races;
    }

    /** Fetches one race as a .cow: the file name the website gives and the
     *  decoded bytes. */
    @SuppressWarnings("unchecked")
    public static Map.Entry<String, byte[]> download(int raceId) throws IOException {
        Map<String, Object> request = auth();
        request.put("race_id", raceId);
        Map<String, Object> reply = call("/api/races/download", request);
        // The basic decoder is used, not the MIME one, so line breaks or other characters outside
        // the alphabet throw IllegalArgumentException.
        byte[] cow = Base64.getDecoder().decode(str(reply.get("cow_base64")));
        return new AbstractMap.SimpleEntry<>(str(reply.get("file_name")), cow);
    }

    public static final class DnsAnswer {
        /** The website has a race matching these racers. */
        public final boolean found;
        /** This PC may use that race's DNS list. */
        public final boolean allowed;
        public final String raceName;
        public final List<String> dnsUuids;
        DnsAnswer(boolean found, boolean allowed, String raceName, List<String> dnsUuids) {
            this.found = found; this.allowed = allowed; this.raceName = raceName; this.dnsUuids = dnsUuids;
        }
    }

    /** Which of these racers are DNS on the website. {@code found=false} is
     *  the quiet case, not an error. */
    @SuppressWarnings("unchecked")
    public static DnsAnswer dns(List<String> uuids) throws IOException {
        Map<String, Object> request = auth();
        request.put("uuids", uuids);
        Map<String, Object> reply = call("/api/races/dns", request);
        List<String> dnsUuids = new ArrayList<>();
        if (reply.get("dns") instanceof List) {
            for (Object u : (List<Object>) reply.get("dns")) {
                dnsUuids.add(str(u));
            }
        }
        // found and allowed are false unless the reply holds a real true, and a missing "dns" list
        // gives an empty list.
        return new DnsAnswer(Boolean.TRUE.equals(reply.get("found")),
                             Boolean.TRUE.equals(reply.get("allowed")),
                             str(reply.get("name")), dnsUuids);
    }

    public static final class SaveAnswer {
        public final String raceName;
        public final List<String> added, removed, changed;
        public final int unchanged;
        public final boolean committed;
        /**
         * Missing lists become empty lists, a missing count becomes 0 and a missing flag becomes
         * false.
         */
        SaveAnswer(Map<String, Object> m) {
            this.raceName = str(m.get("name"));
            this.added = strings(m.get("added"));
            this.removed = strings(m.get("removed"));
            this.changed = strings(m.get("changed"));
            this.unchanged = num(m.get("unchanged"));
            this.committed = Boolean.TRUE.equals(m.get("committed"));
        }

        /**
         * Only added, removed and changed count here. The unchanged count and the committed flag
         * play no part.
         */
        public boolean nothingToDo() { return added.isEmpty() && removed.isEmpty() && changed.isEmpty(); }

        @SuppressWarnings("unchecked")
        static List<String> strings(Object o) {
            List<String> out = new ArrayList<>();
            if (o instanceof List) {
                for (Object s : (List<Object>) o) out.add(str(s));
            }
            return out;
        }
    }

    /**
     * Sends {@code racers} (see {@link WebDnsSync#racers}) to the website race.
     * {@code commit=false} only reports what would change; {@code commit=true}
     * applies it.
     */
    public static SaveAnswer save(List<Map<String, Object>> racers, boolean commit) throws IOException {
        Map<String, Object> request = auth();
        request.put("racers", racers);
        // The dry run and the commit go to the same endpoint and differ only in this flag.
        request.put("commit", commit);
        return new SaveAnswer(call("/api/races/save", request));
    }
}
