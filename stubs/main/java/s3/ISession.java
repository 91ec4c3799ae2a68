// Stand-in for the game client's ISession: the connection to the game's server.
package s3;

public interface ISession {
    boolean isConnected();

    void sendMessage(Message m);

    void close();
}
