// Stand-in for the message layer's IMIX.1.0 message base: BeginString IMIX.1.0 in the header.
package imix.imix10;

public class Message extends imix.Message {
    public Message() {
        getHeader().setString(8, "IMIX.1.0");
    }
}
