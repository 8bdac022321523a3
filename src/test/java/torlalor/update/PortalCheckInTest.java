package torlalor.update;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import torlalor.PortalProcess;
import torlalor.TestApp;
import torlalor.TorlaLorView;
import torlalor.license.LicenseManager;

/** Help > Check for Updates against portal stand-ins holding a newer and the same version. */
class PortalCheckInTest {

    static final String NODE = "madtown-test/portal-update";
    static PortalProcess same, newer;
    static TorlaLorView view;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("madtown.prefsNode", NODE);
        PortalProcess.removePrefs(NODE);
        same = PortalProcess.start("--version", LicenseManager.APP_VERSION);
        newer = PortalProcess.start("--version", "1.14.2", "--notes", "Faster results export.");
        System.setProperty("madtown.portal", same.url);
        view = TestApp.view();
        Dialog licence = TestApp.waitForDialog("License");
        TestApp.onEdt(() -> { licence.dispose(); return null; });
        // The start's own quiet check-in goes to the same-version stand-in; wait for it to be over.
        long end = System.currentTimeMillis() + 30000;
        while (!same.log().contains("/api/app/checkin") && System.currentTimeMillis() < end) Thread.sleep(100);
    }

    @AfterAll
    static void stop() throws Exception {
        same.close();
        newer.close();
        PortalProcess.removePrefs(NODE);
    }

    static Dialog checkForUpdates(String portalUrl, String title) throws Exception {
        System.setProperty("madtown.portal", portalUrl);
        TestApp.later(() -> ((JMenuItem) TestApp.find(view.getFrame().getJMenuBar(), "updatesMenuItem")).doClick());
        return TestApp.waitForDialog(title);
    }

    @Test
    void aNewerVersionOpensTheUpdateDialogWithItsNotes() throws Exception {
        Dialog d = checkForUpdates(newer.url, "Update Available");
        String text = TestApp.onEdt(() -> PortalProcess.texts(d));
        assertTrue(text.contains("Version <b>1.14.2</b>"), text);
        assertTrue(text.contains("Faster results export."), text);
        TestApp.onEdt(() -> { PortalProcess.button(d, "Remind Me Later").doClick(); return null; });
    }

    @Test
    void theSameVersionSaysItIsTheLatest() throws Exception {
        Dialog d = checkForUpdates(same.url, "Check for Updates");
        String text = TestApp.onEdt(() -> PortalProcess.texts(d));
        assertTrue(text.contains("You have the latest version (1.13.0)."), text);
        TestApp.onEdt(() -> { PortalProcess.button(d, "OK").doClick(); return null; });
    }
}
