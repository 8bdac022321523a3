package torlalor.wizard;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.text.SimpleDateFormat;
import java.util.Date;
import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.text.JTextComponent;
import org.junit.jupiter.api.Test;
import torlalor.TestApp;
import torlalor.TorlaLorView;

/** File > New: the wizard's answers become the race settings. */
class NewRaceWizardTest {

    @Test
    void newRaceTakesTheWizardAnswers() throws Exception {
        TorlaLorView view = TestApp.view();
        TestApp.later(() -> menuItem(view, "newMenuItem").doClick());
        Dialog wizard = TestApp.waitForDialog("Race Details");
        TestApp.onEdt(() -> {
            assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(new Date()), text(wizard, "dateText").getText());
            text(wizard, "raceNameTextField").setText("Spring 5K");
            text(wizard, "raceDirectorText").setText("Pat Lee");
            text(wizard, "dateText").setText("06/15/2025");
            button(wizard, "nextButton").doClick();
            assertEquals("Team Settings", wizard.getTitle());
            addItems(wizard, "Red", "Blue");
            button(wizard, "nextButton").doClick();
            if (wizard.getTitle().equals("Shirt Sizes")) {
                addItems(wizard, "M");
                button(wizard, "nextButton").doClick();
            }
            assertEquals("Race Types", wizard.getTitle());
            addItems(wizard, "5K", "10K");
            button(wizard, "finishButton").doClick();
            return null;
        });
        long end = System.currentTimeMillis() + 10000;
        while (!"Spring 5K".equals(TestApp.onEdt(() -> view.GetRaceSettings().GetRaceName())) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        TestApp.onEdt(() -> {
            assertEquals("Spring 5K", view.GetRaceSettings().GetRaceName());
            assertEquals("Pat Lee", view.GetRaceSettings().GetRaceDirectorName());
            assertEquals("06/15/2025", view.GetRaceSettings().GetRaceDate());
            assertArrayEquals(new Object[] {"Red", "Blue"}, view.GetRaceSettings().GetTeamNames());
            assertArrayEquals(new Object[] {"5K", "10K"}, view.GetRaceSettings().GetRaceTypes());
            return null;
        });
    }

    /** Types each item into the showing page's entry field and presses its Add button. */
    static void addItems(Dialog wizard, String... items) {
        for (String item : items) {
            text(wizard, "newListItemText").setText(item);
            button(wizard, "addButton").doClick();
        }
    }

    static JTextComponent text(Container root, String name) {
        return (JTextComponent) showing(root, name);
    }

    static AbstractButton button(Container root, String name) {
        return (AbstractButton) showing(root, name);
    }

    /** The showing component with that name: pages not shown have fields of the same names. */
    static Component showing(Container root, String name) {
        for (Component c : root.getComponents()) {
            if (!c.isShowing()) continue;
            if (name.equals(c.getName())) return c;
            if (c instanceof Container) {
                Component found = showing((Container) c, name);
                if (found != null) return found;
            }
        }
        return null;
    }

    static JMenuItem menuItem(TorlaLorView view, String name) {
        for (int m = 0; m < view.getMenuBar().getMenuCount(); m++) {
            for (Component c : view.getMenuBar().getMenu(m).getMenuComponents()) {
                if (name.equals(c.getName())) return (JMenuItem) c;
            }
        }
        throw new AssertionError("no menu item " + name);
    }
}
