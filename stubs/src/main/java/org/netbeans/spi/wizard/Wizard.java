// Stand-in for org.netbeans.spi.wizard.Wizard of Tim Boudreau's "wizard" library, which no registry
// serves. Only what torlalor.wizard.NewRaceWizard and the stand-in WizardDisplayer use.
package org.netbeans.spi.wizard;

/**
 * The pages and result producer that WizardPage.createWizard was given, for WizardDisplayer to
 * show.
 */
public final class Wizard {

    private final WizardPage[] pages;
    private final WizardPage.WizardResultProducer producer;

    Wizard(WizardPage[] pages, WizardPage.WizardResultProducer producer) {
        this.pages = pages;
        this.producer = producer;
    }

    /** The stand-in's own accessor: the pages in the order they are shown. */
    public WizardPage[] getPages() {
        return pages;
    }

    /** The stand-in's own accessor: the producer called on Finish and Cancel. */
    public WizardPage.WizardResultProducer getProducer() {
        return producer;
    }
}
