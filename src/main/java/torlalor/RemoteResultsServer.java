/*
 * Runs a TCP line server through which remote clients record times and assign bib numbers in a
 * TorlaLorView's race. run accepts connections in a loop, wraps each socket in a Client on its own
 * thread and adds it to a shared list used for broadcasts. Each Client alternates between sending
 * a heartbeat with the clock time and counts and reading one request line with a short timeout.
 * TIME requests and bib assignments run on the Swing event thread through invokeAndWait, and their
 * results go to every client; errors go only to the requester.
 */
package torlalor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class RemoteResultsServer implements Runnable {

    // Interval in milliseconds between heartbeat messages sent to each client
    private static final int HEARTBEAT_MS = 100;
    // Copied on write: a client that disconnects while another broadcasts must not break the broadcast.
    private final List<Client> connectedClients = new CopyOnWriteArrayList<>();
    private ServerSocket resultsSocket;
    /**
     * Set once in the constructor; run loops only while it is true, and nothing here clears it
     * afterwards.
     */
    private boolean isValid;
    private TorlaLorView _rtvPointer;
    /**
     * Changed only by the accept loop, so IDs run 1, 2, 3 in connection order; a connection whose
     * Client fails to build still uses up its number.
     */
    private int curID;

    public RemoteResultsServer(final int listenPort, TorlaLorView calling) {
        _rtvPointer = calling;
        try {
            resultsSocket = new ServerSocket(listenPort);
            isValid = true;
        } catch (final Exception e) {
            System.err.println(e.getMessage());
            isValid = false;
            // The user is told, because the server then never runs.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    JOptionPane.showMessageDialog(_rtvPointer.getFrame(), "The results server could not listen on port "
                            + listenPort + ": " + e.getMessage(), "Results Server", JOptionPane.ERROR_MESSAGE);
                }
            });
        }
    }

    /**
     * Iterates over a snapshot of the list, so a client joining or leaving during the loop cannot
     * cause a ConcurrentModificationException.
     */
    private void writeToAll(String message) {
        for (Client c : connectedClients) {
            c.write(message);
        }
    }

    @Override
    public void run() {
        // Blocks in accept between connections; an exception from accept or from building a Client
        // is printed, and the loop waits for the next connection.
        while (isValid) {
            try {
                Socket s = resultsSocket.accept();
                curID++;  // Client ID
                Client c;
                // The client is listed before its thread starts, so it receives broadcasts from
                // the start.
                connectedClients.add(c = new Client(curID, s));
                new Thread(c).start();

                System.out.printf("Client %d connected.%n", curID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class Client implements Runnable {

        private final BufferedReader inFromClient;
        private final PrintWriter outToClient;
        private final Socket sock;
        private final int id;

        private Client(int idx, Socket sock) throws IOException {
            // The writer auto-flushes on println, so each write goes out at once as a whole line.
            inFromClient = new BufferedReader(new InputStreamReader((sock.getInputStream())));
            outToClient = new PrintWriter(sock.getOutputStream(), true);
            this.sock = sock;
            // readLine gives up after a heartbeat interval, so heartbeats go out while the client is quiet.
            sock.setSoTimeout(HEARTBEAT_MS);

            this.id = idx;
        }

        void write(String message) {
            outToClient.println(message);
        }

        /**
         * Removes this client from the list first so later broadcasts skip it, then closes the
         * socket and streams; run calls this when its loop ends.
         */
        void disconnect() {
            try {
                // remove from list
                connectedClients.remove(this);

                // interrupt connection
                sock.close();
                outToClient.flush();
                outToClient.close();
                inFromClient.close();

                System.out.printf("Client %d disconnected.%n", id);
            } catch (IOException e) {
                System.err.printf("Error closing connection to socket. (%s: %s)%n", e.getClass().getSimpleName(), e.getMessage());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        void flush() {
            outToClient.flush();
        }

        @Override
        public void run() {
            long nextHeartbeat = System.currentTimeMillis() + HEARTBEAT_MS;
            try {
                // checkError flushes and reports whether any write has failed, so a client that
                // can no longer be written to ends the loop.
                while (sock.isConnected() && !outToClient.checkError()) {

                    // send heartbeat periodically
                    if (System.currentTimeMillis() > nextHeartbeat) {
                        // Format !HBS#time#needed#finishers with the time cut to eight characters:
                        // for a clock string 00:12:34.567, 3 bibs needed and 10 finishers, this
                        // sends !HBS#00:12:34#3#10. A shorter clock string throws and ends the
                        // client.
                        write("!HBS#"
                                + _rtvPointer.raceClock.GetCurrentClockTime().
                                substring(0, 8) + "#"
                                + _rtvPointer.raceClock.GetBibsNeededCount() + "#"
                                + _rtvPointer.raceClock.GetFinisherCount());

                        nextHeartbeat = System.currentTimeMillis() + HEARTBEAT_MS;
                    }

                    String line;
                    // listen for actual work to be done
                    try {
                        // Waits at most HEARTBEAT_MS; a timeout goes back to the heartbeat check,
                        // so heartbeats keep going out while the client is quiet.
                        line = inFromClient.readLine();
                    } catch (SocketTimeoutException e) {
                        continue;
                    }
                    if (null != line) {
                        // Lines without BIB: are checked only for TIME, and anything else is
                        // ignored; a line containing both is handled as a bib.
                        if (!line.contains("BIB:")) {
                            if (line.contains("TIME")) {
                                SwingUtilities.invokeAndWait(new Runnable() {
                                    public void run() {
                                        _rtvPointer.raceClock.takeTime();
                                    }
                                });
                                RemoteResultsServer.this.writeToAll("TIME ADDED");
                                flush();
                            }
                            continue;
                        }

                        // BIB:42 splits into two parts and is filed. BIB:42:7 gives three parts,
                        // and BIB: alone gives one because split drops trailing empty strings, so
                        // both get Unknown Request.
                        final String[] splitBib = line.split(":");
                        // The timing table is a Swing model, so the bib is filed on the event thread.
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                if (splitBib.length == 2) {
                                    // bib number sent

                                    // find open timeslot
                                    int finisherPos = -1;
                                    // The first row with an empty bib cell in column 2 is the open
                                    // slot: with rows 0 and 1 filled and row 2 empty, the bib goes
                                    // into row 2.
                                    for (int i = 0; i < _rtvPointer.GetTimeTable().getRowCount(); i++) {
                                        if (_rtvPointer.GetTimeTable().getValueAt(i, 2).toString().isEmpty()) {
                                            finisherPos = i;
                                            break;
                                        }
                                    }
                                    // see if a valid time slot was found, then display and store
                                    if (finisherPos > -1) {
                                        _rtvPointer.GetTimeTable().setValueAt(splitBib[1], finisherPos, 2);
                                        _rtvPointer.PushRunnerScoreFromWeb(finisherPos);
                                        // send all fields of this row of the timetable to the remote clients
                                        String packet = "PASS:" + _rtvPointer.GetTimeTable().getValueAt(finisherPos, 0);
                                        packet += "!=!" + _rtvPointer.GetTimeTable().getValueAt(finisherPos, 1);
                                        packet += "!=!" + _rtvPointer.GetTimeTable().getValueAt(finisherPos, 2);
                                        packet += "!=!" + _rtvPointer.GetTimeTable().getValueAt(finisherPos, 3);
                                        packet += "!=!" + _rtvPointer.GetTimeTable().getValueAt(finisherPos, 4);
                                        packet += "!=!" + _rtvPointer.GetTimeTable().getValueAt(finisherPos, 5);
                                        packet += "!=!" + _rtvPointer.GetTimeTable().getValueAt(finisherPos, 6);
                                        packet += "!=!" + _rtvPointer.GetTimeTable().getValueAt(finisherPos, 7);
                                        RemoteResultsServer.this.writeToAll(packet);
                                    } else {
                                        write("ERROR:No Available timeslots for time entry!");
                                    }
                                } else {
                                    // not sure what was sent
                                    write("ERROR:Unknown Request!");
                                }
                            }
                        });
                        flush();
                    } else {
                        // A null line means the client closed its connection.
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after a null read, a failed write or any Exception, so the client leaves the
            // broadcast list when its loop ends.
            disconnect();
        }
    }
}
