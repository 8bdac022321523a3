/*
 * Static helpers that let tests reach the main window the way a user does, through menu items,
 * file chooser dialogs and other windows. Component lookups run on the Swing thread through
 * TestApp.onEdt, while waits poll from the test thread. Items that open modal dialogs are clicked
 * from a later task so the caller can go on to answer the dialog.
 */
package torlalor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.jdesktop.application.Application;

/** Drives the main window's menus, its file choosers and its dialogs as a user would. */
final class MenuDriver {

    private MenuDriver() {
    }

    /** Starts the program and closes the licence dialog an unlicensed start pops up. */
    static TorlaLorView start() throws Exception {
        // Waits for the License dialog; an AssertionError from this wait is taken to mean that no
        // such dialog appeared.
        TorlaLorView view = TestApp.view();
        try {
            java.awt.Dialog licence = TestApp.waitForDialog("License");
            TestApp.onEdt(() -> { licence.dispose(); return null; });
        } catch (AssertionError none) {
            // licensed: no dialog
        }
        return view;
    }

    /** The menu item with that component name, or (for items without one) that resource key's text. */
    static JMenuItem item(TorlaLorView view, String nameOrKey) throws Exception {
        // The label is read from the view's resource map under the key plus ".text", so items
        // without a component name can still be matched by their text.
        String text = Application.getInstance(TorlaLorApp.class).getContext().getResourceMap(TorlaLorView.class)
                .getString(nameOrKey + ".text");
        return TestApp.onEdt(() -> {
            for (int m = 0; m < view.getMenuBar().getMenuCount(); m++) {
                JMenuItem found = find(view.getMenuBar().getMenu(m), nameOrKey, text);
                if (found != null) return found;
            }
            throw new AssertionError("no menu item " + nameOrKey);
        });
    }

    /**
     * Walks the menu depth first and enters each submenu where it stands. An item matches by its
     * name, or by its text only when it has no name. getItem gives null for entries that are not
     * menu items, such as separators, and those entries are skipped.
     */
    private static JMenuItem find(JMenu menu, String name, String text) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            JMenuItem item = menu.getItem(i);
            if (item == null) continue;
            if (name.equals(item.getName()) || (item.getName() == null && item.getText().equals(text))) return item;
            if (item instanceof JMenu) {
                JMenuItem inner = find((JMenu) item, name, text);
                if (inner != null) return inner;
            }
        }
        return null;
    }

    /** Clicks a menu item that opens a modal dialog, without waiting for it. */
    static void clickLater(JMenuItem item) {
        TestApp.later(item::doClick);
    }

    /** Picks the file in the file chooser dialog with that title and approves it. */
    static void choose(String title, File file) throws Exception {
        java.awt.Dialog dialog = TestApp.waitForDialog(title);
        TestApp.onEdt(() -> {
            // A null name takes the first JFileChooser anywhere inside the dialog.
            JFileChooser chooser = (JFileChooser) named(dialog, null, JFileChooser.class);
            chooser.setSelectedFile(file);
            // approveSelection acts like the approve button, so the chooser closes with the file
            // set.
            chooser.approveSelection();
            return null;
        });
    }

    /** The first component in the container with that name (any name when null) and type. */
    static Component named(Container in, String name, Class<?> type) {
        for (Component c : in.getComponents()) {
            // Checks each component before its children, so the first match in component order
            // wins.
            if (type.isInstance(c) && (name == null || name.equals(c.getName()))) return c;
            if (c instanceof Container) {
                Component inner = named((Container) c, name, type);
                if (inner != null) return inner;
            }
        }
        return null;
    }

    /** Waits for a showing window of that class. */
    static <W extends Window> W window(Class<W> type) throws Exception {
        // Polls until a matching window shows, then looks it up again on the Swing thread to
        // return it.
        waitFor(() -> showing(type) != null);
        return TestApp.onEdt(() -> showing(type));
    }

    private static <W extends Window> W showing(Class<W> type) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) return type.cast(w);
        }
        return null;
    }

    /** Waits until the condition, checked on the Swing thread, holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks every 50 ms and gives up after 20 seconds. The condition runs on the Swing
        // thread, so it sees the UI only between events.
        long end = System.currentTimeMillis() + 20000;
        while (!TestApp.onEdt(condition)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(50);
        }
    }
}
