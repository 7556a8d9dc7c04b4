package queueserver.sub;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * The <code>Comparator</code> implementation for ordering the queue's date and time string
 * postfix like "2008-01-01", "2008-02-01", "2008-08-08", "2009-01-01", so the result should
 * be:"2009-01-01", "2008-08-08", "2008-02-01", "2008-01-01";
 * 
 *
 */
public class DateComparator implements Comparator<String> {

	@Override
	public int compare(String o1, String o2) {

		// Created per call because SimpleDateFormat is not thread-safe.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date1;
		Date date2;
		try {
			// Uses only the first ten characters; a shorter string throws
			// StringIndexOutOfBoundsException.
			date1 = dateFormat.parse(o1.substring(0, FileSelector.DATE_STR_LENGTH));
			date2 = dateFormat.parse(o2.substring(0, FileSelector.DATE_STR_LENGTH));
		} catch (ParseException e) {
			throw new IllegalArgumentException("Wrong foramt:\to1=" + o1 + "\to2=" + o2);
		}

		// Inverted so the newest date sorts first.
		if (date1.before(date2)) {
			return 1; // reverse the display order here.
		} else if (date1.after(date2)) {
			return -1;
		} else {
			return 0;
		}
	}

}
