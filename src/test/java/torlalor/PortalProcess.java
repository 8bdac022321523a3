/*
 * Launches the portal program under stubs/portal as a child java process and learns its URL from
 * the output it writes. Tests can then point the program at that URL and read the request log
 * afterwards. Each instance owns its process and ends it through AutoCloseable. The class also
 * carries static helpers that remove a preferences node and search Swing component trees for the
 * first component of a type, for a button by its text, or for all shown texts.
 */
package torlalor;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

/**
 * Runs the portal stand-in (stubs/portal/PortalStandIn.java) as a process of the test's own java, on a
 * free loopback port, and finds components in the windows the program opens.
 */
public final class PortalProcess implements AutoCloseable {
    /**
     * Base URL of the running server, taken from the line after "listening on".
     */
    public final String url;
    private final Process process;
    private final Path log;

    private PortalProcess(String url, Process process, Path log) {
        this.url = url;
        this.process = process;
        this.log = log;
    }

    /** Starts the stand-in with these arguments (after --port 0) and waits until it listens. */
    public static PortalProcess start(String... args) throws Exception {
        Path log = Files.createTempFile("portal-stand-in", ".log");
        // The java launcher of the running JVM runs the .java file straight from source, and port
        // 0 asks for any free port.
        List<String> command = new ArrayList<>(Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                Paths.get("stubs", "portal", "PortalStandIn.java").toAbsolutePath().toString(), "--port", "0"));
        command.addAll(Arrays.asList(args));
        // Error output is merged into standard output, and both go to the log file that the loop
        // below reads.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        // The hook kills the process at JVM exit if a test never closes it.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long end = System.currentTimeMillis() + 90000;
        // Rereads the whole log every 100 ms for up to 90 seconds and returns once the listening
        // line appears. If the process exits or the time runs out, the process is killed and the
        // log text goes into the exception.
        while (true) {
            String out = Files.readString(log);
            Matcher m = Pattern.compile("listening on (http://\\S+)").matcher(out);
            if (m.find()) return new PortalProcess(m.group(1), process, log);
            if (!process.isAlive() || System.currentTimeMillis() > end) {
                process.destroy();
                throw new IllegalStateException("the portal stand-in did not start:\n" + out);
            }
            Thread.sleep(100);
        }
    }

    /** What the stand-in has printed: one line per request with its outcome. */
    public String log() throws Exception {
        return Files.readString(log);
    }

    @Override
    public void close() {
        process.destroy();
    }

    /** Removes a test's own preferences node, at once on disk. */
    public static void removePrefs(String path) throws Exception {
        java.util.prefs.Preferences node = java.util.prefs.Preferences.userRoot().node(path);
        java.util.prefs.Preferences parent = node.parent();
        // A removal may stay in memory until flushed, so the parent is flushed to write it out at
        // once.
        node.removeNode();
        parent.flush();
    }

    /** The first component of this type. */
    public static <T extends Component> T first(Container root, Class<T> type) {
        // Checks each component before its children, so the first match in component order is
        // returned.
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) return type.cast(c);
            if (c instanceof Container) {
                T inner = first((Container) c, type);
                if (inner != null) return inner;
            }
        }
        return null;
    }

    /** The button with this text. */
    public static AbstractButton button(Container root, String text) {
        for (Component c : root.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) return (AbstractButton) c;
            if (c instanceof Container) {
                AbstractButton inner = button((Container) c, text);
                if (inner != null) return inner;
            }
        }
        return null;
    }

    /** The texts of the labels and text components, one a line. */
    public static String texts(Container root) {
        StringBuilder s = new StringBuilder();
        for (Component c : root.getComponents()) {
            // A component can be both a text holder and a container, so its own text comes before
            // the texts of its children.
            if (c instanceof JLabel) s.append(((JLabel) c).getText()).append('\n');
            if (c instanceof JTextComponent) s.append(((JTextComponent) c).getText()).append('\n');
            if (c instanceof Container) s.append(texts((Container) c));
        }
        return s.toString();
    }
}
