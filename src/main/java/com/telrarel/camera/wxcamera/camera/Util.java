/*
 * Static helpers with no shared state: a logcat tag, dp to pixel conversion, the focus mark's
 * animation and full-screen mode.
 */
package com.telrarel.camera.wxcamera.camera;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

public class Util {
    public static void log(String msg) {
        Log.d("WXCamera", msg);
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // which becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Shows the focus mark shrinking onto the focused point, then hides it.
     */
    public static void scale(final View view) {
        // Cancelling first lets a new tap restart the shrink from 1.5 times the size.
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        view.setScaleX(1.5f);
        view.setScaleY(1.5f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                // After the 300 ms shrink, the mark stays for 500 ms more and then hides.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.INVISIBLE);
                    }
                }, 500);
            }
        });
    }

    public static void setFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
