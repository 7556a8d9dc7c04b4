// Stand-in for the engine's ThreadedSocketInitiator: one Session and one dispatch thread per [SESSION].
package quickfix;

import imix.ConfigError;
import imix.MessageFactory;
import queueserver.sub.LocalMutipleDayQueueFactory;
import quickfix.mina.initiator.AbstractSocketInitiator;

public class ThreadedSocketInitiator extends AbstractSocketInitiator {
    public ThreadedSocketInitiator(Application application, MessageStoreFactory messageStoreFactory,
            LocalMutipleDayQueueFactory queueFactory, SessionSettings settings, LogFactory logFactory,
            MessageFactory messageFactory) throws ConfigError {
        super(application, messageStoreFactory, queueFactory, settings, logFactory, messageFactory);
    }
}
