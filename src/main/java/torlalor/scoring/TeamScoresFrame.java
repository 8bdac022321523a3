/*
 * Shows team standings in a window with one tab per division and a shared footer holding a summary
 * line and a Refresh button. Each refresh reads the scorer count from the static RaceSettings
 * accessor and the Counter limit from the view's settings, then gets the division list from
 * MeetSheetBuilder. It scores each division's table model through DivisionScoring and turns each
 * result into a read-only table plus an HTML legend. showScores refreshes first, so the window
 * never opens with stale tabs.
 */
package torlalor.scoring;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import torlalor.RaceSettings;
import torlalor.TorlaLorView;
import torlalor.export.MeetSheetBuilder;

/**
 * The Team Scores window: one tab per division, each listing the team standings with the
 * Counter places of every team.
 */
public class TeamScoresFrame extends JFrame
{
	private final TorlaLorView rtv;
	private final JTabbedPane tabs = new JTabbedPane();
	private final JLabel summary = new JLabel(" ");

	public TeamScoresFrame(TorlaLorView rtv)
	{
		super("Team Scores");
		this.rtv = rtv;

		JButton refreshButton = new JButton("Refresh");
		refreshButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ev) { refresh(); }
			});

		JPanel footer = new JPanel(new BorderLayout());
		footer.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
		footer.add(summary, BorderLayout.CENTER);
		JPanel footerButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		footerButtons.add(refreshButton);
		footer.add(footerButtons, BorderLayout.EAST);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(footer, BorderLayout.SOUTH);

		setSize(720, 420);
		setLocationRelativeTo(null);
	}

	public void showScores()
	{
		refresh();
		setVisible(true);
		toFront();
	}

	/** Rebuilds every division tab from the live table and the current settings. */
	public void refresh()
	{
		// The selected index is captured before removeAll, which clears the selection, and is
		// restored only if that many tabs still exist, since the number of divisions can change
		// between refreshes.
		int keep = tabs.getSelectedIndex();
		tabs.removeAll();

		// Both values are re-read on every refresh, so changes made in the settings dialog show up
		// the next time Refresh is pressed.
		int scorers = RaceSettings.getSignificant();
		int maxCounters = rtv.GetRaceSettings().GetMaxCounters();
		for (MeetSheetBuilder.DivisionTab division : MeetSheetBuilder.divisions(rtv))
		{
			TeamScorer.Result result = DivisionScoring.score(division.model, scorers, maxCounters);
			tabs.addTab(division.name, buildPanel(result, maxCounters));
		}

		if (keep >= 0 && keep < tabs.getTabCount())
		{
			tabs.setSelectedIndex(keep);
		}

		summary.setText("Best " + scorers + " Counters score per team (max " + maxCounters
			+ " flagged). Missing scorer = Counters finished + 1. Lowest total wins.");
	}

	private JPanel buildPanel(TeamScorer.Result result, int maxCounters)
	{
		// One column per possible Counter (C1..C{maxCounters}); only the first `scorers` of them are real
		// scorers — the rest are shown in brackets and do not count.
		String[] headers = new String[3 + maxCounters + 1];
		// The header array holds 3 fixed columns, maxCounters place columns and one Missing
		// column; with maxCounters 6 that is 10 columns: Place, Team, Total, C1 to C6, Missing.
		headers[0] = "Place";
		headers[1] = "Team";
		headers[2] = "Total";
		for (int i = 0; i < maxCounters; i++)
		{
			headers[3 + i] = "C" + (i + 1);
		}
		// The header carries the per-scorer penalty; with 12 Counter finishers in the division it
		// reads "Missing (x13)".
		headers[headers.length - 1] = "Missing (x" + result.penaltyValue + ")";

		DefaultTableModel model = new DefaultTableModel(headers, 0)
			{
				// Every cell is read-only because the model is discarded and rebuilt on each
				// refresh.
				@Override
				public boolean isCellEditable(int r, int col) { return false; }
			};

		for (TeamScorer.TeamResult team : result.teams)
		{
			Object[] row = new Object[headers.length];
			row[0] = Integer.valueOf(team.rank);
			row[1] = team.team;
			row[2] = Integer.valueOf(team.total);
			// Places beyond the maxCounters columns are not shown, and columns past a team's last
			// place stay null and render empty.
			for (int i = 0; i < maxCounters && i < team.counterPlaces.size(); i++)
			{
				int place = team.counterPlaces.get(i).intValue();
				// Plain number = counts toward the score; (parens) = finished but beyond the scorer count.
				row[3 + i] = (i < result.scorers) ? String.valueOf(place) : ("(" + place + ")");
			}
			// A zero penalty count is left blank so only teams that are short of scorers stand
			// out.
			row[headers.length - 1] = (team.penalties == 0) ? "" : String.valueOf(team.penalties);
			model.addRow(row);
		}

		JTable table = new JTable(model);
		table.setFont(table.getFont().deriveFont(14f));
		table.setRowHeight(22);
		table.getTableHeader().setFont(table.getTableHeader().getFont().deriveFont(Font.BOLD));

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(table), BorderLayout.CENTER);

		// The legend is HTML so the JLabel can break lines; escaping "<" in warnings stops a team
		// name from being read as markup.
		StringBuilder note = new StringBuilder("<html>");
		note.append(result.counterFinishers).append(" Counters finished. Places in (brackets) are Counters beyond the scoring ").append(result.scorers).append(" and do not count.");
		if (result.autoCounters)
		{
			note.append("<br><b>No Counters were flagged in this division, so each team's fastest ")
				.append(maxCounters).append(" finishers are used as its Counters.</b>");
		}
		for (String warning : result.warnings)
		{
			note.append("<br><font color='#B00000'><b>Warning:</b> ").append(warning.replace("<", "&lt;")).append("</font>");
		}
		note.append("</html>");

		JLabel legend = new JLabel(note.toString());
		legend.setForeground(Color.DARK_GRAY);
		legend.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
		panel.add(legend, BorderLayout.SOUTH);

		return panel;
	}
}
