/*
 * Runs three portal flows: a DNS check after a race opens, loading a race from the website into a
 * local file and opening it, and a two-step save that first asks the website for a dry-run plan
 * and then commits it. Each flow makes its network call on a new named thread and then uses
 * invokeLater for every dialog and view change, sometimes starting another thread for the next
 * call. Popups, race picking and file choosing go through the replaceable static fields ask,
 * pickRace and chooseFile. Most endings report a short code to onDone, and errors from the load
 * and save flows go to failed.
 */
package torlalor.web;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import torlalor.RaceFiles;
import torlalor.TorlaLorView;

/**
 * The web race flows: "Load From Web" downloads a race and opens it, and
 * "Save To Web" replaces the website's racers with what's on screen. Network
 * work runs on its own thread and talks to Swing only through
 * SwingUtilities.invokeLater.
 *
 * Every popup goes through {@link #ask}, so it can be replaced. Real dialogs
 * are the defaults.
 */
public final class WebRaceSync {
    private WebRaceSync() {}

    // ---- ask ------------------------------------------------------------------------------

    /** One button-chosen question. The message form matches JOptionPane.showOptionDialog:
     *  a String or a component (JScrollPane is how long lists get read). */
    public interface Ask {
        /**
         * Returns the index of the chosen option. The default passes on showOptionDialog's result,
         * which is -1 when the dialog is closed, so callers must treat anything other than the
         * expected index as a refusal.
         */
        int ask(String title, Object message, String[] options);
    }

    /**
     * Dialogs are parented on the current view's frame, or on null when no view exists. options[0]
     * is the preselected button, so options must not be empty.
     */
    public static Ask ask = (title, message, options) -> JOptionPane.showOptionDialog(
            TorlaLorView.GetCurrent() == null ? null : TorlaLorView.GetCurrent().getFrame(),
            message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
            null, options, options[0]);

    /** Picks which race to load. Returns null to cancel. */
    public static java.util.function.Function<List<WebRaceApi.RaceInfo>, WebRaceApi.RaceInfo>
            pickRace = WebRaceSync::pickRaceDialog;

    /** Picks where to save the downloaded race file. Returns null to cancel. */
    public static java.util.function.Function<String, File>
            chooseFile = WebRaceSync::chooseFileDialog;

    /** Receives a short code for how each flow ended. */
    public static java.util.function.Consumer<String> onDone = s -> {};

    /**
     * A single OK button; the returned index is ignored.
     */
    static void info(String title, Object message) {
        ask.ask(title, message, new String[] { "OK" });
    }

    /** Multi-line popup content: a read-only scroll pane, so long change lists
     *  don't push the buttons off screen. */
    static javax.swing.JScrollPane lines(String text) {
        javax.swing.JTextArea area = new javax.swing.JTextArea(text);
        area.setEditable(false);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        // Resets the caret so the scroll pane shows the first line of text.
        area.setCaretPosition(0);
        javax.swing.JScrollPane pane = new javax.swing.JScrollPane(area);
        // Width is fixed at 520. Height is 40 plus 18 per text line, capped at 320: 5 lines give
        // 130, and 20 lines (400) are capped at 320.
        pane.setPreferredSize(new Dimension(520, Math.min(320, 40 + 18 * text.split("\n").length)));
        return pane;
    }

