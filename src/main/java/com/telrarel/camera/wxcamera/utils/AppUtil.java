package com.telrarel.camera.wxcamera.utils;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AppUtil {
    /**
     * A device id built from the device's Build fields, so it needs no context or permission and is
     * the same on every call.
     */
    public static String getDeviceUUID() {
        String device = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT + Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes(device.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
