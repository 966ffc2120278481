/*
 * Gives short haptic feedback through the system vibrator, either on the caller's thread or on a
 * new one.
 */
package app.util;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

public class SpeakHelper {

    public static void vibrate(Activity activity, long milliseconds) {
        Vibrator vib = (Vibrator) activity
                .getSystemService(Service.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    /**
     * Starts a new thread on each call and vibrates for 20 ms.
     */
    public static void vibrateInBackground(final Activity activity) {
        new Thread() {
            @Override
            public void run() {
                SpeakHelper.vibrate(activity, 20);
            }
        }.start();
    }

}
