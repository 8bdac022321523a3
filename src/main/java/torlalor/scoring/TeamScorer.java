package torlalor.scoring;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Pure team-scoring engine (no Swing):
 * <ul>
 *   <li>Only each team's {@code scorers} FASTEST Counters count.</li>
 *   <li>Each missing scorer is penalized {@code counters finished + 1}.</li>
 *   <li>A team's total is the sum of its scorers' division-wide Counter places plus the penalties. LOWEST total wins.</li>
 *   <li>Teams are ranked by total; ties share a rank.</li>
 * </ul>
 * "Counters finished" is the number of Counters on a team in the division that finished at all, so every
 * team's penalty is identical and only places move the standings.
 */
public final class TeamScorer
{
	public static final int DEFAULT_SCORERS = 4;
	public static final int DEFAULT_MAX_COUNTERS = 6;

	/** One skier worth of input: identity, team, Counter flag, and overall place (null = no time / DNF). */
	public static final class Entry
	{
		/** Opaque identity (the table row index); SkierResults are keyed by this object. */
		public final Object key;
		/** Team name; blank means the skier is on no team. */
		public final String team;
		public final boolean counter;
		/** Overall place among finishers, or null if the skier did not finish. */
		public final Integer place;

		public Entry(Object key, String team, boolean counter, Integer place)
		{
			// Team is trimmed and null becomes "", so an empty team string is the only no-team
			// marker.
			this.key = key;
			this.team = (team == null) ? "" : team.trim();
			this.counter = counter;
			this.place = place;
		}
	}

	/** Per-skier outcome. */
	public static final class SkierResult
	{
		public boolean counter;
		/** 1 = first Counter across the division, 2 = second, ... null = not a counting Counter (non-Counter or DNF). */
		public Integer counterPlace;
		/** True if this skier's place is one of its team's scoring Counters. */
		public boolean scored;
	}

	/** Per-team standing line. */
	public static final class TeamResult
	{
		public String team;
		/** Total flagged Counters on the team (may exceed the significant count). */
		public int counters;
		/** This team's division-wide Counter places, best to worst. Those beyond the top N do not score. */
		public final List<Integer> counterPlaces = new ArrayList<Integer>();
		/** The TOP {@code scorers} of this team's counterPlaces — the places that score. */
		public final List<Integer> scoredPlaces = new ArrayList<Integer>();
		/** (scorers - scoredPlaces.size()) missing scorers = counting Counters short of the significant count. */
		public int penalties;
		/** Sum of scoredPlaces + penalties * (counters finished + 1). LOWEST wins. */
		public int total;
		/** 1-based standing; ties share a rank. */
		public int rank;
	}

	/** Full division result. */
	public static final class Result
	{
		/** Keyed by {@link Entry#key}. */
		public final Map<Object, SkierResult> skiers = new HashMap<Object, SkierResult>();
		/** Teams ranked low-score-first. */
		public final List<TeamResult> teams = new ArrayList<TeamResult>();
		/** Number of Counters that finished at all in the division — the stable penalty multiplier. */
		public int counterFinishers;
		/** Penalty charged per missing scorer ({@code counterFinishers + 1}). */
		public int penaltyValue;
		/** The significant count used for this division. */
		public int scorers;
		/**
		 * True when no Counters were flagged in the division, so the fastest {@code maxCounters}
		 * finishers per team were auto-assigned as that team's Counters for scoring.
		 */
		public boolean autoCounters;
		/** Human-readable rule/data problems for the window to show (empty when clean). */
		public final List<String> warnings = new ArrayList<String>();

		public SkierResult get(Object key) { return skiers.get(key); }
	}

	private TeamScorer() { }

