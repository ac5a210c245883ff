/*
 * Formats the current time as a 14-character yyyyMMddHHmmss string, building a new formatter on
 * every call.
 */
package aspn.mobile.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    private DateUtil(){}

    /** 현재 시각 (yyyyMMddHHmmss) */
    public static String getNowStr() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(new Date());
    }
}
