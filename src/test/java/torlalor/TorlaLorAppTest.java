package torlalor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import org.junit.jupiter.api.Test;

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
}
