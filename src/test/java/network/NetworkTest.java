/*
 * Tests a receiver and a sender over real localhost sockets. Each test takes a port the system
 * reports free, starts a receiver there and connects by retrying. It then checks that the receiver
 * has stopped by binding the port again. The loops wait without limit, so each test's timeout is
 * what turns a hang into a failure.
 */
package network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

public class NetworkTest {

    // arret() stops the receiving thread wherever it is, even while it logs an exception for the
    // first time and sets up the classes that takes; left half set up, they fail in later tests.
    @BeforeClass
    public static void setUpLogging() {
        Logger.getLogger(NetworkTest.class.getName()).log(Level.INFO, "Tests réseau", new IOException());
    }

    /**
     * Port 0 lets the system pick an unused port, and try-with-resources closes the socket so the
     * receiver can bind the number returned.
     */
    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    // The receiver binds its port on its own thread: try until the connection is accepted.
    private static NetworkStringSender connect(int port) throws InterruptedException {
        while (true) {
            try {
                return new NetworkStringSender("localhost", port);
            } catch (IOException e) {
                Thread.sleep(10);
            }
        }
    }

    // The receiver frees its port once it has stopped.
    private static void awaitFreePort(int port) throws InterruptedException {
        while (true) {
            try {
                // Binding succeeds only once no socket holds the port, and the new socket is
                // closed at once so the port stays free.
                new ServerSocket(port).close();
                return;
            } catch (IOException e) {
                Thread.sleep(10);
            }
        }
    }

    @Test(timeout = 10000)
    public void linesArriveInOrderAndReceiverStopsWhenSenderEnds() throws Exception {
        int port = freePort();
        NetworkStringReceiver r = new NetworkStringReceiver(port);
        NetworkStringSender s = connect(port);
        s.sendMessage("un");
        s.sendMessage("deux");
        s.endSending();
        // Waiting here means the receiver has read the end of the stream and stopped, so both
        // lines are stored before the checks.
        awaitFreePort(port);
        assertArrayEquals(new String[]{"un", "deux"}, r.getAllMessages());
        assertEquals("un", r.getMessage());
        assertEquals("deux", r.getMessage());
        // Once both lines are taken, getMessage is expected to return "RIEN".
        assertEquals("RIEN", r.getMessage());
    }

    @Test(timeout = 10000)
    public void endReceivingReturnsWhileClientIsConnected() throws Exception {
        int port = freePort();
        NetworkStringReceiver r = new NetworkStringReceiver(port);
        NetworkStringSender s = connect(port);
        s.sendMessage("un");
        while (r.getAllMessages().length == 0) { // the client is accepted and then sends nothing more
            Thread.sleep(10);
        }
        r.endReceiving();
        // Bound without retrying, so the test fails with an exception unless endReceiving has
        // released the port by the time it returns.
        new ServerSocket(port).close();
        s.endSending();
    }

    @Test(timeout = 10000)
    public void endReceivingBeforeAnyClientFreesThePort() throws Exception {
        int port = freePort();
        NetworkStringReceiver r = new NetworkStringReceiver(port);
        Thread.sleep(100); // lets the receiver reach accept()
        r.endReceiving();
        // The port must come free although no client ever connected.
        awaitFreePort(port);
    }

    @Test(timeout = 10000)
    public void receiverStopsWhenTheConnectionIsReset() throws Exception {
        int port = freePort();
        new NetworkStringReceiver(port);
        Socket c = null;
        while (c == null) { // as connect(), with a plain socket that can be reset
            try {
                c = new Socket("localhost", port);
            } catch (IOException e) {
                Thread.sleep(10);
            }
        }
        c.setSoLinger(true, 0); // close() then resets the connection
        c.close();
        // The receiver is expected to stop on the reset connection and release its port, or the
        // timeout fails the test.
        awaitFreePort(port);
    }
}
