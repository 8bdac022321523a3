package torlalor.web;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import torlalor.TorlaLorView;
import torlalor.export.MeetSheetBuilder;
import torlalor.export.MeetSheetExporter;
import torlalor.license.LicenseManager;

/**
 * Publish Final Results: uploads the final results sheet (an xlsx as written; for a .pdf, the
 * same results written as an xlsx) together with the results model to the website
 * &quot;/api/races/final&quot; endpoint, which checks the sheet against the results and marks the
 * race Final.
 *
 * <p>Two surfaces: offered right after a final results export (an opt-in prompt, asked only once
 * the race is known to be on the website and permitted), and the File menu's
 * &quot;Publish Final Results To Web&hellip;&quot; for picking a sheet file by hand.
 */
public final class WebFinal {
    static final String TITLE = "Publish Final Results";

    private WebFinal() {
    }

    /** Replaceable: pick the sheet to upload. */
    public static Function<File, File> chooseSheet = WebFinal::chooseSheetDialog;

    /** Distinct non-empty web ids of every racer row in the model. */
    static List<String> uuids(MeetSheetExporter.Meet meet) {
        List<String> out = new ArrayList<>();
        for (MeetSheetExporter.Division d : meet.divisions) {
            for (MeetSheetExporter.SkierRow r : d.skiers) {
                // Keeps the order of first appearance. Repeats and blank or null ids are skipped.
                if (r.uuid != null && !r.uuid.isEmpty() && !out.contains(r.uuid)) {
                    out.add(r.uuid);
                }
            }
        }
        return out;
    }

    /**
     * Offer to publish the just-exported final results sheet. A background check first confirms
     * that the race is on the website and permitted; only then is the opt-in question asked. When
     * offline, the user gets instructions for publishing manually later.
     */
    public static void offerAfterExport(TorlaLorView view, File sheet,
                                        MeetSheetExporter.Meet meet) {
        List<String> uuids = uuids(meet);
        // A race with no linked racers, or with the mirror switched off, is never offered for
        // publishing.
        if (uuids.isEmpty() || LiveResults.off()) {
            return;
        }
        // The network check runs off the EDT. Every dialog is posted back with invokeLater.
        new Thread(() -> {
            WebRaceApi.DnsAnswer dns; // reused: found/allowed/raceName from the read-only check
            try {
                dns = WebRaceApi.dns(uuids);
            } catch (WebRaceApi.WebException e) {
                WebRaceSync.onDone.accept("final-not-licensed");
                return;
            } catch (Exception e) {
                SwingUtilities.invokeLater(() -> {
                    WebRaceSync.info(TITLE, WebRaceSync.lines("Couldn't reach the website, so the final results weren't published."
                            + "\n\nWhen this PC is online, use File \u2192 Publish Final Results To Web\u2026 and pick "
                            + sheet.getName() + "."));
                    WebRaceSync.onDone.accept("final-offline");
                });
                return;
            }
            // Not on the website is checked before not allowed, so found picks the tag.
            if (!dns.found || !dns.allowed) {
                WebRaceSync.onDone.accept(dns.found ? "final-not-allowed" : "final-not-web");
                return;
            }
            SwingUtilities.invokeLater(() -> {
                // Option 0 is "Publish".
                if (WebRaceSync.ask.ask(TITLE, WebRaceSync.lines("Publish final results to the website?"
                                + "\n\nThis uploads " + (isPdf(sheet)
                                ? "the results (as the Excel sheet, same content as " + sheet.getName() + ")"
                                : sheet.getName())
                                + " for " + dns.raceName + ". The website checks the sheet against the"
                                + " results, then marks the race Final."
                                + "\n\nRacers without a final time become DNS on the website (DNF racers stay DNF)."),
                        new String[]{"Publish", "Not now"}) != 0) {
                    WebRaceSync.onDone.accept("final-declined");
                    return;
                }
                // Runs on the EDT, which publish() needs because it sets the status bar before it
                // starts its own thread.
                publish(view, sheet, meet);
            });
        }, "web-final-check").start();
    }

    /**
     * File menu: pick a results sheet file and publish it with the final results model built
     * from the open race.
     */
    public static void publishFromMenu(TorlaLorView view) {
        // A null result means cancelled, including from a replacement chooser.
        File picked = chooseSheet.apply(view.GetLastSheetFolder());
        if (picked == null) {
            return; // cancelled
        }
        if (!picked.isFile()) {
            WebRaceSync.info(TITLE, "File not found: " + picked);
            return;
        }
        // The model comes from the open race, not from the picked file. An xlsx is uploaded as it
        // is, and the website checks the two against each other.
        MeetSheetExporter.Meet meet = MeetSheetBuilder.build(view, MeetSheetExporter.Mode.FINAL);
        publish(view, picked, meet);
    }

