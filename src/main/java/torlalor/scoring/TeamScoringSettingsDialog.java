/*
 * Lets the user edit, in a modal dialog, how many Counters score per team, the most Counters a
 * team may flag and the results-sheet "hosted by" text. showDialog loads the current values into
 * the fields, clears the change flag and blocks until OK or Cancel hides the dialog. OK writes all
 * three values back, with the scorer count going to the static RaceSettings store and the other
 * two to the instance passed in. It reports whether anything differed from the stored values.
 * Cancel hides the dialog without writing anything.
 */
package torlalor.scoring;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import torlalor.RaceSettings;

/**
 * Edits the team-scoring settings:
 * how many Counters a team scores, the most Counters a team may flag, and the "hosted by" line.
 * Modal; {@link #showDialog()} returns true when a setting changed.
 */
public class TeamScoringSettingsDialog extends JDialog
{
	private final RaceSettings settings;
	/**
	 * The spinners limit input to 1–20 scorers and 1–50 Counters; their starting defaults are
	 * always replaced by the stored values in showDialog.
	 */
	private final JSpinner scorers = new JSpinner(new SpinnerNumberModel(TeamScorer.DEFAULT_SCORERS, 1, 20, 1));
	private final JSpinner maxCounters = new JSpinner(new SpinnerNumberModel(TeamScorer.DEFAULT_MAX_COUNTERS, 1, 50, 1));
	private final JTextField hostedBy = new JTextField(24);
	/**
	 * The flag is reset on every showDialog call, so a save from an earlier opening is not
	 * reported again.
	 */
	private boolean changed;

	public TeamScoringSettingsDialog(JFrame owner, RaceSettings settings)
	{
		super(owner, "Team Scoring Settings", true);
		this.settings = settings;

		JPanel grid = new JPanel(new GridBagLayout());
		grid.setBorder(BorderFactory.createEmptyBorder(12, 12, 4, 12));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(4, 4, 4, 4);
		c.anchor = GridBagConstraints.WEST;
		int row = 0;
		addRow(grid, c, row++, "Counters that score per team:", scorers);
		addRow(grid, c, row++, "Most Counters a team may flag:", maxCounters);
		addRow(grid, c, row++, "Hosted by (results sheet):", hostedBy);
		// The explanatory note sits on the row after the last field and spans both the label and
		// field columns.
		c.gridx = 0; c.gridy = row; c.gridwidth = 2;
		grid.add(new JLabel("<html><i>A missing scorer counts as (Counters who finished) + 1.<br>Lowest team total wins.</i></html>"), c);

		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ev) { save(); }
			});
		cancel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ev) { setVisible(false); }
			});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(grid, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Pressing Enter triggers OK, so it saves rather than cancels.
		getRootPane().setDefaultButton(ok);
		pack();
		setLocationRelativeTo(owner);
	}

	private void addRow(JPanel grid, GridBagConstraints c, int row, String label, Component field)
	{
		c.gridx = 0; c.gridy = row; c.gridwidth = 1;
		grid.add(new JLabel(label), c);
		c.gridx = 1;
		grid.add(field, c);
	}

	/** Shows the dialog; returns true if any scoring setting changed. */
	public boolean showDialog()
	{
		scorers.setValue(RaceSettings.getSignificant());
		maxCounters.setValue(settings.GetMaxCounters());
		hostedBy.setText(settings.GetHostedBy());
		changed = false;
		// Because the dialog is modal, this call returns only after save or Cancel hides it;
		// closing it from the title bar hides it too and leaves changed false.
		setVisible(true);	// modal: blocks until saved or cancelled
		return changed;
	}

	private void save()
	{
		int newScorers = ((Integer)scorers.getValue()).intValue();
		int newMaxCounters = ((Integer)maxCounters.getValue()).intValue();
		String newHostedBy = hostedBy.getText().trim();
		// The comparison must run before the setters below, since they overwrite the values being
		// compared against.
		changed = (newScorers != RaceSettings.getSignificant()) || (newMaxCounters != settings.GetMaxCounters())
			|| !newHostedBy.equals(settings.GetHostedBy());
		// All three settings are written even when unchanged, so the return value is the only
		// signal callers have that something changed.
		RaceSettings.setSignificant(newScorers);
		settings.SetMaxCounters(newMaxCounters);
		settings.SetHostedBy(newHostedBy);
		setVisible(false);
	}
}