	/** Scores one division. {@code scorers} = significant Counters per team; {@code maxCounters} = the most Counters a team may legally flag. */
	public static Result score(List<Entry> entries, int scorers, int maxCounters)
	{
		Result result = new Result();
		result.scorers = scorers;

		// Works on the auto-flagged copy when nothing was flagged, so the caller's entries are
		// left as they were.
		List<Entry> scored = withAutoCounters(entries, maxCounters, result);

		Map<String, TeamResult> teamMap = new LinkedHashMap<String, TeamResult>();
		List<Entry> counterFinishers = new ArrayList<Entry>();	// flagged, on a team, finished
		// Entries holding a Counter flag but no team; they are ignored for scoring.
		int flaggedNoTeam = 0;

		for (Entry entry : scored)
		{
			result.skiers.put(entry.key, new SkierResult());
			result.skiers.get(entry.key).counter = entry.counter;

			boolean hasTeam = !entry.team.isEmpty();
			if (hasTeam)
			{
				// Team matching ignores case, so "Ridge" and "RIDGE" are one team; the display
				// name is the first spelling seen.
				String key = entry.team.toUpperCase(Locale.ROOT);
				TeamResult team = teamMap.get(key);
				if (team == null)
				{
					team = new TeamResult();
					team.team = entry.team;
					teamMap.put(key, team);
				}
				// Counts every flagged skier, finished or not, because the maximum-Counters
				// warning is about flags.
				if (entry.counter) { team.counters++; }
			}

			if (entry.counter)
			{
				if (!hasTeam)
				{
					flaggedNoTeam++;
				}
				else if (entry.place != null)
				{
					// Flagged skiers with no place still count toward the flag limit but get no
					// Counter place.
					counterFinishers.add(entry);
				}
			}
		}

		if (flaggedNoTeam > 0)
		{
			result.warnings.add(flaggedNoTeam + " skier(s) are marked as Counters but have no team; "
				+ "they are ignored for scoring.");
		}

		// Warn on teams flagging more Counters than the maximum allows.
		for (TeamResult team : teamMap.values())
		{
			if (team.counters > maxCounters)
			{
				result.warnings.add(team.team + " has " + team.counters
					+ " Counters (maximum is " + maxCounters + ").");
			}
		}

		// Collections.sort is stable, so Counters with equal places keep their table order.
		Collections.sort(counterFinishers, new Comparator<Entry>()
			{
				public int compare(Entry a, Entry b) { return a.place.compareTo(b.place); }
			});

		// Number them across the whole division (1st, 2nd, 3rd...); place on the team.
		int counterPlace = 0;
		for (Entry entry : counterFinishers)
		{
			// Counter places number Counters only. Overall places 3, 7 and 12 become Counter
			// places 1, 2 and 3.
			counterPlace++;
			result.skiers.get(entry.key).counterPlace = Integer.valueOf(counterPlace);
			teamMap.get(entry.team.toUpperCase(Locale.ROOT)).counterPlaces.add(Integer.valueOf(counterPlace));
		}

		// The missing-scorer penalty: (Counters who finished) + 1.
		result.counterFinishers = counterPlace;
		// With 5 Counter finishers each missing scorer costs 6, one more than the worst possible
		// Counter place.
		result.penaltyValue = counterPlace + 1;

		// A team's scoring Counters are its fastest `scorers` finishers. Record per-skier scored flags.
		Map<String, Integer> seen = new HashMap<String, Integer>();
		// This walks the sorted list, so each team's first `scorers` entries here are its fastest.
		for (Entry entry : counterFinishers)
		{
			String key = entry.team.toUpperCase(Locale.ROOT);
			int nth = seen.containsKey(key) ? seen.get(key).intValue() : 0;
			if (nth < scorers)
			{
				result.skiers.get(entry.key).scored = true;
				seen.put(key, Integer.valueOf(nth + 1));
			}
		}

		for (TeamResult team : teamMap.values())
		{
			// A team with no finishing Counters still appears and scores only penalties: scorers
			// 4, penalty 6 gives 24.
			int scoring = Math.min(scorers, team.counterPlaces.size());
			team.total = 0;
			for (int i = 0; i < scoring; i++)
			{
				team.scoredPlaces.add(team.counterPlaces.get(i));
				team.total += team.counterPlaces.get(i).intValue();
			}
			// Example with scorers 4 and penalty 6: Counter places 2 and 5 give 2 + 5 + 2 * 6 =
			// 19.
			team.penalties = scorers - scoring;				// missing scorers, each worth penaltyValue
			team.total += team.penalties * result.penaltyValue;
			result.teams.add(team);
		}

		// LOWEST total wins — so sort ascending by total, ties broken by team name.
		Collections.sort(result.teams, new Comparator<TeamResult>()
			{
				public int compare(TeamResult a, TeamResult b)
				{
					if (a.total != b.total) { return Integer.compare(a.total, b.total); }
					// The name only fixes the display order of equal totals; the rank loop still
					// gives them the same rank.
					return a.team.compareToIgnoreCase(b.team);
				}
			});

		// Standard competition ranking: equal totals share the lower rank number.
		for (int i = 0; i < result.teams.size(); i++)
		{
			TeamResult team = result.teams.get(i);
			// Totals 10, 10 and 14 get ranks 1, 1 and 3. This depends on the list already being
			// sorted by total.
			if (i > 0 && result.teams.get(i - 1).total == team.total)
			{
				team.rank = result.teams.get(i - 1).rank;
			}
			else
			{
				team.rank = i + 1;
			}
		}

		return result;
	}