    static boolean isPdf(File f) {
        // Case-insensitive, so ".PDF" also counts as a pdf.
        return f.getName().toLowerCase().endsWith(".pdf");
    }

    /**
     * The xlsx bytes the website should receive: an xlsx goes up as written; for a pdf, the
     * model is written as an xlsx instead.
     */
    static byte[] sheetBytes(File sheet, MeetSheetExporter.Meet meet) throws IOException {
        if (!isPdf(sheet)) {
            return Files.readAllBytes(sheet.toPath());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MeetSheetExporter.write(out, meet);
        return out.toByteArray();
    }

    /** Upload name for the website: converted pdfs travel as their xlsx twin. */
    static String uploadName(File sheet) {
        String name = sheet.getName();
        // Swaps the four-character ".pdf" suffix, e.g. "results.pdf" becomes "results.xlsx".
        return isPdf(sheet) ? name.substring(0, name.length() - 4) + ".xlsx" : name;
    }

    // Blocking HTTP on a worker, result dialog back on the EDT.
    static void publish(TorlaLorView view, File sheet, MeetSheetExporter.Meet meet) {
        // Built on the caller's thread before the worker starts, from the same model that
        // sheetBytes may write.
        Map<String, Object> payload = LiveResults.payload(meet);
        view.SetWebStatus("Website: publishing final results\u2026");
        new Thread(() -> {
            try {
                byte[] xlsx = sheetBytes(sheet, meet);
                Map<String, Object> body = new LinkedHashMap<>(WebRaceApi.auth());
                body.putAll(payload);
                // Same snapshot timestamp field as the live pushes.
                body.put("snapshot", System.currentTimeMillis());
                body.put("file_name", uploadName(sheet));
                body.put("xlsx_base64", Base64.getEncoder().encodeToString(xlsx));
                Map<String, Object> res = WebRaceApi.call("/api/races/final", body);
                SwingUtilities.invokeLater(() -> {
                    // Success needs both flags. Otherwise found alone decides which refusal
                    // message is shown.
                    if (Boolean.TRUE.equals(res.get("found")) && Boolean.TRUE.equals(res.get("allowed"))) {
                        int dnsMarked = WebRaceApi.num(res.get("dns_marked"));
                        view.SetWebStatus("Website: final results published.");
                        WebRaceSync.info(TITLE, WebRaceSync.lines("Final results are published for "
                                + WebRaceApi.str(res.get("name")) + "."
                                + "\n\nThe website checked "
                                + (isPdf(sheet) ? "the results sheet" : sheet.getName())
                                + " against the results: they match ("
                                + WebRaceApi.num(res.get("divisions")) + " division(s), "
                                + WebRaceApi.num(res.get("racers")) + " racers)."
                                + (dnsMarked > 0 ? "\n" + dnsMarked + " racer(s) without a final time"
                                + " were marked DNS on the website." : "")
                                + "\n\n" + LicenseManager.portalUrl() + WebRaceApi.str(res.get("url"))));
                        WebRaceSync.onDone.accept("final-published:" + dnsMarked);
                    } else {
                        view.SetWebStatus("");
                        WebRaceSync.info(TITLE, Boolean.TRUE.equals(res.get("found"))
                                ? "This race belongs to another team on the website,"
                                + " so this PC can't publish its results."
                                : "This race isn't on the website (use File \u2192 Save To Web first).");
                        WebRaceSync.onDone.accept("final-refused");
                    }
                });
            } catch (Exception e) {
                // Any failure, whether reading the file, writing the pdf's xlsx or the HTTP call,
                // clears the status line.
                SwingUtilities.invokeLater(() -> view.SetWebStatus(""));
                WebRaceSync.failed(TITLE, e);
            }
        }, "web-final").start();
    }

    /** Pick a race results sheet file (xlsx or pdf). */
    static File chooseSheetDialog(File start) {
        JFileChooser fc = new JFileChooser(start);
        fc.setDialogTitle("Pick the Final results sheet to publish");
        fc.setFileFilter(new FileNameExtensionFilter("Final results sheet (*.xlsx, *.pdf)", "xlsx", "pdf"));
        TorlaLorView tv = TorlaLorView.GetCurrent();
        // With no current view, the dialog has no parent window.
        return fc.showOpenDialog(tv == null ? null : tv.getFrame()) == JFileChooser.APPROVE_OPTION
                ? fc.getSelectedFile() : null;
    }
}
