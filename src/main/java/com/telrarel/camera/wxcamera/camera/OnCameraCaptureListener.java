package com.telrarel.camera.wxcamera.camera;

/**
 * What Capture reports to the camera screen.
 */
public interface OnCameraCaptureListener {
    void onFocusSuccess(float x, float y);

    void onCapturePhoto(String path);

    void onCaptureRecord(String path);

    void onToggleSplash(String path);

    void onError(Throwable throwable);
}
