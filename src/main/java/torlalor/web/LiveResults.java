package torlalor.web;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import torlalor.TorlaLorView;
import torlalor.export.MeetSheetBuilder;
import torlalor.export.MeetSheetExporter;

/**
 * Live Results mirror: after a result changes, a debounced background push sends a provisional
 * snapshot of the results to the website (&quot;/api/races/results&quot;). The most recent snapshot
 * wins: pushes are serialized on one worker thread so a late request can never overwrite a newer one.
 *
 * <p>Stops quietly when the website refuses (not licensed), the race isn't on the website, this PC
 * isn't allowed to edit it, or the race already has final results published. Opening the race again
 * or saving it to the web resumes it.
 *
 * <p>{@link #onEvent} fires with a short tag after every push attempt &mdash; {@code "sent:<race id>"},
 * {@code "stale"} (the server already had a newer snapshot), {@code "offline"}, or one of the stop reasons.
 */
public final class LiveResults {
    private LiveResults() {
    }

    /** Debounce window: one upload per quiet period after the last change. */
    static final int DEBOUNCE_MS = Integer.getInteger("madtown.liveDebounceMs", 3000);

    /** -Dmadtown.noLiveResults=true disables the mirror entirely. */
    static boolean off() {
        // Read on every call, so setting the property while the program runs takes effect at the
        // next check.
        return Boolean.getBoolean("madtown.noLiveResults");
    }

    /** Wait between retries after an offline push. */
    static final int RETRY_SECONDS = Integer.getInteger("madtown.liveRetrySeconds", 30);

    /** Observability hook (no-op by default). */
    public static volatile Consumer<String> onEvent = e -> {
    };

    private static TorlaLorView view;
    private static Timer debounce;
    private static boolean building;
    // Bumped for every new race opened, so an upload that started on the previous race can
    // never update the status bar (or flip the quiet flag) of the race that's open now.
    private static volatile int generation;
    private static volatile boolean stopped;

    // Guards the single pending-snapshot slot shared between the Swing thread and the worker.
    private static final Object LOCK = new Object();
    private static Map<String, Object> pending;
    private static int pendingGeneration;
    private static boolean draining;

