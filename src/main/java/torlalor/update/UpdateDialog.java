/*
 * Shows a modal dialog for an update Result and runs the path the user picks: browser download,
 * self-update, postpone, ignore, or exit for mandatory releases. Update Now hands downloading and
 * unpacking to a background thread that posts progress back onto the Swing thread. install then
 * writes the matching script through SelfUpdater and quits through exitAction. The static hooks
 * exitAction, beforeRestart and launchForTesting are shared by every instance, and choice records
 * the last button pressed.
 */
package torlalor.update;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.io.File;
import java.net.URI;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * "A new version {@code X} is available".
 *
 * Two paths:
 *
 *  - <b>Update Now</b>, when this install can replace its own files (on Windows, with
 *    download details from the portal). Downloads, verifies, and hands over to the
 *    update script.
 *  - <b>Download</b>: open the site. Always shown, as the fallback when self-update
 *    is off the table or fails, and for mandatory releases, where the only other
 *    road is Exit.
 *
 * "Remind Me Later" and "Ignore This Version" only show for optional updates. A
 * mandatory update offers only Exit or the update itself.
 */
public class UpdateDialog extends JDialog {

    /** Which button was pressed. */
    String choice = "";

    /** Quits the app. Overridable so a test calling to "Exit" doesn't kill itself. */
    static Runnable exitAction = () -> System.exit(0);

    /** Runs before the app closes for an install. Returning false cancels the update. */
    public static BooleanSupplier beforeRestart = () -> true;

    /** Where to send the swap script instead of actually launching it. Tests only. */
    static Consumer<File> launchForTesting;

    /**
     * Shows whole percent, 0 to 100, of the download.
     */
    private final JProgressBar bar = new JProgressBar(0, 100);
    private final JLabel status = new JLabel(" ");
    /**
     * Null unless Update Now is offered; failed uses it, and is only reached from the Update Now
     * path, where it is set.
     */
    private JButton updateNow;

