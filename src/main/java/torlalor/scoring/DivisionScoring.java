package torlalor.scoring;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

import torlalor.TorlaLorView;

/**
 * Bridges the live race table into the pure {@link TeamScorer}: it reads the three columns it needs
 * (Team, Counter, Place) straight off a division's TableModel and hands the rows to the scorer.
 */
public final class DivisionScoring
{
	/**
	 * Static helpers only; not instantiated.
	 */
	private DivisionScoring() { }

	/** Scores one division model with the given scorer count and max-Counter limit. */
	public static TeamScorer.Result score(TableModel model, int scorers, int maxCounters)
	{
		// The row index becomes the entry key, so results map back to table rows by index.
		List<TeamScorer.Entry> entries = new ArrayList<TeamScorer.Entry>();

		for (int r = 0; r < model.getRowCount(); r++)
		{
			entries.add(new TeamScorer.Entry(
				Integer.valueOf(r),
				textOf(model.getValueAt(r, TorlaLorView.ColumnIndex.TEAM.ordinal())),
				TeamScorer.isCounterValue(model.getValueAt(r, TorlaLorView.ColumnIndex.COUNTER.ordinal())),
				parsePlace(model.getValueAt(r, TorlaLorView.ColumnIndex.PLACE.ordinal()))));
		}
		return TeamScorer.score(entries, scorers, maxCounters);
	}

	/** Returns the skier's overall place, or null if blank, non-numeric or not positive. */
	public static Integer parsePlace(Object value)
	{
		String s = textOf(value);
		if (s.isEmpty()) { return null; }
		try
		{
			int n = Integer.parseInt(s);
			return n > 0 ? Integer.valueOf(n) : null;
		}
		catch (NumberFormatException ex)
		{
			return null;
		}
	}

	/** Parses a time (m:ss or h:mm:ss) as seconds, or null if blank/invalid. */
	public static Double parseSeconds(Object value)
	{
		String s = textOf(value);
		if (s.isEmpty()) { return null; }
		// A trailing colon leaves one part after split, so "1:" is rejected.
		String[] parts = s.split(":");
		if (parts.length < 2 || parts.length > 3) { return null; }
		try
		{
			double seconds = 0.0;
			for (String part : parts)
			{
				// Each part shifts the running value by 60: "1:30" is 90 seconds and "1:02:03" is
				// 3723.
				seconds = seconds * 60.0 + Double.parseDouble(part.trim());
			}
			return Double.valueOf(seconds);
		}
		catch (NumberFormatException ex)
		{
			return null;
		}
	}

	static String textOf(Object value)
	{
		return (value == null) ? "" : String.valueOf(value).trim();
	}
}
