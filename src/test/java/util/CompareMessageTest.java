package util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CompareMessageTest {
	private static final String SENT = "8=IMIX.1.0\u00019=62\u000135=A\u000134=1\u000149=CLIENT\u0001"
			+ "52=20240101-10:00:00.000\u0001553=user\u000110=101\u0001";

	@Test
	public void sameDespiteChangingFields() {
		String again = "8=IMIX.1.0\u00019=63\u000135=A\u000134=12\u000149=CLIENT\u0001"
				+ "52=20240102-11:30:00.123\u0001553=user\u000110=217\u0001";
		assertTrue(new CompareMessage(SENT, again).isSame());
	}

	@Test
	public void changedOrMissingFieldDiffers() {
		assertFalse(new CompareMessage(SENT, SENT.replace("553=user", "553=other")).isSame());
		assertFalse(new CompareMessage(SENT, SENT.replace("553=user\u0001", "")).isSame());
	}
}
