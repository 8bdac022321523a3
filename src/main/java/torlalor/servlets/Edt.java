/*
 * Funnels callers through call, which runs the work directly when already on the Event Dispatch
 * Thread and otherwise blocks in invokeAndWait, passing the result or exception back through
 * shared references. run wraps a Runnable as a Callable that returns null.
 */
package torlalor.servlets;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.ServletException;
import javax.swing.SwingUtilities;

/**
 * Runs work on the Swing Event Dispatch Thread so web reads and writes never race the Swing UI on
 * the shared table models.
 */
final class Edt
{
    private Edt()
    {
    }

    static <T> T call(final Callable<T> work) throws ServletException
    {
        // Calling invokeAndWait from the dispatch thread itself is not allowed, so work already
        // there runs inline.
        if (SwingUtilities.isEventDispatchThread())
        {
            try
            {
                return work.call();
            }
            catch (Exception e)
            {
                throw new ServletException(e);
            }
        }
        // The anonymous Runnable can only write to final holders; invokeAndWait returns after run
        // finishes, so reading them afterwards sees the stored values.
        final AtomicReference<T> result = new AtomicReference<T>();
        final AtomicReference<Exception> error = new AtomicReference<Exception>();
        try
        {
            SwingUtilities.invokeAndWait(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        result.set(work.call());
                    }
                    catch (Exception e)
                    {
                        error.set(e);
                    }
                }
            });
        }
        catch (Exception e)
        {
            // Covers interruption while waiting and anything invokeAndWait reports from the task
            // itself.
            throw new ServletException(e);
        }
        if (error.get() != null)
            throw new ServletException(error.get());
        return result.get();
    }

    static void run(final Runnable work) throws ServletException
    {
        call(new Callable<Void>()
        {
            @Override
            public Void call()
            {
                work.run();
                return null;
            }
        });
    }
}
