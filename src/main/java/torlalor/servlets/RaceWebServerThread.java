package torlalor.servlets;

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
     * StartServer blocks until the server stops. Any startup or run failure ends the thread with
     * nothing reported.
     */
    public void run()
    {
        try {
            myRaceWebServer.StartServer(port, _rtvPointer);
        } catch (Exception e) {}
    }
    public void StopServer()
    {
        myRaceWebServer.StopServer();
    }
}
