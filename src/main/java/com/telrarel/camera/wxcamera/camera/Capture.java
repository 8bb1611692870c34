/*
 * Holds at most one open camera in camera, with cameraInfo describing it. startPreview opens it,
 * release closes it, and switchCamera does both with the other facing. Photos and videos go to
 * app-specific storage, and their paths and failures go to the listener, so the listener should be
 * set before the view's surface appears. Recording lends the camera to a MediaRecorder until
 * releaseRecorder takes it back.
 */
package com.telrarel.camera.wxcamera.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.TextureView;

import com.telrarel.camera.wxcamera.widget.AutoFitTextureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

/**
 * Puts the camera's preview on the view's surface, takes photos and records videos, and reports
 * each result or failure to its OnCameraCaptureListener.
 */
public class Capture implements TextureView.SurfaceTextureListener {
    private final AutoFitTextureView textureView;
    private final Activity activity;
    private OnCameraCaptureListener listener;

    private Camera camera;
    /**
     * Filled by startPreview for the open camera and read by isFront, displayOrientation and
     * rotation, so their results only hold after a camera has opened.
     */
    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    /**
     * The facing that startPreview looks for; switchCamera flips it.
     */
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;

    /**
     * Non-null only between a recording's start and its end or failure.
     */
    private MediaRecorder recorder;
    private File recordFile;

    /**
     * Registering here makes the view call startPreview once its surface exists.
     */
    public Capture(AutoFitTextureView textureView, Activity activity) {
        this.textureView = textureView;
        this.activity = activity;
        textureView.setSurfaceTextureListener(this);
    }

