package network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.ServerSocket;
import org.junit.Test;

public class NetworkTest {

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

    @Test(timeout = 10000)
    public void linesArriveInOrderAndReceiverStopsWhenSenderEnds() throws Exception {
        int port = freePort();
        NetworkStringReceiver r = new NetworkStringReceiver(port);
        NetworkStringSender s = connect(port);
        s.sendMessage("un");
        s.sendMessage("deux");
        s.endSending();
        while (true) { // the receiver frees its port once it has read the end of the stream
            try {
                new ServerSocket(port).close();
                break;
            } catch (IOException e) {
                Thread.sleep(10);
            }
        }
        assertArrayEquals(new String[]{"un", "deux"}, r.getAllMessages());
        assertEquals("un", r.getMessage());
        assertEquals("deux", r.getMessage());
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
        new ServerSocket(port).close();
        s.endSending();
    }
}
