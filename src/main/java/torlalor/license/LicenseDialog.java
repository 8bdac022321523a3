/*
 * Shows a modal dialog with the stored license status and lets the user activate a typed key or
 * recheck the stored one. The constructor builds the layout, wires the buttons and calls refresh,
 * which reads LicenseManager.status() and fills the headline, detail and info labels. Activate,
 * Enter in the key field and Check Now all go through run. It calls LicenseManager.activate on a
 * background thread, then on the Swing thread re-enables activation, refreshes, shows the outcome,
 * repacks and calls onChange.
 */
package torlalor.license;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Live license status plus activation and rechecking. Everything is
 * stateless: this reads {@link LicenseManager} on open and again after each
 * action, and runs onChange after every activation attempt.
 */
public class LicenseDialog extends JDialog {
    private static final Color GREEN = new Color(0x1E8E4E);
    private static final Color AMBER = new Color(0xB26A00);
    private static final Color RED = new Color(0xC62828);

    /**
     * May be null; run checks before calling it and calls it after every attempt that reaches the
     * portal call, whether it succeeded or failed.
     */
    private final Runnable onChange;
    private final JLabel headline = new JLabel(" ");
    private final JLabel detail = new JLabel(" ");
    private final JLabel team = new JLabel();
    private final JLabel type = new JLabel();
    private final JLabel key = new JLabel();
    private final JLabel valid = new JLabel();
    private final JLabel computer = new JLabel();
    private final JTextField keyField = new JTextField(28);
    private final JButton activateButton = new JButton("Activate");
    private final JButton checkButton = new JButton("Check Now");
    private final JLabel result = new JLabel(" ");

    public LicenseDialog(Frame owner, Runnable onChange) {
        super(owner, "MadTown Timing License", true);
        this.onChange = onChange;

        JPanel panel = new JPanel(new BorderLayout(0, 12));
        panel.setBorder(BorderFactory.createEmptyBorder(16, 18, 14, 18));

        JPanel statusBox = new JPanel(new BorderLayout(0, 4));
        headline.setFont(headline.getFont().deriveFont(Font.BOLD, 18f));
        statusBox.add(headline, BorderLayout.NORTH);
        statusBox.add(detail, BorderLayout.CENTER);
        panel.add(statusBox, BorderLayout.NORTH);

        JPanel info = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 0, 2, 12);
        // Parallel arrays: row i pairs labels[i] with values[i], so a new info row needs an entry
        // in both.
        String[] labels = {"Team:", "License type:", "License key:", "Valid until:", "This computer:"};
        JLabel[] values = {team, type, key, valid, computer};
        for (int i = 0; i < labels.length; i++) {
            c.gridy = i;
            c.gridx = 0;
            JLabel name = new JLabel(labels[i]);
            name.setFont(name.getFont().deriveFont(Font.BOLD));
            info.add(name, c);
            c.gridx = 1;
            info.add(values[i], c);
        }

        // The hint, the key field and the result go on the rows below the info rows, each spanning
        // both columns; with five labels they land on rows 5, 6 and 7 as gridy is incremented.
        c.gridy = labels.length;
        c.gridx = 0;
        c.gridwidth = 2;
        c.insets = new Insets(14, 0, 4, 0);
        info.add(new JLabel("<html>Enter the license key from the portal (<b>License</b> tab), e.g. MTT-XXXXX-XXXXX-XXXXX-XXXXX:</html>"), c);

        c.gridy++;
        // The constraints object is reused, so the larger top inset from the hint row must be
        // reset here.
        c.insets = new Insets(0, 0, 0, 0);
        JPanel actions = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        actions.add(keyField);
        actions.add(new JLabel("  "));
        actions.add(activateButton);
        info.add(actions, c);

        c.gridy++;
        c.insets = new Insets(8, 0, 0, 0);
        info.add(result, c);
        panel.add(info, BorderLayout.CENTER);

        JButton portal = new JButton("Open Portal");
        JButton close = new JButton("Close");
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
        buttons.add(checkButton);
        buttons.add(portal);
        buttons.add(close);
        panel.add(buttons, BorderLayout.SOUTH);

        setContentPane(panel);

        // Typed text and the stored key (Check Now) take the same activation path, since renewal
        // is the same activate call.
        activateButton.addActionListener(e -> run(keyField.getText()));
        keyField.addActionListener(e -> run(keyField.getText()));
        checkButton.addActionListener(e -> run(LicenseManager.storedLicenseKey()));
        portal.addActionListener(e -> {
            try {
                // browse can throw when desktop browsing is unavailable or fails; the catch then
                // shows the portal address so the user can open it by hand.
                Desktop.getDesktop().browse(URI.create(LicenseManager.portalUrl() + "/team/login"));
            } catch (Exception ex) {
                showResult("Open " + LicenseManager.portalUrl() + " in a web browser.", AMBER);
            }
        });
        close.addActionListener(e -> dispose());

