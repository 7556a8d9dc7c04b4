// Stand-in for the message layer's DefaultMessageFactory: the imix.imix10 class of each MsgType.
package imix;

import imix.imix10.DataDownloadRequest;
import imix.imix10.IOI;
import imix.imix10.MarketDataSnapshotFullRefresh;
import imix.imix10.MassQuote;
import imix.imix10.NewOrderSingle;
import imix.imix10.TradeControlReport;

public class DefaultMessageFactory implements MessageFactory {
    public Message create(String beginString, String msgType) {
        if (NewOrderSingle.MSGTYPE.equals(msgType)) {
            return new NewOrderSingle();
        } else if (IOI.MSGTYPE.equals(msgType)) {
            return new IOI();
        } else if (MarketDataSnapshotFullRefresh.MSGTYPE.equals(msgType)) {
            return new MarketDataSnapshotFullRefresh();
        } else if (MassQuote.MSGTYPE.equals(msgType)) {
            return new MassQuote();
        } else if (DataDownloadRequest.MSGTYPE.equals(msgType)) {
            return new DataDownloadRequest();
        } else if (TradeControlReport.MSGTYPE.equals(msgType)) {
            return new TradeControlReport();
        }
        Message message = new imix.imix10.Message();
        message.getHeader().setString(35, msgType);
        return message;
    }
}
