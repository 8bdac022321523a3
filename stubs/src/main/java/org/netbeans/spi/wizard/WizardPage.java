// Stand-in for org.netbeans.spi.wizard.WizardPage of Tim Boudreau's "wizard" library, which no
// registry serves. Only the members torlalor.wizard.NewRaceWizard calls.
package org.netbeans.spi.wizard;

import java.util.Map;

/**
 * One step of a wizard: a panel whose named input components give the wizard's values.
 */
public class WizardPage extends javax.swing.JPanel {

    private final String description;

    public WizardPage(String id, String description) {
        setName(id);
        this.description = description;
    }

    /** The stand-in's own accessor: the step text shown as the dialog title. */
    public String getDescription() {
        return description;
    }

    /** A wizard showing the pages in array order; finisher gets the collected values. */
    public static Wizard createWizard(WizardPage[] contents, WizardResultProducer finisher) {
        return new Wizard(contents.clone(), finisher);
    }

    /** Makes the wizard's result from the collected values, or says whether Cancel may close it. */
    public interface WizardResultProducer {

        Object finish(Map wizardData) throws WizardException;

        boolean cancel(Map settings);
    }
}
