/*
 * Builds and shows the race setup wizard: race details, team settings, shirt sizes and race types,
 * each a Swing panel placed in a WizardPage. The constructor assembles the pages into the wizard
 * field, and show() then hands that wizard to WizardDisplayer. This object is also the wizard's
 * result producer: finish returns the gathered settings map as the result, and cancel lets the
 * wizard close. The shirt sizes page is left out when the current edition hides that column, so
 * the wizard may have three pages or four.
 */
package torlalor.wizard;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Map;

import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;

import torlalor.Edition;
import torlalor.TorlaLorView;

public class NewRaceWizard implements WizardPage.WizardResultProducer{

    /**
     * Set once by the constructor; show() depends on it.
     */
    Wizard wizard;
    
    public NewRaceWizard(){
        //create a bunch of wizard pages
        int width =450;
        int height = 400;
        // Unlike the later pages, the first page gets no 450 by 400 preferred size.
        WizardPage page = new WizardPage("page0-id", "Race Details");
        page.setLayout(new FlowLayout());
        WizardPage0 wizardPage0 = new WizardPage0();
        page.add(wizardPage0);
       
        WizardPage page1 = new WizardPage("page1-id", "Team Settings");
        page1.setPreferredSize(new Dimension(width,height));
        page1.setLayout(new FlowLayout());
        WizardPage1 wizardPage1 = new WizardPage1();
        page1.add(wizardPage1);

  
        WizardPage page2 = new WizardPage("page2-id", "Shirt Sizes");
        // The second argument names the list's hidden text field, so the joined list appears in
        // the settings map under shirtsizes-list.
        WizardGenericList shirtSizeList = new WizardGenericList("Shirt Sizes:", "shirtsizes-list");
        page2.setLayout(new FlowLayout());
        page2.add(shirtSizeList);
        page2.setPreferredSize(new Dimension(width,height));
        
        WizardPage page3 = new WizardPage("page3-id", "Race Types");
        WizardGenericList raceTypeList = new WizardGenericList("Race Types:", "racetypes-list");
        page3.setLayout(new FlowLayout());
        page3.add(raceTypeList);
        page3.setPreferredSize(new Dimension(width,height));
     
        //create the wizard, leaving out the shirt sizes page when the edition hides that column
        wizard = WizardPage.createWizard((!Edition.current().hides(TorlaLorView.ColumnIndex.SHIRT_SIZE)) ?
            (WizardPage[]) new WizardPage[] {page, page1, page2, page3} :
            (WizardPage[])  new WizardPage[] {page, page1, page3},
              this);
    }

    public Object show(){
        // Returns the wizard's result; on finish, that is the map returned by finish().
        return WizardDisplayer.showWizard(wizard);
    }
    
    //Gets called when the cancel button is clicked
    public boolean cancel(Map map) {
        // Returning true lets the wizard close; the printed map shows the settings gathered so
        // far.
        System.out.println("cancel called");
        System.out.println(map);
        return true;
    }



    //Gets called when the finish button is clicked
    public Object finish(Map map) throws WizardException {
        for(Object key : map.keySet()){
            
            
            
        }
        // The settings map becomes the wizard's result unchanged, for example with shirtsizes-list
        // mapped to S~M~L~.
        return map;
    }
    


}
