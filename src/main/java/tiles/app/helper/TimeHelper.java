/*
 * Turns the time between a date and now into a short label, using whole days if there are any,
 * else hours, else minutes.
 */
package tiles.app.helper;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeHelper {

    public static String getTimePas(Date d1){
        Date d2 = Calendar.getInstance().getTime();

        // The absolute value makes future dates count too. For example, 90 minutes gives 0 days
        // and 1 hour, so the label is "1h".
        long diff = Math.abs(d2.getTime() - d1.getTime());
        long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        long diffHours = TimeUnit.HOURS.convert(diff, TimeUnit.MILLISECONDS);
        long diffMinutes = TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS);
        if(diffDays>0){
            return "" + diffDays + "d";
        }else if(diffHours>0){
            return "" + diffHours + "h";
        }
        return "" + diffMinutes + "m";
    }

}
