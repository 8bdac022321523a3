package torlalor.bibs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Pure planning logic for bib numbering and start-time offsets. */
public final class BibPlanner {
    private BibPlanner() {
    }

    /**
     * The first multiple of ten above the highest assigned bib.
     */
    public static int nextBlockStart(int maxAssigned) {
        // Integer division makes the result strictly greater than the input: 37 gives 40, and 40
        // gives 50.
        return (maxAssigned / 10 + 1) * 10;
    }

    /**
     * The start structure applied to consecutive racers in an event's order.
     */
    public enum StartFormat {
        SINGLES("Singles", 1),
        DOUBLES("Doubles", 2),
        TRIPLES("Triples", 3),
        QUADS("Quads", 4),
        /**
         * Group size 0 marks a mass start, so every racer gets the first-start offset.
         */
        MASS("Mass Start", 0);

        public final String label;
        public final int groupSize;

        StartFormat(String label, int groupSize) {
            this.label = label;
            this.groupSize = groupSize;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /** Sixty seconds (00:01:00), the offset of the first start. */
    public static final int FIRST_START_SECONDS = 60;

    /** A racer reduced to planning essentials: table row, event, and team. */
    public static final class Racer {
        public final int row;
        public final String event;
        public final String team;

        public Racer(int row, String event, String team) {
            this.row = row;
            this.event = event == null ? "" : event;
            // Teams are trimmed and null becomes empty, which marks a racer with no team. Events
            // are not trimmed.
            this.team = team == null ? "" : team.trim();
        }
    }

    /** One complete assignment for a row: which bib and which offset. */
    public static final class Assignment {
        public final int row;
        public final int bib;
        public final int offsetSeconds;

        Assignment(int row, int bib, int offsetSeconds) {
            this.row = row;
            this.bib = bib;
            this.offsetSeconds = offsetSeconds;
        }
    }

    /**
     * The order racers take bibs. With team interleaving, teams (those in
     * teamOrder first, then others by first appearance) take turns one racer
     * at a time; racers without a team form one last group in the rotation.
     */
    public static List<Racer> order(List<Racer> racers, List<String> teamOrder, boolean interleave) {
        if (!interleave) {
            return new ArrayList<Racer>(racers);
        }
        Map<String, List<Racer>> byTeam = new LinkedHashMap<String, List<Racer>>();
        for (String team : teamOrder) {
            String key = team == null ? "" : team.trim();
            // Blank and repeated teamOrder entries are skipped. Listed teams with no racers leave
            // empty buckets that the rotation passes over.
            if (!key.isEmpty() && !byTeam.containsKey(key)) {
                byTeam.put(key, new ArrayList<Racer>());
            }
        }
        List<Racer> noTeam = new ArrayList<Racer>();
        for (Racer racer : racers) {
            if (racer.team.isEmpty()) {
                noTeam.add(racer);
            } else {
                List<Racer> bucket = byTeam.get(racer.team);
                if (bucket == null) {
                    bucket = new ArrayList<Racer>();
                    byTeam.put(racer.team, bucket);
                }
                bucket.add(racer);
            }
        }
        if (!noTeam.isEmpty()) {
            // The key starts with a NUL character, which trim() strips from team names, so it
            // cannot collide with a real team. It is always added last, which makes unteamed
            // racers the final group in each round.
            byTeam.put("\0no-team", noTeam);
        }
        List<List<Racer>> buckets = new ArrayList<List<Racer>>(byTeam.values());
        List<Racer> ordered = new ArrayList<Racer>();
        int index = 0;
        // Every racer lands in exactly one bucket, so the loop ends after one pass per racer of
        // the largest bucket. Example: team A with 2 racers and team B with 1 give A1, B1, A2.
        while (ordered.size() < racers.size()) {
            for (List<Racer> bucket : buckets) {
                if (index < bucket.size()) {
                    ordered.add(bucket.get(index));
                }
            }
            index++;
        }
        return ordered;
    }

    /** The offset for the start group at a given position in the order. */
    public static int offsetSeconds(int position, StartFormat format, int intervalSeconds) {
        if (format.groupSize <= 0) {
            return FIRST_START_SECONDS;
        }
        // Racers share an offset in groups of groupSize. Example: position 5, Doubles, and a 30 s
        // interval give 60 + 2 × 30 = 120.
        return FIRST_START_SECONDS + (position / format.groupSize) * intervalSeconds;
    }

    /** Plans an event's bibs and offsets together; a null format gives offset -1. */
    public static List<Assignment> planEvent(List<Racer> eventRacers, List<String> teamOrder,
            boolean interleave, int firstBib, StartFormat format, int intervalSeconds) {
        List<Racer> ordered = order(eventRacers, teamOrder, interleave);
        List<Assignment> result = new ArrayList<Assignment>();
        for (int position = 0; position < ordered.size(); position++) {
            int offset = format == null ? -1 : offsetSeconds(position, format, intervalSeconds);
            // Bibs here are simply firstBib plus position, and taken numbers are not skipped as
            // they are in numberFrom.
            result.add(new Assignment(ordered.get(position).row, firstBib + position, offset));
        }
        return result;
    }

    /**
     * Consecutive bibs in order, starting at firstBib and stepping past any
     * number in taken. Returns table row to assigned bib and accumulates the
     * assigned numbers into taken.
     */
    public static Map<Integer, Integer> numberFrom(List<Racer> orderedRacers, int firstBib, Set<Integer> taken) {
        Map<Integer, Integer> assignments = new LinkedHashMap<Integer, Integer>();
        // Bibs start at 1 at the lowest. Example: firstBib 10 with 11 taken gives 10, 12, 13.
        // taken grows by those numbers, so a later call skips them.
        int next = Math.max(1, firstBib);
        for (Racer racer : orderedRacers) {
            while (taken.contains(next)) {
                next++;
            }
            assignments.put(racer.row, next);
            taken.add(next);
            next++;
        }
        return assignments;
    }

    /**
     * Keep-mode start: nextAvailable, or the number after accumulatedStart
     * when that is later.
     */
    public static int keepModeStart(int nextAvailable, Integer accumulatedStart) {
        // Example: nextAvailable 40 and accumulatedStart 45 give 46.
        return accumulatedStart == null ? nextAvailable : Math.max(nextAvailable, accumulatedStart + 1);
    }

    /**
     * True when an offset cell carries no real offset (empty or 00:00:00).
     */
    public static boolean isBlankOffset(String offset) {
        if (offset == null) {
            return true;
        }
        // Any mix of zeros, colons and surrounding spaces counts as blank, for example "0:00".
        String stripped = offset.trim().replace(":", "").replace("0", "");
        return stripped.isEmpty();
    }

    /** Renders seconds as the table's HH:MM:SS offset format. */
    public static String formatOffset(int seconds) {
        // Hours are not wrapped at 24. Example: 3725 gives 01:02:05.
        return String.format("%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }
}
