/*
 * Gives the servlet tests an HTTP client for the program's web server. start finds a free port by
 * briefly binding port 0, then runs RaceWebServerThread on it once per JVM. It returns only after
 * a socket connects. Each Browser has its own cookie jar, so separate instances act as separate
 * sessions. Redirects are returned rather than followed, so tests can read the 303 status and the
 * Location header.
 */
package torlalor.servlets;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import torlalor.TorlaLorView;

/** Test helper: the program's web server on a free port of 127.0.0.1, and a browser with cookies that does not follow redirects. */
final class Browser {

    /**
     * Zero means the server is not started yet. All instances share the one port.
     */
    private static int port;

    private final HttpClient http = HttpClient.newBuilder()
            .cookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ALL))
            .followRedirects(HttpClient.Redirect.NEVER).build();

    /** Starts the web server as the view does (RaceWebServerThread), on a free port, once per JVM. */
    static synchronized void start(TorlaLorView view) throws Exception {
        if (port != 0) return;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        new RaceWebServerThread(port, view).start();
        // Polls every 100 ms for up to 30 seconds and rethrows the last connection failure once
        // time runs out.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(100);
            }
        }
    }

    HttpResponse<String> get(String path) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /** POSTs the form fields given as name, value, name, value… */
    HttpResponse<String> post(String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        // Fields pair up by index, so an odd count throws on the missing last value. Names go in
        // as given and only values are URL-encoded; for example, ("a", "x y") sends a=x+y.
        for (int i = 0; i < fields.length; i += 2) {
            form.append(form.length() == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        return http.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
                        .header("Content-Type", "application/x-www-form-urlencoded")
                        .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /** Logs in with the password on the login form; true when the server answers with its redirect. */
    boolean logIn(String password) throws Exception {
        // A 303 is the server's answer to a correct password. A wrong one is answered with the
        // form again.
        return post("/servlets/login", "password", password, "next", "/servlets/admin").statusCode() == 303;
    }

    /** The form token a page carries. */
    static String csrf(String html) {
        // Takes the first hidden csrf field on the page.
        Matcher m = Pattern.compile("name=\"csrf\" value=\"([^\"]+)\"").matcher(html);
        if (!m.find()) throw new AssertionError("no form token on the page");
        return m.group(1);
    }

    static String location(HttpResponse<?> response) {
        // Empty when the response has no Location header.
        return response.headers().firstValue("Location").orElse("");
    }
}
