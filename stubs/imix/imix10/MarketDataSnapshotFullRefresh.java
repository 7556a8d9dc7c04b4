// Stand-in for the message layer's IMIX.1.0 MarketDataSnapshotFullRefresh, MsgType W.
package imix.imix10;

import imix.Group;

public class MarketDataSnapshotFullRefresh extends Message {
    public static final String MSGTYPE = "W";

    public MarketDataSnapshotFullRefresh() {
        getHeader().setString(35, MSGTYPE);
    }

    public static class NoMDTypes extends Group {
        public NoMDTypes() {
            super(10018);
        }

        public static class NoBenchmarks extends Group {
            public NoBenchmarks() {
                super(10016);
            }
        }

        public static class NoRelatedSym extends Group {
            public NoRelatedSym() {
                super(146);
            }

            public static class NoMDEntries extends Group {
                public NoMDEntries() {
                    super(268);
                }
            }
        }
    }
}