        // Filled before pack so the window is sized to the real status text.
        refresh();
        pack();
        setLocationRelativeTo(owner);
    }

    /** Re-read the stored status and paint it. */
    private void refresh() {
        LicenseManager.Status status = LicenseManager.status();
        // VALID with fewer than WARN_DAYS whole days left turns amber; with WARN_DAYS 7 and 3 days
        // left, the headline reads "check needed soon" and the detail asks to connect within 3
        // day(s). Every state other than VALID and NONE falls to the default branch and shows the
        // status's own message.
        switch (status.state) {
            case VALID:
                boolean soon = status.daysLeft() < LicenseManager.WARN_DAYS;
                headline.setText(soon ? "Licensed, check needed soon" : "Licensed");
                headline.setForeground(soon ? AMBER : GREEN);
                detail.setText(soon
                        ? "Connect to the internet within " + status.daysLeft()
                                + " day(s) so the license can renew."
                        : "Renews automatically whenever this computer is online.");
                break;
            case NONE:
                headline.setText("Not activated");
                headline.setForeground(RED);
                detail.setText("<html>Running as the free trial (up to 20 racers). Enter your"
                        + " license key below.</html>");
                break;
            default:
                headline.setText("Not licensed");
                headline.setForeground(RED);
                detail.setText("<html>" + status.message
                        + "<br>Running as the free trial (up to 20 racers) until it's fixed.</html>");
                break;
        }
        // Empty fields show a dash. validUntilMs is 0 in statuses built without lease data, and
        // the day count is appended only while licensed.
        team.setText(status.team.isEmpty() ? "—" : status.team);
        type.setText(status.edition.isEmpty() ? "—" : LicenseManager.editionLabel(status.edition));
        key.setText(status.licenseKey.isEmpty() ? "—" : status.licenseKey);
        valid.setText(status.validUntilMs == 0 ? "—"
                : new SimpleDateFormat("MMM d, yyyy").format(new Date(status.validUntilMs))
                        + (status.isLicensed() ? "  (" + status.daysLeft() + " days)" : ""));
        // Shows only the first eight characters of the computer key.
        computer.setText(LicenseManager.computerName() + "  (ID "
                + LicenseManager.computerKey().substring(0, 8) + "…)");
        // Check Now resubmits the stored key, so it is enabled only when one exists.
        checkButton.setEnabled(!status.licenseKey.isEmpty());
        // Prefills only an empty field, so a refresh after a failed attempt keeps what the user
        // typed.
        if (keyField.getText().isEmpty() && !status.licenseKey.isEmpty()) {
            keyField.setText(status.licenseKey);
        }
    }

    /** Activate (also used to recheck the stored key) off the UI thread,
     *  then repaint and run onChange. */
    private void run(String candidate) {
        // Blank input is rejected here without contacting the portal, and onChange is not run.
        if (candidate == null || candidate.trim().isEmpty()) {
            showResult("Enter a license key first.", RED);
            return;
        }
        // Both buttons are disabled so attempts can't overlap. The callback re-enables only
        // Activate, leaving Check Now to refresh, which enables it only when a key is stored.
        activateButton.setEnabled(false);
        checkButton.setEnabled(false);
        showResult("Contacting the MadTown Timing portal…", Color.DARK_GRAY);
        // activate blocks on network I/O, so it runs off the event thread. All component updates
        // are posted back with invokeLater.
        new Thread(() -> {
            LicenseManager.Result outcome = LicenseManager.activate(candidate);
            SwingUtilities.invokeLater(() -> {
                activateButton.setEnabled(true);
                refresh();
                showResult(outcome.message, outcome.ok ? GREEN : RED);
                // Repacks because the outcome message can change the result label's height.
                pack();
                if (onChange != null) {
                    onChange.run();
                }
            });
        }, "license-activate").start();
    }

    private void showResult(String text, Color color) {
        result.setForeground(color);
        // Replacing '<' keeps message text from being read as HTML tags, and the fixed body width
        // makes long messages wrap.
        result.setText("<html><body style='width:380px'>"
                + text.replace("<", "&lt;") + "</body></html>");
    }

    /** The current result text. */
    String resultText() {
        // Returns the HTML-wrapped string, not the bare message.
        return result.getText();
    }
}
