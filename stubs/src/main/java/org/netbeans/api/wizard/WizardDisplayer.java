// Stand-in for org.netbeans.api.wizard.WizardDisplayer of Tim Boudreau's "wizard" library, which no
// registry serves. Only showWizard, as torlalor.wizard.NewRaceWizard calls it.
package org.netbeans.api.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.text.JTextComponent;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;

/**
 * Shows a wizard in a modal dialog: one page at a time with Back, Next, Finish and Cancel.
 */
public abstract class WizardDisplayer {

    /**
     * Blocks until the dialog closes. Returns what the producer's finish returned, or null when
     * the wizard was cancelled or closed. Both get one map of every named input component on the
     * pages, keyed by component name: text for text components, Boolean for check boxes and other
     * toggle buttons, the selected values (Object[]) for lists, the selected item for combo boxes
     * and the value for spinners. Values are read when Finish or Cancel is pressed.
     */
    public static Object showWizard(Wizard wizard) {
        final WizardPage[] pages = wizard.getPages();
        final WizardPage.WizardResultProducer producer = wizard.getProducer();
        final JDialog dialog = new JDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
                JDialog.DEFAULT_MODALITY_TYPE);
        final CardLayout cards = new CardLayout();
        final JPanel pagePanel = new JPanel(cards);
        for (int i = 0; i < pages.length; i++) {
            pagePanel.add(pages[i], String.valueOf(i));
        }
        final JButton backButton = new JButton("< Back");
        final JButton nextButton = new JButton("Next >");
        final JButton finishButton = new JButton("Finish");
        JButton cancelButton = new JButton("Cancel");
        backButton.setName("backButton");
        nextButton.setName("nextButton");
        finishButton.setName("finishButton");
        cancelButton.setName("cancelButton");
        final int[] current = {0};
        final Object[] result = {null};

        final Runnable showCurrent = new Runnable() {
            public void run() {
                cards.show(pagePanel, String.valueOf(current[0]));
                dialog.setTitle(pages[current[0]].getDescription());
                backButton.setEnabled(current[0] > 0);
                // Next is enabled on every page but the last, with no check of the page's input.
                // This differs from the library, whose pages can report a problem from their own
                // validation, and that problem holds Next back until it is fixed.
                nextButton.setEnabled(current[0] < pages.length - 1);
                // Finish is offered on the last page only.
                finishButton.setEnabled(current[0] == pages.length - 1);
            }
        };
        backButton.addActionListener(e -> {
            current[0]--;
            showCurrent.run();
        });
        nextButton.addActionListener(e -> {
            current[0]++;
            showCurrent.run();
        });
        finishButton.addActionListener(e -> {
            try {
                result[0] = producer.finish(collect(pages));
                dialog.dispose();
            } catch (WizardException ex) {
                // The producer refused to finish: the wizard stays open.
            }
        });
        final Runnable cancel = () -> {
            if (producer.cancel(collect(pages))) {
                dialog.dispose();
            }
        };
        cancelButton.addActionListener(e -> cancel.run());
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancel.run();
            }
        });

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(backButton);
        buttons.add(nextButton);
        buttons.add(finishButton);
        buttons.add(cancelButton);
        dialog.getContentPane().add(pagePanel, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        showCurrent.run();
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getOwner());
        dialog.setVisible(true);
        return result[0];
    }

    private static Map collect(WizardPage[] pages) {
        Map values = new HashMap();
        for (WizardPage page : pages) {
            collect(page, values);
        }
        return values;
    }

    private static void collect(Container container, Map values) {
        for (Component c : container.getComponents()) {
            String name = c.getName();
            if (c instanceof JTextComponent) {
                if (name != null) values.put(name, ((JTextComponent) c).getText());
            } else if (c instanceof AbstractButton) {
                if (name != null && !(c instanceof JButton)) values.put(name, Boolean.valueOf(((AbstractButton) c).isSelected()));
            } else if (c instanceof JList) {
                if (name != null) values.put(name, ((JList) c).getSelectedValuesList().toArray());
            } else if (c instanceof JComboBox) {
                if (name != null) values.put(name, ((JComboBox) c).getSelectedItem());
            } else if (c instanceof JSpinner) {
                if (name != null) values.put(name, ((JSpinner) c).getValue());
            } else if (c instanceof Container) {
                collect((Container) c, values);
            }
        }
    }
}