    public void setOnCameraCaptureListener(OnCameraCaptureListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the camera that faces the chosen way, if it is not open, and shows its preview once the
     * view's surface is there.
     */
    public void startPreview() {
        try {
            if (camera == null) {
                int id = 0;
                // Takes the first camera facing the wanted way; if none does, id stays 0 and the
                // first camera opens instead.
                for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == facing) {
                        id = i;
                        break;
                    }
                }
                // When nothing matched, the loop leaves the last camera's info in cameraInfo, so
                // the chosen camera's info is read again.
                Camera.getCameraInfo(id, cameraInfo);
                camera = Camera.open(id);
                camera.setDisplayOrientation(displayOrientation());
            }
            // Without a surface, the preview starts with nowhere to draw;
            // onSurfaceTextureAvailable calls this again later, and the texture is set then.
            if (textureView.isAvailable()) {
                // The preview's surface can only change while the preview is stopped.
                camera.stopPreview();
                camera.setPreviewTexture(textureView.getSurfaceTexture());
            }
            camera.startPreview();
        } catch (Exception e) {
            listener.onError(e);
        }
    }

    /** Switches between the back and the front camera. */
    public void switchCamera() {
        // startPreview only opens a camera when none is open, so the current one is released
        // first.
        release();
        facing = facing == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        startPreview();
    }

    /**
     * Focuses on the point (x, y) of the screen, then reports it through onFocusSuccess.
     */
    public void focus(final float x, final float y) {
        if (camera == null) {
            return;
        }
        int[] location = new int[2];
        textureView.getLocationOnScreen(location);
        // At least 1, so that a view not yet laid out does not scale the matrix to zero, which
        // could not be inverted.
        float width = Math.max(1, textureView.getWidth());
        float height = Math.max(1, textureView.getHeight());
        // The camera's focus areas run from -1000 to 1000 in the sensor's own orientation.
        Matrix matrix = new Matrix();
        // The matrix maps focus coordinates to view pixels: mirror for the front camera, turn like
        // the preview, scale 2000 units to the view's size and move the origin to its centre.
        // Inverting it maps a touch back. In a 1000×2000 view, the centre (500, 1000) maps to (0,
        // 0).
        matrix.setScale(isFront() ? -1 : 1, 1);
        matrix.postRotate(displayOrientation());
        matrix.postScale(width / 2000f, height / 2000f);
        matrix.postTranslate(width / 2f, height / 2f);
        matrix.invert(matrix);
        float vx = x - location[0];
        float vy = y - location[1];
        // A square whose side is a fifth of the view's width, centred on the touch in view
        // coordinates; a 1000 px wide view gives 200 px.
        RectF area = new RectF(vx - width / 10, vy - width / 10, vx + width / 10, vy + width / 10);
        matrix.mapRect(area);
        // A touch near the edge maps partly past ±1000, which a Camera.Area does not accept.
        Rect rect = new Rect(clamp(area.left), clamp(area.top), clamp(area.right), clamp(area.bottom));
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(Collections.singletonList(new Camera.Area(rect, 1000)));
            }
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.setParameters(parameters);
            // Cancels any autofocus in progress so that the new one starts from the new area.
            camera.cancelAutoFocus();
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    // A failed focus reports nothing.
                    if (success) {
                        listener.onFocusSuccess(x, y);
                    }
                }
            });
        } catch (RuntimeException e) {
            listener.onError(e);
        }
    }

    /**
     * Takes a photo, saves the JPEG, turned for the device's orientation, and reports its path
     * through onCapturePhoto. The preview stays on the photo until startPreview.
     */
    public void capturePhoto(int orientation) {
        if (camera == null) {
            listener.onError(new IllegalStateException("camera is not open"));
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            // Per Camera.Parameters.setRotation, the driver either turns the JPEG or records the
            // rotation in it.
            parameters.setRotation(rotation(orientation));
            camera.setParameters(parameters);
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // The file is named IMG_ followed by the time in milliseconds, in the
                    // directory that newFile picks.
                    File file = newFile(activity, "IMG_", ".jpg");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(data);
                    } catch (IOException e) {
                        // A failed write reports the error and no path.
                        listener.onError(e);
                        return;
                    }
                    listener.onCapturePhoto(file.getPath());
                }
            });
        } catch (RuntimeException e) {
            listener.onError(e);
        }
    }

    /** Starts recording a video, turned for the device's orientation. */
    public void captureRecordStart(int orientation, Context context) {
        if (camera == null) {
            listener.onError(new IllegalStateException("camera is not open"));
            return;
        }
        try {
            // The recorder's setters run in the order it requires: sources, output format,
            // encoders and their settings, file, then prepare and start. The camera is unlocked
            // first so that the recorder can take it over.
            recordFile = newFile(context, "VID_", ".mp4");
            Camera.Size size = camera.getParameters().getPreviewSize();
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoSize(size.width, size.height);
            // Four bits per pixel each second: a 1280×720 preview gives 3,686,400 bits per second.
            recorder.setVideoEncodingBitRate(4 * size.width * size.height);
            recorder.setOrientationHint(rotation(orientation));
            recorder.setOutputFile(recordFile.getPath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // Deletes the file, frees the recorder if it was made, and returns to the preview
            // before the error is reported.
            captureRecordFailed();
            listener.onError(e);
        }
    }

    /** Stops recording and reports the video's path through onCaptureRecord. */
    public void captureRecordEnd() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
            // The recorder is released and the camera locked again before the path is reported;
            // recordFile stays set until the next recording replaces it.
            releaseRecorder();
            listener.onCaptureRecord(recordFile.getPath());
        } catch (RuntimeException e) {
            captureRecordFailed();
            listener.onError(e);
        }
    }

    /** Stops a failed recording, drops its file and goes back to the preview. */
    public void captureRecordFailed() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // A recording stopped this early has no usable data; the file is dropped below.
            }
            releaseRecorder();
        }
        if (recordFile != null) {
            recordFile.delete();
            recordFile = null;
        }
        startPreview();
    }

    private void releaseRecorder() {
        recorder.release();
        recorder = null;
        // Takes the camera back from the recorder, so that its parameters and preview can be
        // changed again.
        camera.lock();
    }

    private void release() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private boolean isFront() {
        return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    private int displayOrientation() {
        // getRotation gives 0 to 3 quarter turns, so degrees is 0, 90, 180 or 270.
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        if (isFront()) {
            // The front preview is mirrored, so its angle runs the other way: a front sensor at
            // 270 with the display at 0 gives 90. A back sensor at 90 gives 90 at display 0 and 0
            // at display 90.
            return (360 - (cameraInfo.orientation + degrees) % 360) % 360;
        }
        return (cameraInfo.orientation - degrees + 360) % 360;
    }

    /** The rotation of a photo or video taken with the device turned by orientation degrees. */
    private int rotation(int orientation) {
        if (isFront()) {
            // A back sensor at 90 with the device at 90 gives 180. A front sensor at 270 with the
            // device at 90 also gives 180, because the front angle is subtracted.
            return (cameraInfo.orientation - orientation + 360) % 360;
        }
        return (cameraInfo.orientation + orientation) % 360;
    }

    private static int clamp(float value) {
        return (int) Math.max(-1000, Math.min(1000, value));
    }

    private static File newFile(Context context, String prefix, String suffix) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(dir, prefix + System.currentTimeMillis() + suffix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        startPreview();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the view release the texture now that the camera has stopped drawing
        // into it.
        release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
