// Stand-in for the engine's MessageStore: keeps the next outgoing MsgSeqNum of a session.
package quickfix;

import java.io.IOException;

public interface MessageStore {
    int getNextSenderMsgSeqNum();

    void setNextSenderMsgSeqNum(int next) throws IOException;
}
