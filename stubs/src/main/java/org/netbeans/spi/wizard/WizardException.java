// Stand-in for org.netbeans.spi.wizard.WizardException of Tim Boudreau's "wizard" library, which no
// registry serves. Thrown by WizardResultProducer.finish to keep the wizard open.
package org.netbeans.spi.wizard;

public class WizardException extends Exception {
}
