/*
 * Listens on a TCP port, accepts a single client and queues each text line it sends so other
 * threads can read them. run() binds the server socket, waits in accept(), then reads lines until
 * end of stream or a read error, passing each one to putMessage(). arret() closes the sockets and
 * stops this thread, whether run() or another thread calls it. The reader thread and the callers
 * share the message list, so the three methods that touch it are synchronized on this object.
 */
package network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

class ThreadReception extends Thread {

    private int port;
    private Socket cliSock = null;
    private ServerSocket serSocket;
    private BufferedReader br = null;
    /**
     * Received lines in arrival order. Only the constructor and the synchronized methods touch it.
     */
    private LinkedList listeMsgs;

    public ThreadReception(int p) {
        port = p;
        listeMsgs = new LinkedList();
    }

    @Override
    public void run() {

        String s;

        try { // try create connexion
            serSocket = new ServerSocket(port);
        } catch (IOException e) {
            System.err.println("Erreur de port d'écoute ! ? [" + e + "]");
            // A bind failure ends the whole JVM, not just this thread.
            System.exit(1);
        }

        System.out.println("Serveur en attente sur le port " + port);


        try { // wait for a client
            // Blocks until the first client connects. accept() is never called again, so only that
            // one client is served.
            cliSock = serSocket.accept();
        } catch (SocketException e) {
            System.err.println("Accept interrompu ! ? [" + e + "]");
            return; // arret() closed the port before any client came: there is no stream to read
        } catch (IOException e) {
            System.err.println("Erreur d'accept ! ? [" + e + "]");
            System.exit(1);
        }

        try {
            br = new BufferedReader(new InputStreamReader(cliSock.getInputStream()));
            System.out.println("Flux créé");

            if (cliSock == null || br == null) {
                System.exit(1);
            }
        } catch (IOException e) {
            System.err.println("Erreur ! Pas de connexion ? [" + e + "]");
        }

        s = null;
        while (true) {

            try {
                System.out.println("attente d'une ligne ...");
                // Returns the line without its terminator, or null once the client has closed its
                // side.
                s = br.readLine();
                System.out.println("ligne reçue = " + s);


                if (s == null) {
                    // arret() ends in stop(), which does not return normally here, so the null is
                    // never stored.
                    arret();
                }

                // ajout du message
                boolean b = putMessage(s);
                if (b) {
                    System.out.println("ligne enregistrée = " + s);
                } else {
                    System.out.println("Echec enregistrement de : " + s);
                }


            } catch (IOException ex) {
                Logger.getLogger(NetworkStringSender.class.getName()).log(Level.SEVERE, null, ex);
                // A reset or closed connection fails every later read too: stop as at the end of stream.
                arret();
            }
        }

    }

    /**
     * The owner can call this through endReceiving() while run() is blocked. stop() always targets
     * this reception thread, whichever thread calls arret().
     */
    public void arret() {
        try {
            // The socket first: it ends a blocked readLine(), which holds the lock br.close() waits for.
            // Before any client, or before the port is bound, there is nothing to close yet.
            if (cliSock != null) {
                cliSock.close();
                br.close();
            }
            if (serSocket != null) {
                serSocket.close();
            }
        } catch (IOException ex) {
            Logger.getLogger(ThreadReception.class.getName()).log(Level.SEVERE, null, ex);
        }
        System.out.println("Serveur arrêté !");
        stop();
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public Socket getCliSock() {
        return cliSock;
    }

    public void setCliSock(Socket cliSock) {
        this.cliSock = cliSock;
    }

    public ServerSocket getSerSocket() {
        return serSocket;
    }

    public void setSerSocket(ServerSocket serSocket) {
        this.serSocket = serSocket;
    }

    public BufferedReader getBr() {
        return br;
    }

    public void setBr(BufferedReader br) {
        this.br = br;
    }

    /**
     * Appends at the tail, so getMessage() returns lines first in, first out.
     */
    public synchronized boolean putMessage(String s) {
        return listeMsgs.add(s);
    }

    /**
     * Removes and returns the oldest line. On an empty queue it returns the fixed text RIEN
     * instead of null.
     */
    public synchronized String getMessage() {
        if (!listeMsgs.isEmpty()) {
            String s = (String) listeMsgs.getFirst();
            listeMsgs.removeFirst();
            return s;
        }
        return "RIEN";
    }

    synchronized public String[] getAllMessages() {

        // Copies the queued lines, oldest first, without removing them. The array is empty if
        // nothing has arrived.
        return (String[]) listeMsgs.toArray(new String[0]);

    }
}
