/*
 * Robolectric tests for WXCameraActivity. Before the activity is built, setUp registers a back
 * camera (id 0, mounted at 90) and a front camera (id 1, mounted at 270) and grants storage,
 * camera and audio permissions, so the preview is running right after setup. Tests press the
 * capture button with synthetic touch events and advance the main looper to stand in for how long
 * the finger is held. A short press takes a photo; a long press records, with a countdown. They
 * then check the preview panel, the retake and send buttons, and the result intent: code 20, the
 * file path, a photo flag and an optional description. Private camera and recorder fields of
 * activity.capture are read by reflection, so renaming those fields breaks these tests.
 */
package com.telrarel.camera.wxcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telrarel.camera.R;
import com.telrarel.camera.wxcamera.camera.OnCameraCaptureListener;
import com.telrarel.camera.wxcamera.widget.CaptureButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WXCameraActivityTest {
    private ActivityController<WXCameraActivity> controller;
    private WXCameraActivity activity;

    @Before
    public void setUp() {
        // Cameras and permissions must be in place before setup(), because the first test expects
        // the preview to be running as soon as setup() returns.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        controller = Robolectric.buildActivity(WXCameraActivity.class).setup();
        activity = controller.get();
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static void touch(View view, int action) {
        // The down time and event time are equal, and the point (10, 10) lies inside the button.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    private static void hold(View view, long ms) {
        touch(view, MotionEvent.ACTION_DOWN);
        // Advancing the main looper by ms runs the button's delayed callbacks, such as long-press
        // detection and countdown ticks, as if the finger had been held that long.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        touch(view, MotionEvent.ACTION_UP);
    }

    private Camera camera() {
        // Reads the private field "camera" of activity.capture. The field name must match exactly.
        return ReflectionHelpers.getField(activity.capture, "camera");
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void aTapTakesAPhotoAndSendReturnsItWithTheDescription() {
        assertTrue(shadowOf(camera()).isPreviewing());
        assertEquals("轻触拍照 长按摄像", ((TextView) view(R.id.camera_capture_record_tv_info)).getText().toString());
        // A 100 ms hold counts as a tap, so a photo is taken.
        hold(view(R.id.camera_capture_record_capture_button), 100);

        // After a photo, the preview panel is shown, the video view is hidden and the capture
        // button row is hidden.
        assertEquals(View.VISIBLE, view(R.id.vPreviewCl).getVisibility());
        assertEquals(View.GONE, view(R.id.vPreviewVideoVv).getVisibility());
        assertEquals(View.GONE, view(R.id.vBtnLl).getVisibility());
        ((EditText) view(R.id.vIllustrateEt)).setText("a note");
        view(R.id.vSendTv).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(20, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The photo is saved as IMG_<digits>.jpg and the file exists on disk.
        assertTrue(new File(result.getStringExtra("final_result_bundle")).getName().matches("IMG_\\d+\\.jpg"));
        assertTrue(new File(result.getStringExtra("final_result_bundle")).exists());
        // true marks the result as a photo. The video test expects false.
        assertTrue(result.getBooleanExtra("final_result_bundle1", false));
        assertEquals("a note", result.getStringExtra("final_result_bundle2"));
    }

    @Test
    public void retakeGoesBackToThePreviewAndAnEmptyDescriptionIsLeftOut() {
        hold(view(R.id.camera_capture_record_capture_button), 100);
        ((EditText) view(R.id.vIllustrateEt)).setText("dropped");
        // Retaking hides the preview panel, brings the button row back and restarts the camera
        // preview.
        view(R.id.vFinishIv).performClick();
        assertEquals(View.GONE, view(R.id.vPreviewCl).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.vBtnLl).getVisibility());
        assertTrue(shadowOf(camera()).isPreviewing());

        hold(view(R.id.camera_capture_record_capture_button), 100);
        view(R.id.vSendTv).performClick();
        // The description typed before retaking does not reach the second result, and with no
        // description the extra is left out altogether.
        assertFalse(shadowOf(activity).getResultIntent().hasExtra("final_result_bundle2"));
    }

    @Test
    public void aLongPressRecordsWithTheCountdownAndSendReturnsTheVideo() {
        View button = view(R.id.camera_capture_record_capture_button);
        TextView countdown = (TextView) view(R.id.reckonByTimeTv);
        touch(button, MotionEvent.ACTION_DOWN);
        // After 600 ms held, the countdown is visible, so recording has already started.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        // After 2.6 s held in total, the countdown reads "00:57".
        assertEquals("00:57", countdown.getText().toString());
        // The private "recorder" field must be recording while the button is still down.
        ShadowMediaRecorder recorder = shadowOf(ReflectionHelpers.<android.media.MediaRecorder>getField(activity.capture, "recorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // Releasing ends the recording: the countdown hides and the preview panel shows the video
        // view.
        touch(button, MotionEvent.ACTION_UP);

        assertEquals(View.GONE, countdown.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.vPreviewCl).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.vPreviewVideoVv).getVisibility());
        view(R.id.vSendTv).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(new File(result.getStringExtra("final_result_bundle")).getName().matches("VID_\\d+\\.mp4"));
        // The default is true, so only an explicit false passes. A video is marked false.
        assertFalse(result.getBooleanExtra("final_result_bundle1", true));
    }

    @Test
    public void aTooShortRecordingStopsTheCountdown() {
        TextView countdown = (TextView) view(R.id.reckonByTimeTv);
        // A 900 ms hold starts recording but ends it as too short. The countdown text shown at
        // release is kept for the comparison below.
        hold(view(R.id.camera_capture_record_capture_button), 900);
        String shown = countdown.getText().toString();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, countdown.getVisibility());
        // Two more seconds change nothing, so the countdown has stopped ticking, and the camera is
        // previewing again.
        assertEquals(shown, countdown.getText().toString());
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    public void switchFocusAndBack() {
        view(R.id.camera_capture_record_iv_switch).performClick();
        // The switch toggles between the front camera (id 1) and the back camera (id 0).
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        view(R.id.camera_capture_record_iv_switch).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        View preview = view(R.id.camera_capture_record_surface_view);
        // A touch on the preview at (300, 400) asks the camera to autofocus.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 400, 0));
        assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        View focus = view(R.id.camera_capture_record_focus_view);
        int offset = (int) (35 * activity.getResources().getDisplayMetrics().density + 0.5f);
        // On success, the focus view is centred on the touch point by offsetting it 35 dp,
        // rounded. At density 1.0 the offset is 35, giving margins of 265 and 365.
        assertEquals(300 - offset, ((FrameLayout.LayoutParams) focus.getLayoutParams()).leftMargin);
        assertEquals(400 - offset, ((FrameLayout.LayoutParams) focus.getLayoutParams()).topMargin);
        assertEquals(View.VISIBLE, focus.getVisibility());

        // The back button finishes the activity.
        view(R.id.cameraCaptureRecordBtnBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void capturePhotoTurnsThePictureForTheCamerasMount() {
        // The back camera is mounted at 90, and a photo at 90 sets the rotation to "180".
        activity.capture.capturePhoto(90);
        assertEquals("180", camera().getParameters().get("rotation"));
        // Retaking first takes the screen out of the photo preview, and then the camera is
        // switched to the front one.
        view(R.id.vFinishIv).performClick();
        view(R.id.camera_capture_record_iv_switch).performClick();
        activity.capture.capturePhoto(90);
        // The front camera is mounted at 270. A photo at 90 gives 180 and a photo at 0 gives 270.
        // All three values fit (mount + degrees) % 360 for the back camera and (mount − degrees +
        // 360) % 360 for the front camera.
        assertEquals("180", camera().getParameters().get("rotation"));
        activity.capture.capturePhoto(0);
        assertEquals("270", camera().getParameters().get("rotation"));
    }

    @Test
    public void captureButtonRules() {
        // Expected trace: the 900 ms hold gives "start" then "error". The 3000 ms limit held for
        // 4000 ms gives "start", then "end" when time runs out, and the later release adds
        // nothing. A tap in record-only mode gives nothing. A 2000 ms hold in photo-only mode
        // gives "capture".
        CaptureButton button = (CaptureButton) view(R.id.camera_capture_record_capture_button);
        List<String> events = new ArrayList<>();
        button.setOnProgressTouchListener(new CaptureButton.OnProgressTouchListener() {
            public void onCapture() { events.add("capture"); }
            public void onCaptureRecordStart() { events.add("start"); }
            public void onCaptureRecordEnd() { events.add("end"); }
            public void onCaptureError(String message) { events.add("error"); }
        });
        // Released before a second of recording: too short.
        hold(button, 900);
        // The duration runs out while still pressed.
        button.setDuration(3000);
        touch(button, MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
        touch(button, MotionEvent.ACTION_UP);
        // Record only: a tap does nothing. Photo only: a long press is a tap.
        button.setMode(CaptureButton.MODE_RECORD);
        hold(button, 100);
        button.setMode(CaptureButton.MODE_CAPTURE);
        hold(button, 2000);
        assertEquals(List.of("start", "error", "start", "end", "capture"), events);
    }

    @Test
    public void aFailedRecordingIsDroppedAndThePreviewGoesOn() throws Exception {
        List<Object> errors = new ArrayList<>();
        activity.capture.setOnCameraCaptureListener(new OnCameraCaptureListener() {
            public void onFocusSuccess(float x, float y) { }
            public void onCapturePhoto(String path) { }
            public void onCaptureRecord(String path) { errors.add(path); }
            public void onToggleSplash(String path) { }
            public void onError(Throwable throwable) { errors.add(throwable); }
        });
        // An empty file is created at the recorder's output path, so the test can check that a
        // failed recording deletes it.
        activity.capture.captureRecordStart(0, activity);
        File file = new File(shadowOf(ReflectionHelpers.<android.media.MediaRecorder>getField(activity.capture, "recorder")).getOutputPath());
        assertTrue(file.createNewFile());
        // After a failure the recorder field is cleared, the file is gone and the preview runs
        // again. No callback is reported, as the empty errors list confirms below.
        activity.capture.captureRecordFailed();
        assertNull(ReflectionHelpers.getField(activity.capture, "recorder"));
        assertFalse(file.exists());
        assertTrue(shadowOf(camera()).isPreviewing());
        // Ending when nothing records reports nothing.
        activity.capture.captureRecordEnd();
        assertTrue(errors.isEmpty());
        // Pausing, stopping and destroying after a failed recording must not throw.
        controller.pause().stop().destroy();
        assertNotNull(activity);
    }
}
