// Stand-in for the message layer's SystemTime: the current time and local calendars.
package imix;

import java.util.Calendar;
import java.util.Date;

public class SystemTime {
    public static Date getDate() {
        return new Date();
    }

    public static Calendar getLocalCalendar() {
        return Calendar.getInstance();
    }

    public static Calendar getLocalCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
