/*
 * Starts a receiver on the port given first, then retries a sender until the receiver's thread
 * accepts it. Each later argument is sent as one line, and the code polls until all of them have
 * arrived. It prints them once as a batch and once one by one, then closes both ends.
 */
import java.io.IOException;
import network.NetworkStringReceiver;
import network.NetworkStringSender;

/**
 * Sends each argument after the port as one line to a receiver on that port, then reads them back.
 * After the build: java -cp target/classes example/Example.java 5000 bonjour salut
 */
public class Example {

    public static void main(String[] args) throws InterruptedException {
        // With no arguments args[0] throws, and a non-numeric port makes parseInt throw
        // NumberFormatException.
        int port = Integer.parseInt(args[0]);
        NetworkStringReceiver receiver = new NetworkStringReceiver(port);

        NetworkStringSender sender = null;
        while (sender == null) { // the receiver binds its port on its own thread
            try {
                sender = new NetworkStringSender("localhost", port);
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        for (int i = 1; i < args.length; i++) {
            sender.sendMessage(args[i]);
        }
        // For "5000 bonjour salut" this waits until 2 messages are stored.
        while (receiver.getAllMessages().length < args.length - 1) {
            Thread.sleep(10);
        }

        System.out.println("getAllMessages() : " + String.join(", ", receiver.getAllMessages()));
        for (String s = receiver.getMessage(); !s.equals("RIEN"); s = receiver.getMessage()) {
            System.out.println("getMessage() : " + s);
        }

        sender.endSending();
        receiver.endReceiving();
    }
}
