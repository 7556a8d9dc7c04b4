// Stand-in for the engine's codec: frames a message by its BodyLength; a String or Message goes out as UTF-8.
package quickfix.mina.message;

import java.nio.charset.Charset;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class FIXProtocolCodecFactory implements ProtocolCodecFactory {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final byte SOH = 1;

    public ProtocolEncoder getEncoder() {
        return new ProtocolEncoderAdapter() {
            public void encode(IoSession session, Object message, ProtocolEncoderOutput out) {
                out.write(ByteBuffer.wrap(message.toString().getBytes(UTF8)));
            }
        };
    }

    public ProtocolDecoder getDecoder() {
        return new CumulativeProtocolDecoder() {
            /** 8=...|9=length|body of length bytes|10=nnn| */
            protected boolean doDecode(IoSession session, ByteBuffer in, ProtocolDecoderOutput out)
                    throws ProtocolDecoderException {
                // The buffer is assumed to begin at the message's 8= field. QuickFIX/J's decoder
                // skips bytes that come before a FIX header, but here such leading bytes cause an
                // exception or a wrong frame.
                int start = in.position();
                int lengthStart = indexOf(in, start, SOH) + 1;
                int lengthEnd = lengthStart == 0 ? -1 : indexOf(in, lengthStart, SOH);
                if (lengthEnd < 0) {
                    return false;
                }
                String length = text(in, lengthStart, lengthEnd);
                if (!length.matches("9=\\d{1,9}")) {
                    throw new ProtocolDecoderException("No BodyLength: " + text(in, start, lengthEnd));
                }
                int checkSumStart = lengthEnd + 1 + Integer.parseInt(length.substring(2));
                if (checkSumStart + 3 > in.limit()) {
                    return false;
                }
                if (!text(in, checkSumStart, checkSumStart + 3).equals("10=")) {
                    throw new ProtocolDecoderException("BodyLength does not match: " + text(in, start, checkSumStart));
                }
                int end = indexOf(in, checkSumStart, SOH);
                if (end < 0) {
                    return false;
                }
                out.write(text(in, start, end + 1));
                in.position(end + 1);
                return true;
            }
        };
    }

    private static int indexOf(ByteBuffer in, int from, byte b) {
        for (int i = from; i < in.limit(); i++) {
            if (in.get(i) == b) {
                return i;
            }
        }
        return -1;
    }

    private static String text(ByteBuffer in, int from, int to) {
        byte[] bytes = new byte[to - from];
        for (int i = from; i < to; i++) {
            bytes[i - from] = in.get(i);
        }
        return new String(bytes, UTF8);
    }
}
