/*
 * Checks the e-mail notification window end to end against a GreenMail SMTPS server on a loopback
 * port, with the mail system properties pointing the program at that server. A race file with
 * three runners is opened, and two of those runners carry an address. compose fills and closes the
 * window the way a user would, and inbox reads back what the server stored for one recipient as
 * "subject|body". The test checks that Send mails each addressed runner once, and that closing the
 * window or pressing Cancel mails nothing.
 */
package torlalor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.mail.internet.MimeMessage;
import javax.swing.AbstractButton;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/** Tools > E-mail Notification, delivered over SMTPS to a GreenMail server on a free loopback port. */
class EmailNotificationTest {

    static GreenMail mail;
    static TorlaLorView view;

    @BeforeAll
    static void start(@TempDir File dir) throws Exception {
        // Port 0 together with dynamicPort lets the server take any free port, which is then read
        // back for mail.smtps.port.
        ServerSetup smtps = new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS).dynamicPort();
        smtps.setServerStartupTimeout(60000); // the 2 s default is short on a busy machine
        mail = new GreenMail(smtps);
        mail.start();
        // the account TorlaLorView.sendMail logs in with
        mail.setUser("lakesideclock@mail.example", "lakesideclock@mail.example", "YOUR_SMTP_PASSWORD");
        System.setProperty("mail.smtps.host", "127.0.0.1");
        System.setProperty("mail.smtps.port", String.valueOf(mail.getSmtps().getPort()));
        // Trusting every host lets the SMTPS session accept the test server's certificate.
        System.setProperty("mail.smtps.ssl.trust", "*");

        view = RaceRecordsTest.started();
        File race = new File(dir, "mail.mad");
        // Bell's line has no address field, so only two runners can receive mail.
        Files.write(race.toPath(), List.of("~NAME~Mail", "~RACEDATE~06/01/2024", "~RACES~5K",
                "Ames,Ann,Female,,,M,101,5K,ann@example.org", "Bell,Bob,Male,,,L,102,5K",
                "Cole,Cy,Male,,,S,103,5K,cy@example.org"));
        TestApp.onEdt(() -> { view.OpenRaceFile(race); return null; });
    }

    @AfterAll
    static void stop() {
        mail.stop();
    }

    /** Opens the window from the Tools menu and closes it with the named button, or its close box when null. */
    static void compose(String subject, String text, String button) throws Exception {
        RaceRecordsTest.menu("E-mail Notification...");
        EmailNotificationGUI window = MenuDriver.window(EmailNotificationGUI.class);
        TestApp.onEdt(() -> {
            ((JTextComponent) TestApp.find(window, "subjectTextField")).setText(subject);
            ((JTextComponent) TestApp.find(window, "messageTextArea")).setText(text);
            return null;
        });
        // a failed send shows a message box, so the click must not wait
        TestApp.later(() -> {
            // A null button stands for the window's close box, which is sent as a WINDOW_CLOSING
            // event rather than a click.
            if (button == null) window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
            else ((AbstractButton) TestApp.find(window, button)).doClick();
        });
    }

    static List<String> inbox(String address) throws Exception {
        // Finds the inbox of the user with that address, then turns each stored message back into
        // a MimeMessage reduced to its subject and trimmed content. Checked exceptions are
        // rewrapped because the stream lambda cannot throw them.
        MailFolder folder = mail.getManagers().getImapHostManager().getInbox(mail.getUserManager().getUserByEmail(address));
        return folder.getMessages().stream().map(m -> {
            try {
                MimeMessage msg = m.getMimeMessage();
                return msg.getSubject() + "|" + String.valueOf(msg.getContent()).trim();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).toList();
    }

    @Test
    void sendMailsEveryRunnerWithAnAddressAndClosingMailsNone() throws Exception {
        compose("Packet pickup", "Friday 5-7 pm at the boathouse.", "sendButton");
        assertTrue(mail.waitForIncomingEmail(30000, 1), "mail delivered");
        assertEquals(List.of("Packet pickup|Friday 5-7 pm at the boathouse."), inbox("ann@example.org"));
        assertEquals(List.of("Packet pickup|Friday 5-7 pm at the boathouse."), inbox("cy@example.org"));

        // Opened again, the window starts unsent: closing it, or Cancel, mails nothing.
        compose("Changed", "Not sent.", null);
        compose("Changed", "Not sent.", "cancelButton");
        // These two empty Swing-thread tasks let the later clicks, and then the events those
        // clicks post, run before the server's count is read.
        TestApp.onEdt(() -> null);
        TestApp.onEdt(() -> null); // after the window's hidden event
        // The two messages from the first compose must be the only ones the server received.
        assertEquals(2, mail.getReceivedMessages().length, "nothing sent after closing");
    }
}
