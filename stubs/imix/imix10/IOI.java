// Stand-in for the message layer's IMIX.1.0 IOI, MsgType 6.
package imix.imix10;

import imix.Group;

public class IOI extends Message {
    public static final String MSGTYPE = "6";

    public IOI() {
        getHeader().setString(35, MSGTYPE);
    }

    public static class NoGroupsIDs extends Group {
        public NoGroupsIDs() {
            super(10017);
        }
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

    public static class NoStipulations extends Group {
        public NoStipulations() {
            super(232);
        }
    }

    public static class NoLegs extends Group {
        public NoLegs() {
            super(555);
        }
    }
}
