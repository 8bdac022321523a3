/*
 * TorlaLorApp.java
 */

package torlalor;

import java.io.File;
import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class TorlaLorApp extends SingleFrameApplication {

    /**
     * Starts out empty so the length check in startup has an array to test even before initialize
     * stores the real arguments.
     */
    private String[] args = new String[0];

    @Override
    protected void initialize(String[] args) {
        this.args = args;
    }

    /**
     * At startup create and show the main frame of the application.
     */
    @Override
    protected void startup() {
        TorlaLorView view = new TorlaLorView(this);
        show(view);
        // Registers the view's OpenRaceFileFromAnotherCopy as the SingleInstance receiver only
        // after the view has been shown.
        SingleInstance.setReceiver(view::OpenRaceFileFromAnotherCopy);
        // Only the first argument is used, and it is trimmed first; a missing or blank argument
        // opens nothing.
        if (args.length > 0 && !args[0].trim().isEmpty()) {
            view.OpenRaceFile(new File(args[0].trim()));
        }
    }

    @Override
    protected void shutdown() {
        SingleInstance.release();
        super.shutdown();
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of TorlaLorApp
     */
    public static TorlaLorApp getApplication() {
        return Application.getInstance(TorlaLorApp.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        // When SingleInstance.claim returns false, main returns before launch, so no application
        // instance or window is created.
        if (!SingleInstance.claim(args)) {
            return;
        }
        launch(TorlaLorApp.class, args);
    }
}