	/**
	 * Fallback when no Counters are flagged in the division: automatically treat each
	 * team's fastest {@code maxCounters} finishers as its Counters so the division still scores instead of
	 * ranking everyone on penalties. Returns the ORIGINAL list untouched once anyone is flagged (the normal
	 * case), so real manual selections are never overridden. The input entries are never mutated.
	 */
	static List<Entry> withAutoCounters(List<Entry> entries, int maxCounters, Result result)
	{
		for (Entry entry : entries)
		{
			// A single flagged Counter anywhere turns the fallback off for the whole division.
			if (entry.counter) { return entries; }	// real Counters chosen — honor them exactly
		}

		List<Entry> eligible = new ArrayList<Entry>();
		for (Entry entry : entries)
		{
			if (entry.team.isEmpty() || entry.place == null) { continue; }	// need a team to score and a place to rank
			eligible.add(entry);
		}
		Collections.sort(eligible, new Comparator<Entry>()
			{
				public int compare(Entry a, Entry b) { return a.place.compareTo(b.place); }
			});

		Map<Object, Boolean> autoCounter = new HashMap<Object, Boolean>();
		Map<String, Integer> perTeam = new HashMap<String, Integer>();
		for (Entry entry : eligible)
		{
			String key = entry.team.toUpperCase(Locale.ROOT);
			int taken = perTeam.containsKey(key) ? perTeam.get(key).intValue() : 0;
			if (taken < maxCounters)
			{
				// Keyed by entry key, so keys are expected to be distinct; the table row index is.
				autoCounter.put(entry.key, Boolean.TRUE);
				perTeam.put(key, Integer.valueOf(taken + 1));
			}
		}
		// The flag stays false when no one has both a team and a place.
		if (autoCounter.isEmpty()) { return entries; }	// nothing to auto-assign (no one has a team + place)

		result.autoCounters = true;
		List<Entry> out = new ArrayList<Entry>(entries.size());
		for (Entry entry : entries)
		{
			// Copies are built rather than changing the originals, since Entry fields are final.
			out.add(autoCounter.containsKey(entry.key) ? new Entry(entry.key, entry.team, true, entry.place) : entry);
		}
		return out;
	}

	/** True when a Counter-column value means "Counter". */
	public static boolean isCounterValue(Object value)
	{
		if (value == null) { return false; }
		String text = String.valueOf(value).trim();
		// Accepted Counter tokens; every other value, including blank, means not a Counter.
		return text.equalsIgnoreCase("x")
			|| text.equalsIgnoreCase("y")
			|| text.equalsIgnoreCase("yes")
			|| text.equalsIgnoreCase("true")
			|| text.equals("1")
			|| text.equalsIgnoreCase("c")
			|| text.equalsIgnoreCase("counter");
	}

	/** Canonical stored form for a set Counter flag ("X"), or empty for not-a-Counter. */
	public static String normalizeCounter(Object value)
	{
		return isCounterValue(value) ? "X" : "";
	}
}
