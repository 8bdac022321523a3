/*
 * Loads a two-runner race into the shared view, starts RemoteResultsServer on a daemon thread and
 * talks to it over plain sockets as timing devices would. Each Device reads and writes lines of
 * text. The server pushes heartbeat lines unprompted, so replies skip them. The tests check that
 * time and bib messages are broadcast to every connected device, that errors go only to the
 * sender, and that the timing table is changed only on the Swing thread.
 */
package torlalor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import torlalor.TorlaLorView.ColumnIndex;

/**
 * The results server for remote timing devices, started for the view on a free port (the view's own one, 19999, may
 * be held by another test run), with a race of two runners loaded.
 */
class RemoteResultsServerTest {

    static TorlaLorView view;
    static int port;

    @BeforeAll
    static void startServer(@TempDir File dir) throws Exception {
        view = TestApp.view();
        File race = new File(dir, "remote.mad");
        Files.write(race.toPath(), List.of("~NAME~Remote Race", "~RACES~5K",
                "Ames,Ann,F,30,01/02/1995,M,101,5K", "Bell,Bob,M,40,01/02/1985,L,102,5K"));
        TestApp.onEdt(() -> { view.OpenRaceFile(race); return null; });
        // Port 0 lets the system pick a free port; the probe socket is closed at the end of the
        // try so the server can bind the same number.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        Thread server = new Thread(new RemoteResultsServer(port, view));
        // A daemon thread, so the server never keeps the JVM alive after the tests end.
        server.setDaemon(true);
        server.start();
    }

    static class Device implements AutoCloseable {
        final Socket socket;
        final BufferedReader in;
        final PrintWriter out;

        Device() throws Exception {
            socket = new Socket("127.0.0.1", port);
            // A five-second read timeout turns a missing reply into a SocketTimeoutException
            // instead of a hung test.
            socket.setSoTimeout(5000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            out = new PrintWriter(socket.getOutputStream(), true);
        }

        /** The next line that is not a heartbeat. */
        String reply() throws Exception {
            String line;
            // Heartbeats can arrive at any moment between replies, so every line starting with the
            // heartbeat prefix is dropped.
            while ((line = in.readLine()).startsWith("!HBS#")) {
            }
            return line;
        }

        public void close() throws Exception {
            socket.close();
        }
    }

    @Test
    void heartbeatArrivesWithoutTheClientSending() throws Exception {
        try (Device d = new Device()) {
            long start = System.currentTimeMillis();
            String beat = d.in.readLine();
            // A heartbeat is the prefix, a hh:mm:ss time and two numbers, separated by # signs; it
            // must arrive within 2 seconds of connecting.
            assertTrue(beat.matches("!HBS#\\d\\d:\\d\\d:\\d\\d#\\d+#\\d+"), beat);
            assertTrue(System.currentTimeMillis() - start < 2000);
            assertTrue(d.in.readLine().startsWith("!HBS#"), "heartbeats keep coming");
        }
    }

    @Test
    void timeAndBibReachEveryClientAndErrorsOnlyTheSender() throws Exception {
        try (Device a = new Device(); Device b = new Device()) {
            // Receiving a line on b proves the server has accepted b before a sends, so b is among
            // the broadcast targets.
            b.in.readLine();
            // Clearing the times and rebuilding the clock's indexes from 0 makes the first TIME
            // create row 0, however many earlier tests ran.
            TestApp.onEdt(() -> { view.GetTimeTable().RemoveAll(); view.raceClock.RebuildIndexes(0); return null; });
            AtomicBoolean offSwingThread = new AtomicBoolean();
            // compareAndSet from false makes the flag sticky: once any table event fires off the
            // Swing thread, it stays true.
            view.GetTimeTable().addTableModelListener(e -> offSwingThread.compareAndSet(false, !SwingUtilities.isEventDispatchThread()));

            a.out.println("TIME");
            assertEquals("TIME ADDED", a.reply());
            assertEquals("TIME ADDED", b.reply());
            ResultsTableModel times = view.GetTimeTable();
            assertEquals(1, times.getRowCount());
            assertEquals("", times.getValueAt(0, 2));

            a.out.println("BIB:101");
            String pass = a.reply();
            // The pass line is built from the filled time row and the runner's record, with fields
            // joined by !=!; it names the runner as last name, comma, first name.
            assertEquals("PASS:1!=!" + times.getValueAt(0, 1) + "!=!101!=!Ames, Ann!=!F!=!30!=!5K!=!" + times.getValueAt(0, 7), pass);
            assertNotEquals("null", times.getValueAt(0, 7));
            assertEquals(pass, b.reply());
            // The runner's place is written into the runner table, zero-padded to three digits.
            assertEquals("001", TestApp.onEdt(() -> view.GetAllRunnersTableModel().getValueAt(0, ColumnIndex.PLACE.ordinal())));

            a.out.println("BIB:102");
            // The only time row already holds a bib, so the second bib has nowhere to go and gets
            // an error.
            assertEquals("ERROR:No Available timeslots for time entry!", a.reply());
            a.out.println("BIB:1:2");
            assertEquals("ERROR:Unknown Request!", a.reply());
            a.out.println("TIME");
            assertEquals("TIME ADDED", a.reply());
            assertEquals("TIME ADDED", b.reply(), "the errors went to the sender only");
            assertFalse(offSwingThread.get(), "the timing table changed off the Swing thread");
        }
    }
}