    /**
     * Writes up to max items as indented bullet lines, then one count line for the rest. With 30
     * items and max 25 you get 25 bullets and "… and 5 more". An empty list gives an empty string.
     */
    static String bullets(List<String> items, int max) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < items.size() && i < max; i++) s.append("  • ").append(items.get(i)).append('\n');
        if (items.size() > max) s.append("  … and ").append(items.size() - max).append(" more\n");
        return s.toString();
    }

    // ---- DNS pull (automatic, on open) -----------------------------------------------------

    /**
     * After a race loads: ask the portal which of these racers are DNS on the
     * website. Quiet when the race isn't on the portal, not allowed here, or
     * the web is unreachable.
     */
    public static void checkDnsAfterLoad(TorlaLorView view) {
        // Turned off by the madtown.noWebDnsCheck system property.
        if (Boolean.getBoolean("madtown.noWebDnsCheck")) return;
        // With no racer ids there is nothing to ask, so no thread is started and onDone is not
        // called.
        List<String> uuids = WebDnsSync.uuids(view.GetAllRunnersTableModel());
        if (uuids.isEmpty()) return;
        new Thread(() -> {
            WebRaceApi.DnsAnswer answer;
            try {
                answer = WebRaceApi.dns(uuids);
            } catch (Exception e) {
                // The quiet case: not on the web, not licensed, offline.
                System.out.println("Web DNS check skipped: " + e.getMessage());
                // Every failure, including the missing-license refusal from auth, ends here with
                // only a console line and no popup.
                onDone.accept("dns-skipped");
                return;
            }
            // When found is false the code is "dns-not-web". When found is true but allowed is
            // false it is "dns-not-allowed". In both cases the table is left untouched.
            if (!answer.found || !answer.allowed) {
                onDone.accept(answer.found ? "dns-not-allowed" : "dns-not-web");
                return;
            }
            SwingUtilities.invokeLater(() -> {
                // Runs on the Swing thread because it changes the runners table model.
                WebDnsSync.Result result = WebDnsSync.apply(view.GetAllRunnersTableModel(), answer.dnsUuids);
                if (!result.anything()) {
                    // When nothing was found to report, no popup is shown. The code carries marked
                    // and app-only counts; both are zero here, giving "dns-checked:0/0".
                    onDone.accept("dns-checked:" + result.marked.size() + "/" + result.appOnly.size());
                    return;
                }
                StringBuilder text = new StringBuilder(
                        "Website DNS check for " + answer.raceName + ":\n\n");
                if (!result.marked.isEmpty()) {
                    text.append("Marked DNS (their coach marked them DNS on the website):\n")
                        .append(bullets(result.marked, 25)).append('\n');
                }
                if (!result.haveTime.isEmpty()) {
                    text.append("DNS on the website but they have a time here (left as is):\n")
                        .append(bullets(result.haveTime, 25)).append('\n');
                }
                if (!result.appOnly.isEmpty()) {
                    text.append("DNS in this race file but NOT on the website:\n")
                        .append(bullets(result.appOnly, 25));
                    // Only the app-only list needs a decision. Button 1 clears DNS on those rows;
                    // button 0 or closing the dialog keeps it.
                    if (ask.ask("Website DNS check", lines(text.toString().trim()),
                            new String[] { "Keep DNS", "Clear DNS for these" }) == 1) {
                        WebDnsSync.clearDns(view.GetAllRunnersTableModel(), result.appOnlyRows);
                    }
                } else {
                    info("Website DNS check", lines(text.toString().trim()));
                }
                // The race is flagged unsaved when any racer was marked or any app-only rows were
                // listed.
                view.RefreshFilterViews();
                if (!result.marked.isEmpty() || !result.appOnly.isEmpty()) view.MarkUnsaved();
                onDone.accept("dns-checked:" + result.marked.size() + "/" + result.appOnly.size());
            });
        }, "web-dns-check").start();
    }

    // ---- Load From Web --------------------------------------------------------------------

    public static void loadFromWeb(TorlaLorView view) {
        // Stops before any network call if the person declines to abandon unsaved changes.
        if (!view.ConfirmUnsavedChanges()) return;
        new Thread(() -> {
            List<WebRaceApi.RaceInfo> races;
            try {
                races = WebRaceApi.list();
            } catch (Exception ex) {
                // Unlike the DNS check, a failed list call shows a popup.
                failed("Load From Web", ex);
                return;
            }
            SwingUtilities.invokeLater(() -> {
                if (races.isEmpty()) {
                    info("Load From Web",
                            "There are no races on the website for this PC yet.\n\n"
                            + "Races show up here for PCs licensed to the race's host team (and admin keys).");
                    onDone.accept("no-races");
                    return;
                }
                // The race is picked on the Swing thread because the default picker is a modal
                // dialog.
                WebRaceApi.RaceInfo pick = pickRace.apply(races);
                if (pick == null) {
                    onDone.accept("cancelled");
                    return;
                }
                // download starts its own thread, so this Swing callback returns at once.
                download(view, pick);
            });
        }, "web-load").start();
    }

    /**
     * Fetches the bytes on a new thread, then chooses a file, writes it and opens it on the Swing
     * thread. A write failure also goes through failed.
     */
    static void download(TorlaLorView view, WebRaceApi.RaceInfo race) {
        new Thread(() -> {
            Map.Entry<String, byte[]> cow;
            try {
                cow = WebRaceApi.download(race.id);
            } catch (Exception ex) {
                failed("Load From Web", ex);
                return;
            }
            SwingUtilities.invokeLater(() -> {
                // The portal's file_name is offered as the suggested name.
                File target = chooseFile.apply(cow.getKey());
                if (target == null) {
                    onDone.accept("cancelled");
                    return;
                }
                try {
                    // Creates the file, or truncates it if it already exists.
                    java.nio.file.Files.write(target.toPath(), cow.getValue());
                } catch (Exception e) {
                    failed("Load From Web", e);
                    return;
                }
                view.OpenRaceFile(target);
                onDone.accept("loaded:" + target.getName());
            });
        }, "web-download").start();
    }

    static WebRaceApi.RaceInfo pickRaceDialog(List<WebRaceApi.RaceInfo> races) {
        // Rows are rendered with RaceInfo.toString. The caller guarantees the list is not empty,
        // so selecting index 0 is valid.
        JList<WebRaceApi.RaceInfo> list = new JList<>(races.toArray(new WebRaceApi.RaceInfo[0]));
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setSelectedIndex(0);
        list.setVisibleRowCount(Math.min(12, races.size()));
        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.add(new JLabel("Pick the race to time. It will be saved as a race file (.mad) on this PC and opened."), BorderLayout.NORTH);
        JScrollPane scroll = new JScrollPane(list);
        // Height is 30 plus 22 per race, capped at 300: 5 races give 140.
        scroll.setPreferredSize(new Dimension(640, Math.min(300, 30 + 22 * races.size())));
        panel.add(scroll, BorderLayout.CENTER);
        panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        int chosen = JOptionPane.showOptionDialog(TorlaLorView.GetCurrent().getFrame(), panel,
                "Load From Web", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
                null, new String[] { "Load", "Cancel" }, "Load");
        // OK_OPTION is 0, the index of "Load". Cancel or closing the dialog returns null.
        return chosen == JOptionPane.OK_OPTION ? list.getSelectedValue() : null;
    }

    static File chooseFileDialog(String suggested) {
        File fileDir = new File(System.getProperty("user.home"), "Documents" + File.separator + "MadTown Timing Races");
        // Creates the folder so the chooser can open in it on first use.
        fileDir.mkdirs();
        final JFileChooser chooser = new JFileChooser(fileDir);
        chooser.setDialogTitle("Save the race file");
        chooser.setSelectedFile(RaceFiles.withMad(new File(fileDir, suggested)));
        if (chooser.showSaveDialog(TorlaLorView.GetCurrent().getFrame()) != JFileChooser.APPROVE_OPTION) return null;
        // The existence check and the returned file both use the name after RaceFiles.withMad, the
        // same path that will be written.
        File target = RaceFiles.withMad(chooser.getSelectedFile());
        // Replacing an existing file needs an explicit Yes; any other answer cancels the whole
        // load.
        if (target.exists() && JOptionPane.showConfirmDialog(TorlaLorView.GetCurrent().getFrame(),
                target.getName() + " already exists. Replace it with the race from the website?",
                "Load From Web", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return null;
        return target;
    }

    // ---- Save To Web ----------------------------------------------------------------------

    public static void saveToWeb(TorlaLorView view) {
        // Racers are read on the calling thread before the worker starts. An empty race shows a
        // popup and reports nothing to onDone.
        List<Map<String, Object>> racers = WebDnsSync.racers(view.GetAllRunnersTableModel());
        if (racers.isEmpty()) {
            info("Save To Web", "This race has no racers to save.");
            return;
        }
        new Thread(() -> {
            WebRaceApi.SaveAnswer plan;
            try {
                plan = WebRaceApi.save(racers, false);   // dry run first
            } catch (Exception ex) {
                failed("Save To Web", ex);
                return;
            }
            SwingUtilities.invokeLater(() -> {
                // True only when added, removed and changed are all empty; the unchanged count
                // does not matter.
                if (plan.nothingToDo()) {
                    info("Save To Web", "The website already matches this race (" + plan.raceName + "). Nothing to save.");
                    onDone.accept("saved:nothing");
                    return;
                }
                StringBuilder text = new StringBuilder("Save to the website: " + plan.raceName + "\n\n");
                // Up to 40 names are listed for added and removed racers, and up to 60 for
                // changes.
                if (!plan.added.isEmpty())
                    text.append("Add (").append(plan.added.size()).append("):\n").append(bullets(plan.added, 40)).append('\n');
                if (!plan.removed.isEmpty())
                    text.append("Remove from the website (").append(plan.removed.size()).append("):\n").append(bullets(plan.removed, 40)).append('\n');
                if (!plan.changed.isEmpty())
                    text.append("Change (").append(plan.changed.size()).append("):\n").append(bullets(plan.changed, 60)).append('\n');
                text.append(plan.unchanged).append(" racers stay the same.");
                // Only button 0 proceeds. Cancel (1) or closing the dialog (-1) reports
                // "cancelled".
                if (ask.ask("Save To Web", lines(text.toString()),
                        new String[] { "Save to website", "Cancel" }) != 0) {
                    onDone.accept("cancelled");
                    return;
                }
                new Thread(() -> {
                    WebRaceApi.SaveAnswer committed;
                    try {
                        // Sends the same racers list with commit=true. The counts shown next come
                        // from this answer, not from the plan shown earlier.
                        committed = WebRaceApi.save(racers, true);
                    } catch (Exception ex) {
                        failed("Save To Web", ex);
                        return;
                    }
                    SwingUtilities.invokeLater(() -> {
                        info("Save To Web", "Saved to the website: " + committed.added.size()
                                + " added, " + committed.removed.size() + " removed, "
                                + committed.changed.size() + " changed.");
                        // Runs only after a successful commit.
                        LiveResults.savedToWeb(view);
                        // For example, 2 added, 0 removed and 5 changed report "saved:2/0/5".
                        onDone.accept("saved:" + committed.added.size() + "/"
                                + committed.removed.size() + "/" + committed.changed.size());
                    });
                }, "web-save-commit").start();
            });
        }, "web-save").start();
    }

    /**
     * Can be called from worker threads or from the Swing thread; the popup is always deferred
     * with invokeLater.
     */
    static void failed(String where, Exception e) {
        SwingUtilities.invokeLater(() -> {
            // Falls back to toString when the exception carries no message.
            String message = e.getMessage() == null ? e.toString() : e.getMessage();
            if (e instanceof java.net.UnknownHostException || e instanceof java.net.ConnectException
                    || e instanceof java.net.SocketTimeoutException) {
                // Unknown-host, connect and timeout failures all get the same fixed text. That
                // text is also what onDone receives.
                message = "Couldn't reach the website. Check the internet connection and try again.";
            }
            StringBuilder text = new StringBuilder(message);
            if (e instanceof WebRaceApi.WebException && !((WebRaceApi.WebException) e).problems.isEmpty()) {
                // The portal's detail lines are added after the message, up to 30 of them.
                text.append("\n\n").append(bullets(((WebRaceApi.WebException) e).problems, 30));
            }
            info(where, lines(text.toString()));
            onDone.accept("error: " + message);
        });
    }
}
