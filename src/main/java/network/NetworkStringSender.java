/*
 * Opens a socket to a host and port, wraps its output in a buffered writer, and writes each
 * message as one line. endSending closes that writer and with it the connection, so it must be the
 * last call.
 */
package network;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Connects to a NetworkStringReceiver and sends it lines of text.
 */
public class NetworkStringSender {

    private BufferedWriter bw;

    public NetworkStringSender(String host, int port) throws IOException {
        Socket sock = new Socket(host, port);
        bw = new BufferedWriter(new OutputStreamWriter(sock.getOutputStream()));
        System.out.println("Connecté à " + host + " sur le port " + port);
    }

    public void sendMessage(String s) {
        try {
            // Each line ends with the platform line separator and is flushed at once, so the
            // receiver gets it without waiting. An IOException is logged at SEVERE and not
            // rethrown.
            bw.write(s);
            bw.newLine();
            bw.flush();
        } catch (IOException ex) {
            Logger.getLogger(NetworkStringSender.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Closing the stream closes the socket: the receiver reads the end of the stream and stops.
    public void endSending() {
        try {
            bw.close();
        } catch (IOException ex) {
            Logger.getLogger(NetworkStringSender.class.getName()).log(Level.SEVERE, null, ex);
        }
        System.out.println("Envoi terminé !");
    }
}
