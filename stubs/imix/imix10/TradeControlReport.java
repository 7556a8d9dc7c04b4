// Stand-in for the message layer's IMIX.1.0 TradeControlReport, MsgType U2.
package imix.imix10;

import imix.Group;

public class TradeControlReport extends Message {
    public static final String MSGTYPE = "U2";

    public TradeControlReport() {
        getHeader().setString(35, MSGTYPE);
    }

    public static class NoPartyIDs extends Group {
        public NoPartyIDs() {
            super(453);
        }

        public static class NoPartySubIDs extends Group {
            public NoPartySubIDs() {
                super(802);
            }
        }
    }
}
