/*
 * Tests activation from the License dialog the app opens when it starts without a licence. It
 * starts a local portal process and points the app at it through system properties. It uses its
 * own preferences node, cleared before and after the run, so no stored licence leaks in or out.
 * The test types a padded key and clicks Activate. It then polls the dialog for up to 30 seconds
 * until the refusal arrives. Finally it checks the message and the Not activated label, that the
 * state stays NONE, and that no key was stored.
 */
package torlalor.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import torlalor.PortalProcess;
import torlalor.TestApp;

/** Activation from the licence dialog the program pops at an unlicensed start, against the portal stand-in. */
class PortalActivationTest {

    static final String NODE = "madtown-test/portal-activation";
    static PortalProcess portal;

    @BeforeAll
    static void start() throws Exception {
        // Both properties are set before TestApp.view() so the app started there sees them.
        System.setProperty("madtown.prefsNode", NODE);
        PortalProcess.removePrefs(NODE);
        // The portal is told the app's own version.
        portal = PortalProcess.start("--version", LicenseManager.APP_VERSION);
        System.setProperty("madtown.portal", portal.url);
        TestApp.view();
    }

    @AfterAll
    static void stop() throws Exception {
        portal.close();
        PortalProcess.removePrefs(NODE);
    }

    @Test
    void activationIsRefusedAndTheDialogShowsThePortalsMessage() throws Exception {
        LicenseDialog dialog = (LicenseDialog) TestApp.waitForDialog("License");
        TestApp.onEdt(() -> {
            PortalProcess.first(dialog, JTextField.class).setText(" MTT-AAAAA-BBBBB-CCCCC-DDDDD ");
            PortalProcess.button(dialog, "Activate").doClick();
            return null;
        });
        // Activation answers asynchronously, so the result text is polled every 100 ms. The
        // assertions after the loop report the final text if the wait times out.
        long end = System.currentTimeMillis() + 30000;
        while (!TestApp.onEdt(dialog::resultText).contains("can't activate") && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(TestApp.onEdt(dialog::resultText).contains("This portal can't activate licences"),
                TestApp.onEdt(dialog::resultText));
        assertTrue(TestApp.onEdt(() -> PortalProcess.texts(dialog)).contains("Not activated"));
        assertEquals(LicenseManager.State.NONE, LicenseManager.status().state);
        assertEquals("", LicenseManager.storedLicenseKey());
        TestApp.onEdt(() -> { dialog.dispose(); return null; });
    }
}
