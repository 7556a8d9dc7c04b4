// Stand-in for the message layer's SessionID: BeginString, SenderCompID and TargetCompID.
package imix;

public class SessionID {
    private final String beginString;
    private final String senderCompID;
    private final String targetCompID;

    public SessionID(String beginString, String senderCompID, String targetCompID) {
        this.beginString = beginString;
        this.senderCompID = senderCompID;
        this.targetCompID = targetCompID;
    }

    public String getBeginString() {
        return beginString;
    }

    public String getSenderCompID() {
        return senderCompID;
    }

    public String getTargetCompID() {
        return targetCompID;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SessionID && toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return beginString + ":" + senderCompID + "->" + targetCompID;
    }
}