    public UpdateDialog(Frame owner, UpdateChecker.Result r) {
        // The true argument makes the dialog modal, so setVisible blocks the caller until dispose
        // or exit.
        super(owner, r.mandatory ? "Update Required" : "Update Available", true);

        JPanel body = new JPanel(new BorderLayout(0, 10));
        body.setBorder(BorderFactory.createEmptyBorder(16, 18, 14, 18));

        JLabel h = new JLabel(r.mandatory
                ? "This version must be updated"
                : "A new version is available");
        h.setFont(h.getFont().deriveFont(Font.BOLD, 18f));
        h.setForeground(r.mandatory ? new Color(0xc62828) : new Color(0x1f5fbf));

        JLabel msg = new JLabel("<html>You have version <b>1.13.0"
                + "</b>. Version <b>" + r.latestVersion + "</b> is on the MadTown Timing site."
                + (r.mandatory
                ? "<br>This update is required: download and install it before using the app."
                : "") + "</html>");

        JPanel header = new JPanel(new BorderLayout(0, 4));
        header.add(h, BorderLayout.NORTH);
        header.add(msg, BorderLayout.CENTER);
        body.add(header, BorderLayout.NORTH);

        // Release notes, read-only and wrapped.
        JTextArea notes = new JTextArea(r.notes.isEmpty() ? "(No release notes.)" : r.notes, 8, 48);
        notes.setEditable(false);
        notes.setLineWrap(true);
        notes.setWrapStyleWord(true);
        notes.setCaretPosition(0);
        JPanel center = new JPanel(new BorderLayout(0, 4));
        center.add(new JLabel("What's new:"), BorderLayout.NORTH);
        center.add(new JScrollPane(notes), BorderLayout.CENTER);
        // Manual install steps for the Download path.
        center.add(new JLabel("<html><span style='color:#637083'>Download the .zip, then <b>Extract All\u2026</b> "
                + "to the same place as before and choose <b>Replace the files</b>. "
                + "Your license and settings are kept.</span></html>"), BorderLayout.SOUTH);
        body.add(center, BorderLayout.CENTER);

        JPanel foot = new JPanel(new BorderLayout(0, 6));
        bar.setStringPainted(true);
        bar.setVisible(false);
        foot.add(bar, BorderLayout.NORTH);
        foot.add(status, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
        // Update Now needs a file URL from the portal and a writable Windows install; size and
        // checksum may still be missing, which download tolerates.
        boolean canSelf = r.fileUrl != null && SelfUpdater.canSelfUpdate();
        if (canSelf) {
            updateNow = new JButton("Update Now");
            updateNow.addActionListener(e -> updateNow(r));
            buttons.add(updateNow);
        }
        JButton download = new JButton(canSelf ? "Download in Browser" : "Download");
        download.addActionListener(e -> {
            choice = "download";
            // If no browser can be opened, the message line is rewritten to show the URL to open
            // by hand.
            try { Desktop.getDesktop().browse(URI.create(r.downloadUrl)); }
            catch (Exception ex) {
                msg.setText("<html>Open <b>" + r.downloadUrl + "</b> in a web browser to download version "
                        + r.latestVersion + ".</html>");
            }
            // A mandatory dialog stays open after Download, so the user still has to choose Exit
            // or Update Now.
            if (!r.mandatory) dispose();
        });
        buttons.add(download);
        if (r.mandatory) {
            JButton exit = new JButton("Exit");
            exit.addActionListener(e -> {
                choice = "exit";
                exitAction.run();
            });
            buttons.add(exit);
            // With the window's close control doing nothing, a mandatory dialog cannot be
            // dismissed without a choice.
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        } else {
            JButton later = new JButton("Remind Me Later");
            later.addActionListener(e -> { choice = "later"; dispose(); });
            JButton skip = new JButton("Ignore This Version");
            skip.addActionListener(e -> {
                choice = "ignore";
                UpdateChecker.ignore(r.latestVersion);
                dispose();
            });
            buttons.add(later);
            buttons.add(skip);
        }
        foot.add(buttons, BorderLayout.SOUTH);
        body.add(foot, BorderLayout.SOUTH);

        setContentPane(body);
        // Enter triggers Update Now when offered, otherwise Download.
        getRootPane().setDefaultButton(updateNow != null ? updateNow : download);
        pack();
        setLocationRelativeTo(owner);
    }

    private void updateNow(UpdateChecker.Result r) {
        choice = "update";
        // Lock the buttons so a second click can't start another download.
        for (Component c : ((JPanel) updateNow.getParent()).getComponents()) c.setEnabled(false);
        bar.setVisible(true);
        bar.setValue(0);
        status.setText("Downloading version " + r.latestVersion + "\u2026");
        pack();

        // The download blocks, so it runs off the Swing thread, and every UI change from here goes
        // through invokeLater.
        new Thread(() -> {
            try {
                File zip = SelfUpdater.download(r.fileUrl, r.fileSize, r.sha256, (done, total) ->
                        SwingUtilities.invokeLater(() -> {
                            // For 5,242,880 of 10,485,760 bytes this gives 50 and the label "5.0
                            // of 10.0 MB"; with an unknown total the bar stays at 0.
                            int pct = total > 0 ? (int) (100 * done / total) : 0;
                            bar.setValue(pct);
                            bar.setString(String.format("%.1f of %.1f MB",
                                    done / 1048576.0, total / 1048576.0));
                        }));
                // On a launcher install the downloaded file is the installer itself, so it skips
                // unpacking.
                if (SelfUpdater.installerRoot() != null) {
                    SwingUtilities.invokeLater(() -> install(zip, r));
                    return;
                }
                SwingUtilities.invokeLater(() -> status.setText("Checking and unpacking\u2026"));
                File staged = SelfUpdater.unpack(zip);
                // The zip is deleted only after a successful unpack.
                zip.delete();
                SwingUtilities.invokeLater(() -> install(staged, r));
            } catch (Exception ex) {
                SwingUtilities.invokeLater(() -> failed("The update couldn't be downloaded: "
                        + ex.getMessage() + ". Try again, or use Download in Browser."));
            }
        }, "self-update").start();
    }

    private void install(File staged, UpdateChecker.Result r) {
        bar.setValue(100);
        status.setText("Ready to install version " + r.latestVersion
                + ". MadTown Timing will close and restart.");
        // beforeRestart runs on the Swing thread before any script is written; false leaves the
        // install untouched and re-enables the buttons.
        if (!beforeRestart.getAsBoolean()) {
            failed("Update cancelled. Nothing was changed.");
            return;
        }
        try {
            File installerRoot = SelfUpdater.installerRoot();
            // Uses the same installerRoot test as updateNow, so an installer gets the installer
            // script aimed at the release folder and a staged folder gets the copy script aimed at
            // installDir.
            File script = installerRoot != null
                    ? SelfUpdater.writeInstallerScript(staged, installerRoot, SelfUpdater.pid())
                    : SelfUpdater.writeScript(staged, SelfUpdater.installDir(), SelfUpdater.pid());
            if (launchForTesting != null) {
                // Tests inspect the script instead of running it.
                launchForTesting.accept(script);
                return;
            }
            SelfUpdater.launch(script);
            // The script is already polling for this PID, so exiting promptly ends its wait well
            // before the 60-check limit.
            exitAction.run();
        } catch (Exception ex) {
            failed("The update couldn't be started: " + ex.getMessage());
        }
    }

    private void failed(String text) {
        status.setForeground(new Color(0xc62828));
        // Escaping "<" keeps exception text from being read as HTML, and the 420px body width
        // makes long messages wrap.
        status.setText("<html><body style='width:420px'>"
                + text.replace("<", "&lt;") + "</body></html>");
        // Re-enabling every button lets the user retry Update Now or fall back to the browser.
        for (Component c : ((JPanel) updateNow.getParent()).getComponents()) c.setEnabled(true);
        pack();
    }

    /** The current status line. */
    String statusText() { return status.getText(); }
}
