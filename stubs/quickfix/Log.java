// Stand-in for the engine's Log: incoming, outgoing and event lines of one session.
package quickfix;

public interface Log {
    void onIncoming(String message);

    void onOutgoing(String message);

    void onEvent(String text);
}
