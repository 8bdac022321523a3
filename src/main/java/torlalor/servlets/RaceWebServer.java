/*
 * Runs an embedded Jetty server with two contexts: the root context redirects to the results page,
 * and /servlets holds every page handler, each built around the same view. StartServer blocks in
 * join() until the server stops, so it must run on its own thread. StopServer is called from
 * another thread to end it.
 */
package torlalor.servlets;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.jetty.Server;
import org.mortbay.jetty.handler.ContextHandlerCollection;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.ServletHolder;

import torlalor.TorlaLorView;

public class RaceWebServer
{
    /**
     * Set only by StartServer, so it is null until then.
     */
    Server server;
    TorlaLorView _rtvPointer;
    RaceWebServer(TorlaLorView rtv)
    {
        _rtvPointer = rtv;
    }
    /**
     * The view passed in here replaces the one stored by the constructor and is the one every
     * handler receives.
     */
    public void StartServer(int port, TorlaLorView rtv) throws Exception
    {
        _rtvPointer = rtv;
        server = new Server(port);
        ContextHandlerCollection handlers = new ContextHandlerCollection();
        server.setHandler(handlers);
        // The bare root answers with a redirect to the results page; everything
        // under /servlets is served by the handlers registered below.
        Context to_home = new Context(handlers,"/", 0);
        // Jetty sends each request to the context with the longest matching path, so this root
        // catch-all sees only requests outside /servlets.
        to_home.addServlet(new ServletHolder(new ToHome()), "/*");
        Context servlets = new Context(handlers,"/servlets", 0);
        servlets.addServlet(new ServletHolder(new RaceWebServerHandler(rtv)), "/*");
        servlets.addServlet(new ServletHolder(new AssetServlet()), "/assets/*");
        servlets.addServlet(new ServletHolder(new LoginWebServerHandler(rtv)), "/login");
        // The same class serves logout; the true flag selects that role.
        servlets.addServlet(new ServletHolder(new LoginWebServerHandler(rtv, true)), "/logout");
        servlets.addServlet(new ServletHolder(new TeamWebServerHandler(rtv)), "/teamscores");
        servlets.addServlet(new ServletHolder(new RaceRunnerWebServerHandler(rtv)), "/runner");
        servlets.addServlet(new ServletHolder(new SlideshowHandler(rtv)), "/slideshow");
        // A second slideshow instance; the true flag sets its mode for /showresults paths.
        servlets.addServlet(new ServletHolder(new SlideshowHandler(rtv, true)), "/showresults/*");
        servlets.addServlet(new ServletHolder(new RaceAdminWebServerHandler(rtv)), "/admin");
        servlets.addServlet(new ServletHolder(new RaceAdminRegisterWebServerHandler(rtv)), "/register/*");
        servlets.addServlet(new ServletHolder(new RegistrationWebServerHandler(rtv)), "/newregistration");
        servlets.addServlet(new ServletHolder(new ResultsEntryWebServerHandler(rtv)), "/resultsentry");
        servlets.addServlet(new ServletHolder(new SearchWebServerHandler(rtv)), "/search");

        // join() keeps the calling thread here until the server stops.
        server.start();
        server.join();
    }

    /**
     * Bounces anyone who reaches the bare root to the results page.
     */
    static final class ToHome extends HttpServlet
    {
        /**
         * GET and POST both redirect, so a form posted to the root is also sent to the results
         * page.
         */
        @Override
        protected void doGet(HttpServletRequest req, HttpServletResponse resp)
                throws IOException
        {
            WebUi.redirect(resp, "/servlets/");
        }

        @Override
        protected void doPost(HttpServletRequest req, HttpServletResponse resp)
                throws IOException
        {
            WebUi.redirect(resp, "/servlets/");
        }
    }
    public void StopServer()
    {
        try {
            // Any failure while stopping is ignored.
            server.stop();
        } catch (Exception e) {}
    }
}
