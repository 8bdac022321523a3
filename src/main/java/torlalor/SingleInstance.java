/*
 * Keeps one running copy per data directory by binding a loopback port derived from that
 * directory's path. The copy that binds it writes a random token to instance.token and starts a
 * daemon thread that accepts connections, checks a greeting line holding that token, and passes
 * the second line, a file path, to the Swing thread. A later copy fails to bind, reads the token,
 * sends the greeting and its own path, and learns from the reply whether to quit. Paths arriving
 * before setReceiver is called are queued and handed over when it is called. release closes the
 * socket, which ends the listener loop.
 */
package torlalor;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

/**
 * Keeps the application to one running copy per data directory.
 * A second copy hands its file argument to the first over a loopback socket.
 *
 */
public final class SingleInstance 
{
    /**
     * Sent with the token as the first line; the listener wants the exact text HELLO, one space,
     * then the token.
     */
    private static final String HELLO = "MTT-OPEN-1";

    private static ServerSocket server;
    private static Consumer<String> receiver;
    private static final List<String> PENDING = new ArrayList<String>();

    private SingleInstance() 
    {
    }
    /**
     * The remainder lies between -1999 and 1999, so Math.abs cannot overflow and the port falls in
     * 47000 to 48999. Lowercasing maps paths that differ only in case to the same port.
     */
    static int port(File racedir) 
    {
        return 47000 + Math.abs(racedir.getAbsolutePath().toLowerCase().hashCode() % 2000);
    }
    /**
     * Returns true when this copy should keep running and false when a running copy accepted the
     * file and this one should quit.
     */
    public static boolean claim(String[] args) 
    {
        // Setting this property to false skips the check and every copy runs.
        if ("false".equals(System.getProperty("madtown.singleInstance"))) 
            return true;
        File racedir = AppPaths.dataDir();
        File tokenFile = new File(racedir, "instance.token");
        int port = port(racedir);
        // Empty when there is no first argument; otherwise made absolute so the receiving copy
        // does not depend on this copy's working directory.
        String openFile = args != null && args.length > 0 && args[0] != null ? new File(args[0].trim()).getAbsolutePath() : "";
        ServerSocket s = null;
        try 
        {
            s = new ServerSocket();
            s.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            // 24 random bytes encode to 32 URL-safe characters with no padding.
            byte[] token = new byte[24];
            new SecureRandom().nextBytes(token);
            String secret = Base64.getUrlEncoder().withoutPadding().encodeToString(token);
            racedir.mkdirs();
            // The token is written only after the bind succeeds, so the file belongs to the copy
            // that holds the port.
            Files.write(tokenFile.toPath(), secret.getBytes(StandardCharsets.UTF_8));
            server = s;
            listen(s, secret);
            return true;
        } 
        catch (Exception first) 
        {
            // A socket that failed to bind, or bound before the token write failed, holds no port.
            try { if (s != null) s.close(); } catch (IOException e) { }
            // Any failure here, such as a missing token file, a refused connection, the 2 second
            // connect timeout or the 5 second read timeout, returns true and this copy runs on its
            // own.
            try (Socket c = new Socket())
            {
                String secret = new String(Files.readAllBytes(tokenFile.toPath()), StandardCharsets.UTF_8).trim();
                c.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 2000);
                c.setSoTimeout(5000);
                Writer w = new OutputStreamWriter(c.getOutputStream(), StandardCharsets.UTF_8);
                w.write(HELLO + " " + secret + "\n" + openFile + "\n");
                w.flush();
                String reply = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).readLine();
                c.close();
                // Only the reply OK makes this copy quit; NO or no reply lets it run.
                return !"OK".equals(reply);
            } 
            catch (Exception ignored) 
            {
                return true;
            }
        }
    }
    private static void listen(final ServerSocket s, final String secret) 
    {
        Thread t = new Thread(new Runnable() 
        {
            public void run() 
            {
                // release closes the socket, accept then throws, the catch swallows it and this
                // check ends the loop.
                while (!s.isClosed()) 
                {
                    try (Socket c = s.accept()) 
                    {
                        // A client that sends nothing is dropped after 3 seconds, so one stalled
                        // connection cannot hold the listener for long.
                        c.setSoTimeout(3000);
                        BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
                        String hello = r.readLine();
                        String file = r.readLine();
                        Writer w = new OutputStreamWriter(c.getOutputStream(), StandardCharsets.UTF_8);
                        // A wrong greeting, a missing path line or a path longer than 4096
                        // characters gets NO and is not delivered; the connection still closes
                        // through the try-with-resources.
                        if (hello == null || !hello.equals(HELLO + " " + secret) || file == null || file.length() > 4096) 
                        {
                            w.write("NO\n");
                            w.flush();
                            continue;
                        }
                        w.write("OK\n");
                        w.flush();
                        // An empty path, sent when the second copy had no argument, is delivered
                        // as an empty string.
                        deliver(file.trim());
                    }
                    catch (Exception ignored)                     
                    {}
                }
            }
        }, "single-instance");
        // A daemon thread does not keep the JVM alive once the application's other threads end.
        t.setDaemon(true);
        t.start();
    }

    private static void deliver(final String file) 
    {
        // The receiver and PENDING are only touched on the Swing event thread here; PENDING is not
        // synchronized, so setReceiver should run on that thread as well.
        SwingUtilities.invokeLater(new Runnable() 
        {
            @Override
            public void run() 
            {
                if (receiver == null) 
                    PENDING.add(file);
                else 
                    receiver.accept(file);
            }
        });
    }
    /**
     * Hands over queued paths in arrival order, then clears the queue; later paths go straight to
     * the new receiver.
     */
    static void setReceiver(Consumer<String> accept) 
    {
        receiver = accept;
        for (String file : PENDING) 
            accept.accept(file);
        PENDING.clear();
    }
    static void release() 
    {
        try 
        {
            if (server != null) 
                server.close();
        } 
        catch (Exception ignored) 
        {}
    }
}
