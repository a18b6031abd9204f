/*
 * Starts a background reception thread on the given port as soon as it is built, then passes
 * stopping and message queries to it.
 */
package network;

public class NetworkStringReceiver {

    private int port;
    private ThreadReception th;

    public NetworkStringReceiver(int p) {
        port = p;

        th = new ThreadReception(p);
        th.start();
    }
    
    public void endReceiving(){
        th.arret();
    }

    public String getMessage(){
        return th.getMessage();
    }

    public String[] getAllMessages(){
        return th.getAllMessages();
    }

}
