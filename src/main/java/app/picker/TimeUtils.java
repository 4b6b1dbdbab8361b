package app.picker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The created_on value of a reply.
 */
final class TimeUtils {

    static String getCurrentTimestamp() {
        // Device's local time; Locale.US keeps Western digits in any user locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
