/*
 * Keeps the last known sensor orientation and returns 0 until the first known reading arrives.
 */
package com.telrarel.camera.wxcamera.camera;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * The device's orientation from the sensor, rounded to 0, 90, 180 or 270.
 */
public class CameraOrientationListener extends OrientationEventListener {
    private int orientation = 0;

    public CameraOrientationListener(Context context) {
        super(context);
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees != ORIENTATION_UNKNOWN) {
            // Adding 45 rounds to the nearest step: 44 gives 0, 46 gives 90, and 350 gives 360,
            // which the modulo turns back to 0.
            orientation = (degrees + 45) / 90 * 90 % 360;
        }
    }

    public int getOrientation() {
        return orientation;
    }
}
