/*
 * Static helper that reads the device's ANDROID_ID through the given context's content resolver;
 * it has no public constructor.
 */
package aspn.mobile.android.util;

import android.content.Context;
import android.provider.Settings;

public class AndroidUtil {

    private AndroidUtil(){}

    /** 단말 고유 ID (ANDROID_ID) */
    public static String getDeviceId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
