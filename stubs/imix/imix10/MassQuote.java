// Stand-in for the message layer's IMIX.1.0 MassQuote, MsgType i.
package imix.imix10;

import imix.Group;

public class MassQuote extends Message {
    public static final String MSGTYPE = "i";

    public MassQuote() {
        getHeader().setString(35, MSGTYPE);
    }

    public static class NoQuoteSets extends Group {
        public NoQuoteSets() {
            super(296);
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

        public static class NoQuoteEntries extends Group {
            public NoQuoteEntries() {
                super(295);
            }

            public static class NoLegs extends Group {
                public NoLegs() {
                    super(555);
                }
            }
        }
    }
}
