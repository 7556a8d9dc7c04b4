// Stand-in for the message layer's IMIX.1.0 NewOrderSingle, MsgType D.
package imix.imix10;

public class NewOrderSingle extends Message {
    public static final String MSGTYPE = "D";

    public NewOrderSingle() {
        getHeader().setString(35, MSGTYPE);
    }
}
