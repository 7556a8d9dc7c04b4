// Stand-in for the message layer's Message: header, body and trailer, written and parsed as tag=value<SOH> text.
package imix;

import java.nio.charset.Charset;

public class Message extends FieldMap {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static class Header extends FieldMap {
    }

    public static class Trailer extends FieldMap {
    }

    private final Header header = new Header();
    private final Trailer trailer = new Trailer();

    public Message() {
    }

    public Message(String text, DataDictionary dataDictionary) {
        fromString(text, dataDictionary);
    }

    public Header getHeader() {
        return header;
    }

    public Trailer getTrailer() {
        return trailer;
    }

    /**
     * Flat parse: header and trailer tags as the dictionary names them, every other field in the
     * body in order. A piece without a numeric tag belongs to the previous field's value.
     */
    public void fromString(String text, DataDictionary dataDictionary) {
        header.clear();
        clear();
        trailer.clear();
        StringField last = null;
        for (String piece : text.split(String.valueOf(SOH))) {
            int eq = piece.indexOf('=');
            if (eq < 1 || !piece.substring(0, eq).matches("\\d{1,9}")) {
                if (last != null) {
                    last.setValue(last.getValue() + SOH + piece);
                }
                continue;
            }
            int tag = Integer.parseInt(piece.substring(0, eq));
            last = new StringField(tag, piece.substring(eq + 1));
            if (dataDictionary.isHeaderField(tag)) {
                header.addField(last);
            } else if (dataDictionary.isTrailerField(tag)) {
                trailer.addField(last);
            } else {
                addField(last);
            }
        }
    }

    /** The wire form: BodyLength and CheckSum count UTF-8 bytes. */
    @Override
    public String toString() {
        StringBuilder rest = new StringBuilder();
        rest.append("35=").append(headerValue(35)).append(SOH);
        header.write(rest, 8, 9, 35);
        write(rest);
        trailer.write(rest, 10);
        String text = "8=" + headerValue(8) + SOH + "9=" + rest.toString().getBytes(UTF8).length + SOH + rest;
        int sum = 0;
        for (byte b : text.getBytes(UTF8)) {
            sum += b & 0xFF;
        }
        return text + "10=" + String.format("%03d", sum % 256) + SOH;
    }

    private String headerValue(int field) {
        try {
            return header.getString(field);
        } catch (FieldNotFound e) {
            return "";
        }
    }
}