    // Single daemon worker: uploads serialize, so the latest snapshot always lands last.
    private static final ScheduledExecutorService EXEC =
            Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "live-results");
                t.setDaemon(true);
                return t;
            });

    /**
     * Called when a race becomes current: resets the quiet flag and drops any snapshot of the
     * previous race.
     */
    public static void raceOpened(TorlaLorView tv) {
        view = tv;
        // Every queued snapshot and every status update carries the generation it was made under.
        // Bumping it here makes drain() drop them and makes status() ignore them.
        generation++;
        stopped = false;
        synchronized (LOCK) {
            pending = null; // don't push a previous race's snapshot to the new id
        }
        if (debounce != null) {
            debounce.stop();
        }
    }

    // The race was saved to the web: resume pushing if it is still the open race.
    public static void savedToWeb(TorlaLorView tv) {
        if (view == tv) {
            stopped = false;
            changed();
        }
    }

    /**
     * A result changed. Debounced; safe from any thread.
     */
    public static void changed() {
        // Hop to the EDT so that the Timer and the building/view fields are only touched there.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(LiveResults::changed);
            return;
        }
        // building is true while snapshot() reads the view, so a change reported during that read
        // does not re-arm the timer.
        if (building || view == null || stopped || off()) {
            return;
        }
        if (debounce == null) {
            // Created once and never repeats. restart() pushes the deadline back, so a burst of
            // changes gives a single snapshot DEBOUNCE_MS after the last one.
            debounce = new Timer(DEBOUNCE_MS, e -> snapshot());
            debounce.setRepeats(false);
        }
        debounce.restart();
    }

    // EDT: build the provisional (live) results sheet model and queue it for the worker.
    static void snapshot() {
        if (view == null || stopped) {
            return;
        }
        // Reset in finally so a failed build cannot leave changed() blocked for good.
        building = true;
        MeetSheetExporter.Meet meet;
        try {
            meet = MeetSheetBuilder.build(view, MeetSheetExporter.Mode.PROVISIONAL);
        } catch (RuntimeException e) {
            System.out.println("Live results: could not read the results: " + e);
            // Only this snapshot is skipped. The next change tries again.
            return;
        } finally {
            building = false;
        }
        if (!anyResult(meet)) {
            // Nothing placed, DNS'd, or DNF'd yet: there's nothing worth publishing.
            return;
        }
        Map<String, Object> p = payload(meet);
        // Timestamp the server can use to tell an older snapshot from a newer one; a "stale" reply
        // depends on it.
        p.put("snapshot", System.currentTimeMillis());
        synchronized (LOCK) {
            pending = p; // newest snapshot wins
            // Recorded with the snapshot so drain() can discard it if another race was opened in
            // the meantime.
            pendingGeneration = generation;
            // At most one drain chain runs. draining stays true until drain() finds the slot
            // empty, and it is cleared under the same lock, so a snapshot queued afterwards starts
            // a fresh chain.
            if (!draining) {
                draining = true;
                EXEC.execute(LiveResults::drain);
            }
        }
    }

    static boolean anyResult(MeetSheetExporter.Meet meet) {
        for (MeetSheetExporter.Division d : meet.divisions) {
            for (MeetSheetExporter.SkierRow r : d.skiers) {
                if (r.place != null || r.dns || r.dnf) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Serialize the model as the API's snapshot payload.
     */
    public static Map<String, Object> payload(MeetSheetExporter.Meet meet) {
        List<Map<String, Object>> divisions = new ArrayList<>();
        for (MeetSheetExporter.Division d : meet.divisions) {
            Map<String, Object> dm = new LinkedHashMap<>();
            dm.put("name", d.name);
            List<Map<String, Object>> teams = new ArrayList<>();
            for (MeetSheetExporter.TeamLine t : d.teams) {
                Map<String, Object> tm = new LinkedHashMap<>();
                tm.put("team", t.team);
                tm.put("total", t.total);
                teams.add(tm);
            }
            dm.put("teams", teams);
            List<Map<String, Object>> skiers = new ArrayList<>();
            for (MeetSheetExporter.SkierRow r : d.skiers) {
                Map<String, Object> sm = new LinkedHashMap<>();
                sm.put("uuid", r.uuid);
                sm.put("first", r.first);
                sm.put("last", r.last);
                sm.put("team", r.team);
                sm.put("bib", r.bib);
                sm.put("counter", r.counter);
                sm.put("time_out", finite(r.timeOut));
                sm.put("time_in", finite(r.timeIn));
                sm.put("total", finite(r.total));
                sm.put("place", r.place);
                sm.put("counter_place", r.counterPlace);
                sm.put("dns", r.dns);
                sm.put("dnf", r.dnf);
                skiers.add(sm);
            }
            dm.put("skiers", skiers);
            divisions.add(dm);
        }
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("race_name", meet.raceName);
        payload.put("divisions", divisions);
        return payload;
    }

    /**
     * NaN and infinities are not valid JSON numbers, so they are sent as null.
     */
    static Double finite(Double d) {
        return (d == null || d.isNaN() || d.isInfinite()) ? null : d;
    }

    // Worker thread: push the current pending snapshot (if any), retry later when offline, and
    // never touch the UI except via invokeLater. Exits when nothing's pending.
    static void drain() {
        final Map<String, Object> p;
        final int gen;
        synchronized (LOCK) {
            // Take and clear the slot under one lock, so a snapshot queued after this point stays
            // for the next pass.
            p = pending;
            gen = pendingGeneration;
            pending = null;
            if (p == null) {
                draining = false;
                return;
            }
        }
        // Re-queue instead of returning: draining is still true, so returning here would strand
        // any later snapshot.
        if (gen != generation || stopped) {
            EXEC.execute(LiveResults::drain); // stale/stopped snapshot: drop it, take the next
            return;
        }
        try {
            // Auth fields go in first. A snapshot key with the same name replaces the auth value.
            Map<String, Object> body = new LinkedHashMap<>(WebRaceApi.auth());
            body.putAll(p);
            Map<String, Object> res = WebRaceApi.call("/api/races/results", body);
            // Checked in this order: not on the website, then not allowed, then already final.
            if (!Boolean.TRUE.equals(res.get("found"))) {
                stop(gen, "", "not-web");
            } else if (!Boolean.TRUE.equals(res.get("allowed"))) {
                stop(gen, "", "not-allowed");
            } else if ("final".equals(res.get("ignored"))) {
                stop(gen, "Website: final results are published for this race (live updates are off).",
                        "final");
            } else {
                String stamp = new SimpleDateFormat("h:mm:ss a").format(new Date());
                status(gen, "Website: live results updated " + stamp);
                // Any "ignored" reply other than "final" counts as stale. A missing race_id goes
                // through WebRaceApi.num.
                onEvent.accept(res.get("ignored") != null
                        ? "stale" : "sent:" + WebRaceApi.num(res.get("race_id")));
            }
        } catch (WebRaceApi.WebException e) {
            // The website refused the push: stop quietly.
            System.out.println("Live results stopped: " + e.getMessage());
            stop(gen, "", e.getMessage().contains("license") ? "not-licensed" : "refused");
        } catch (IOException | RuntimeException e) {
            // Offline: park this snapshot (unless newer ones already arrived) and retry later.
            synchronized (LOCK) {
                // Put the snapshot back only if nothing newer arrived and the same race is still
                // open. Otherwise the newer snapshot replaces it.
                if (pending == null && gen == generation) {
                    pending = p;
                    pendingGeneration = gen;
                }
            }
            status(gen, "Website: offline, live results will be sent when the internet is back.");
            onEvent.accept("offline");
            // draining stays true while this waits, so snapshot() only refills the slot, and the
            // retry sends whatever is newest by then.
            EXEC.schedule(LiveResults::drain, RETRY_SECONDS, TimeUnit.SECONDS);
            return;
        }
        // Loop until drain() finds the slot empty and clears draining.
        EXEC.execute(LiveResults::drain); // check for a snapshot that arrived meanwhile
    }

    static void stop(int gen, String status, String event) {
        // A stop from an earlier race's push leaves the current race running; the event still
        // fires.
        if (gen == generation) {
            stopped = true;
            synchronized (LOCK) {
                pending = null;
            }
        }
        if (!status.isEmpty()) {
            status(gen, status);
        }
        onEvent.accept(event);
    }

    static void status(int gen, String text) {
        // Copied to a local so the later invokeLater uses the view that passed the check.
        TorlaLorView tv = view;
        if (gen != generation || tv == null) {
            return;
        }
        SwingUtilities.invokeLater(() -> tv.SetWebStatus(text));
    }
}
