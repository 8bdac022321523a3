/*
 * Starts the shared desktop app through TestApp and checks, on the Swing event thread, that the
 * main window is showing with its trial title and a File menu first. It also checks that the web
 * server answers 200 on port 8080 and that port 19999 accepts a socket. A second test points a web
 * server at a port already in use and expects a Web Server message, which it closes with OK.
 */
package torlalor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import org.junit.jupiter.api.Test;
import torlalor.servlets.RaceWebServerThread;

class TorlaLorAppTest {

    @Test
    void startShowsTheMainWindowAndItsServers() throws Exception {
        TorlaLorView view = TestApp.view();
        assertTrue(TestApp.onEdt(() -> view.getFrame().isShowing()));
        assertEquals("Lakeside Clock Event Management System ** Free Trial **", TestApp.onEdt(() -> view.getFrame().getTitle()));
        assertEquals("File", TestApp.onEdt(() -> view.getFrame().getJMenuBar().getMenu(0).getText()));

        HttpURLConnection web = (HttpURLConnection) new URL("http://127.0.0.1:8080/servlets/").openConnection();
        assertEquals(200, web.getResponseCode());
        web.disconnect();
        try (Socket results = new Socket("127.0.0.1", 19999)) {
            assertTrue(results.isConnected());
        }
    }

    /** A web server whose port is taken tells the user, instead of quietly not running. */
    @Test
    void aWebServerWhosePortIsTakenSaysSo() throws Exception {
        TorlaLorView view = TestApp.view();
        // The socket stays open until the dialog is answered, so the port is still taken while the
        // server thread tries to bind it.
        try (ServerSocket taken = new ServerSocket(0)) {
            new RaceWebServerThread(taken.getLocalPort(), view).start();
            RaceClockTest.answer("Web Server", "OK");
        }
    }
}
