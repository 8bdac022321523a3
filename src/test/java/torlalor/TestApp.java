/*
 * Starts the program once and lets tests run code on the Swing thread and find its windows and
 * widgets. view launches the application through its main method and waits until the main window
 * shows. onEdt runs a call and carries its result or exception back to the test thread. later and
 * waitForDialog work as a pair: one opens a modal dialog without blocking, the other then fetches
 * it.
 */
package torlalor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

/** Starts the program once per test JVM through TorlaLorApp.main, as a user would, and runs code on the Swing thread. */
public final class TestApp {

    private TestApp() {
    }

    /** The main window's view, started on first use. */
    public static synchronized TorlaLorView view() throws Exception {
        // The method is synchronized on the class, so two test threads cannot both start the
        // program; later calls return the view that is already current.
        if (TorlaLorView.GetCurrent() == null) {
            TorlaLorApp.main(new String[0]);
            long end = System.currentTimeMillis() + 60000;
            // Polls on the Swing thread every 100 ms, for up to 60 seconds, until the current view
            // is the application's main view and its frame is showing.
            while (!onEdt(() -> TorlaLorView.GetCurrent() != null
                    && TorlaLorApp.getApplication().getMainView() == TorlaLorView.GetCurrent()
                    && TorlaLorView.GetCurrent().getFrame().isShowing())) {
                if (System.currentTimeMillis() > end) throw new IllegalStateException("the main window did not start");
                Thread.sleep(100);
            }
        }
        return TorlaLorView.GetCurrent();
    }

    /** Runs the call on the Swing thread and hands back its result or its exception. */
    public static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        // invokeAndWait must not be called from the Swing thread itself. Only Exceptions are
        // caught and rethrown here; an Error such as a failed assertion makes invokeAndWait throw
        // InvocationTargetException instead.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) throw failure.get();
        return result.get();
    }

    /** The first component under root with this name, menus included; null when there is none. */
    @SuppressWarnings("unchecked")
    public static <T extends Component> T find(Container root, String name) {
        Component[] kids = root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents();
        for (Component c : kids) {
            // The cast is unchecked, so a component of the wrong type fails with
            // ClassCastException where the caller uses it.
            if (name.equals(c.getName())) return (T) c;
            if (c instanceof Container) {
                T inner = find((Container) c, name);
                if (inner != null) return inner;
            }
        }
        return null;
    }

    /** Runs the action on the Swing thread without waiting, for actions that open a modal dialog. */
    public static void later(Runnable action) {
        // Showing a modal dialog blocks until it closes, so invokeAndWait would not return.
        SwingUtilities.invokeLater(action);
    }

    /** Waits for a showing modal dialog whose title contains the text (any title when null), or fails. */
    public static Dialog waitForDialog(String title) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Dialog found = onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof Dialog && w.isShowing() && ((Dialog) w).isModal()
                            && (title == null || String.valueOf(((Dialog) w).getTitle()).contains(title))) {
                        return (Dialog) w;
                    }
                }
                return null;
            });
            if (found != null) return found;
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog titled " + title);
    }
}
