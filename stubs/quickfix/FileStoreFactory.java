// Stand-in for the engine's FileStoreFactory: the next outgoing MsgSeqNum in a small file under FileStorePath.
package quickfix;

import imix.ConfigError;
import imix.SessionID;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Only the next outgoing MsgSeqNum is kept, as one number in one file per session. QuickFIX/J's
 * FileStore also keeps the next incoming MsgSeqNum and the sent messages that a resend needs.
 */
public class FileStoreFactory implements MessageStoreFactory {
    private final SessionSettings settings;

    public FileStoreFactory(SessionSettings settings) {
        this.settings = settings;
    }

    public MessageStore create(SessionID sessionID) throws ConfigError {
        String path = settings.getSessionProperties(sessionID).getProperty("FileStorePath");
        String name = sessionID.toString().replace(':', '_').replace('<', '_').replace('>', '_');
        File file = new File(path, name + ".seqnum");
        try {
            int next = file.exists() ? Integer.parseInt(new String(Files.readAllBytes(file.toPath()),
                    StandardCharsets.US_ASCII).trim()) : 1;
            return new FileStore(file, next);
        } catch (IOException | NumberFormatException e) {
            throw new ConfigError("Can not read " + file + ": " + e.getMessage());
        }
    }

    private static class FileStore implements MessageStore {
        private final File file;
        private volatile int next;

        FileStore(File file, int next) {
            this.file = file;
            this.next = next;
        }

        public int getNextSenderMsgSeqNum() {
            return next;
        }

        public synchronized void setNextSenderMsgSeqNum(int next) throws IOException {
            this.next = next;
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), String.valueOf(next).getBytes(StandardCharsets.US_ASCII));
        }
    }
}
