/*
 * Vibrates the device once for the given number of milliseconds through the activity's vibrator
 * service.
 */
package ixnozo.org.evaluationsystem.plapp.utils;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

/**
 * 震动
 */
public class VibratorUtil {

    public static void Vibrate(Activity activity, long milliseconds) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }
}
