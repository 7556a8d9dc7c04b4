package util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Compares two messages in tag=value&lt;SOH&gt; form. BodyLength, MsgSeqNum, SendingTime and
 * CheckSum are left out, since they change from one send to the next.
 */
public class CompareMessage {
	private static final List<String> CHANGING_TAGS = Arrays.asList("9", "34", "52", "10");
	private final String expected;
	private final String actual;

	public CompareMessage(String expected, String actual) {
		this.expected = expected;
		this.actual = actual;
	}

	/**
	 * True when both hold the same fields with the same values.
	 */
	public boolean isSame() {
		return fields(expected).equals(fields(actual));
	}

	private static List<String> fields(String message) {
		List<String> fields = new ArrayList<String>();
		for (String field : message.split("\u0001")) {
			int eq = field.indexOf('=');
			if (eq < 0 || !CHANGING_TAGS.contains(field.substring(0, eq))) {
				fields.add(field);
			}
		}
		Collections.sort(fields);
		return fields;
	}
}
