package torlalor.servlets;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import torlalor.TorlaLorView;

public class RaceWebServerThread extends Thread
{
    TorlaLorView _rtvPointer;
    RaceWebServer myRaceWebServer;
    int port;
    public RaceWebServerThread(int p, TorlaLorView rtv)
    {
        port=p;
        _rtvPointer = rtv;
        myRaceWebServer = new RaceWebServer(rtv);
    }
    /**
     * StartServer blocks until the server stops. A startup or run failure ends the thread and is
     * shown to the user, for example when the port is already in use.
     */
    public void run()
    {
        try {
            myRaceWebServer.StartServer(port, _rtvPointer);
        } catch (final Exception e) {
            e.printStackTrace();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    JOptionPane.showMessageDialog(_rtvPointer.getFrame(), "The web server could not start on port "
                            + port + ": " + e.getMessage(), "Web Server", JOptionPane.ERROR_MESSAGE);
                }
            });
        }
    }
    public void StopServer()
    {
        myRaceWebServer.StopServer();
    }
}
