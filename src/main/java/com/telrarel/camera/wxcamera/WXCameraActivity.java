/*
 * Runs a camera screen in which a Capture object drives preview, photos and video on a texture
 * view, while a CaptureButton turns taps into photos and long presses into recordings timed by a
 * one-second countdown. Capture reports back through the OnCameraCaptureListener callbacks, which
 * show a preview panel with the photo or the playing video. From that panel the user either goes
 * back to the live preview or sends the result. Sending ends the activity with result code 20 and
 * extras holding the file path, the isShot flag and any caption.
 */
package com.telrarel.camera.wxcamera;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.huantansheng.easyphotos.utils.file.FileUtils;
import com.telrarel.camera.R;
import com.telrarel.camera.per.PermissionUtils;
import com.telrarel.camera.wxcamera.camera.CameraOrientationListener;
import com.telrarel.camera.wxcamera.camera.Capture;
import com.telrarel.camera.wxcamera.camera.OnCameraCaptureListener;
import com.telrarel.camera.wxcamera.camera.Util;
import com.telrarel.camera.wxcamera.widget.AutoFitTextureView;
import com.telrarel.camera.wxcamera.widget.CaptureButton;

public class WXCameraActivity extends AppCompatActivity implements OnCameraCaptureListener {
    private AutoFitTextureView surfaceView;
    private View viewBack;

    Capture capture;
    private CaptureButton captureButton;
    private ImageView viewSwitch;
    private ImageView viewFocusView;

    private TextView viewTextInfo;

    private TextView reckonByTimeTv;

    private CameraOrientationListener cameraOrientationListener;//手机方向监听
    private Context mContext;

    //预览
    private ConstraintLayout vPreviewCl;
    private LinearLayout vBtnLl;
    private VideoView vPreviewVideoVv;
    private EditText vIllustrateEt;

    /**
     * Passed to CaptureButton, and initData picks the hint text from it: 1 is tap to take a photo,
     * 2 is long press to record, and 3 allows both.
     */
    private int mode = 3;
    /**
     * Length in milliseconds, used both as the button's recording limit and as the countdown
     * length, so 60000 gives 60 seconds.
     */
    private long duration = 60000;
    CountDownTimer countDownTimer;
    String mPhotoPath;

    /**
     * Set only when a photo arrives and cleared on retake. It is sent back as the second extra,
     * and while it is true, taps on the preview do not trigger focus.
     */
    Boolean isShot = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxcamera);
        // 991 is the request code handed to PermissionUtils; when the check returns false,
        // finish() is called.
        if (!PermissionUtils.checkPermission(this, 991, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO})) {
            finish();
        }
        // The orientation listener is enabled here and disabled in onDestroy, and its current
        // value is passed to every photo and recording call.
        cameraOrientationListener = new CameraOrientationListener(this);
        cameraOrientationListener.enable();
        mContext = this;
        initView();
        initData();
    }

    private void initView() {
        surfaceView = findViewById(R.id.camera_capture_record_surface_view);
        viewBack = findViewById(R.id.cameraCaptureRecordBtnBack);
        captureButton = findViewById(R.id.camera_capture_record_capture_button);
        viewSwitch = findViewById(R.id.camera_capture_record_iv_switch);
        viewFocusView = findViewById(R.id.camera_capture_record_focus_view);
        viewTextInfo = findViewById(R.id.camera_capture_record_tv_info);
        reckonByTimeTv = findViewById(R.id.reckonByTimeTv);

        vPreviewCl = findViewById(R.id.vPreviewCl);
        vBtnLl = findViewById(R.id.vBtnLl);
        vPreviewVideoVv = findViewById(R.id.vPreviewVideoVv);
        vIllustrateEt = findViewById(R.id.vIllustrateEt);


        viewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture.switchCamera();
            }
        });

        ImageView vFinishIv = findViewById(R.id.vFinishIv); //拍完之后返回重拍
        TextView vSendTv = findViewById(R.id.vSendTv);//发送按钮

        // Retake: the camera preview restarts, the capture controls and hint come back, the
        // caption is cleared, the panel is hidden and any video playback stops.
        vFinishIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShot = false;
                if (capture != null) {
                    capture.startPreview();
                }
                vBtnLl.setVisibility(View.VISIBLE);
                viewTextInfo.setVisibility(View.VISIBLE);
                vIllustrateEt.setText("");
                vPreviewCl.setVisibility(View.GONE);
                vPreviewVideoVv.stopPlayback();
            }
        });
        vSendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first because the caption field may hold focus.
                FileUtils.hideKeyBoard(WXCameraActivity.this);
                Intent intent = new Intent();
                intent.putExtra("final_result_bundle", mPhotoPath);
                intent.putExtra("final_result_bundle1", isShot);

                if (!TextUtils.isEmpty(vIllustrateEt.getText().toString())) {
                    intent.putExtra("final_result_bundle2", vIllustrateEt.getText().toString());
                }
                // The result is set before the finish call so that the caller receives code 20
                // with the path, the isShot flag and the optional caption extra.
                setResult(20, intent);
                finishAfterTransition();
                // Replaces the default exit animation with a slide out to the bottom.
                overridePendingTransition(0, R.anim.slide_out_bottom);
            }
        });
    }

    /**
     * 倒计时开始
     */
    private void startCountdown() {
        // The countdown runs for the longest recording with one tick per second, and the label only
        // counts down while recording is in progress.
        countDownTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 9500 ms left gives 9 and shows "00:09",
                // while 45000 gives "00:45". The branch adds the leading zero for values under 10.
                long time = millisUntilFinished / 1000;
                if (time < 10) {
                    reckonByTimeTv.setText("00:0" + String.format("%d", time));
                } else {
                    reckonByTimeTv.setText("00:" + String.format("%d", time));
                }
            }

            @Override
            public void onFinish() {
                reckonByTimeTv.setText("00:00");
            }
        };
        countDownTimer.start();
    }

    private void initData() {
        capture = new Capture(surfaceView, this);
        capture.setOnCameraCaptureListener(this);

        captureButton.setMode(mode);
        captureButton.setDuration(duration);
        // The hint text is chosen from mode, and any other value leaves the label as the layout
        // set it.
        if (mode == 1) {
            viewTextInfo.setText("轻触拍照");
        } else if (mode == 2) {
            viewTextInfo.setText("长按摄像");
        } else if (mode == 3) {
            viewTextInfo.setText("轻触拍照 长按摄像");
        }
        captureButton.setOnProgressTouchListener(new CaptureButton.OnProgressTouchListener() {
            @Override
            public void onCapture() {
                capture.capturePhoto(cameraOrientationListener.getOrientation());
            }

            @Override
            public void onCaptureRecordStart() {

                // The countdown and its label start before recording begins, so the time shown
                // matches the button's duration.
                startCountdown();
                reckonByTimeTv.setVisibility(View.VISIBLE);
                capture.captureRecordStart(cameraOrientationListener.getOrientation(), WXCameraActivity.this);
            }

            @Override
            public void onCaptureRecordEnd() {
                // Both the end and error paths cancel the timer and hide the label, so a stopped
                // recording leaves no countdown running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                reckonByTimeTv.setVisibility(View.GONE);
                capture.captureRecordEnd();
            }

            @Override
            public void onCaptureError(String message) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                reckonByTimeTv.setVisibility(View.GONE);
                // Capture is told the recording failed before the error message is shown to the
                // user.
                capture.captureRecordFailed();
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        });

        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focus taps are ignored while a captured photo is on screen. Only ACTION_DOWN
                // starts a focus, using raw screen coordinates.
                if (!isShot) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        float x = event.getRawX();
                        float y = event.getRawY();
                        Util.log("click" + "    X：" + x + "    Y：" + y);
                        capture.focus(x, y);
                    }
                }
                // Returning true consumes every touch event on the preview, including those
                // ignored above.
                return true;
            }
        });
    }


    @Override
    public void onFocusSuccess(float x, float y) {
        FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) viewFocusView.getLayoutParams();
        // The focus view's top-left corner is placed 35 dp, converted to pixels, up and left of
        // the point. For example, with a point at (500, 800) and 35 dp equal to 105 px, the
        // margins are 395 and 695.
        layout.leftMargin = (int) x - Util.dip2px(mContext, 35f);
        layout.topMargin = (int) y - Util.dip2px(mContext, 35f);
        viewFocusView.setLayoutParams(layout);
        Util.scale(viewFocusView);
    }

    @Override
    public void onCapturePhoto(String path) {
        // Photo result: the path is kept for sending, the preview panel shows without the video
        // view, and the capture controls and hint are hidden.
        isShot = true;
        mPhotoPath = path;
        vPreviewCl.setVisibility(View.VISIBLE);
        vPreviewVideoVv.setVisibility(View.GONE);

        vBtnLl.setVisibility(View.GONE);
        viewTextInfo.setVisibility(View.GONE);
    }

    @Override
    public void onCaptureRecord(String path) {
        // Recording result: the path is kept for sending, and playback starts in onPrepared, once
        // the VideoView has loaded the file.
        mPhotoPath = path;
        vPreviewCl.setVisibility(View.VISIBLE);
        vPreviewVideoVv.setVisibility(View.VISIBLE);
        vPreviewVideoVv.setVideoPath(path);
        vPreviewVideoVv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                vPreviewVideoVv.start();
            }
        });
    }

    @Override
    public void onToggleSplash(String path) {
    }

    @Override
    public void onError(Throwable e) {
        // Any camera error reported by Capture is shown as a short toast with the exception's
        // message.
        Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Full screen is reapplied on every resume, and the preview restarts if Capture exists.
        Util.setFullScreen(this);
        if (capture != null) {
            capture.startPreview();
        }
    }

    @Override
    public void onDestroy() {
        // The orientation listener is disabled and the timer cancelled so that neither keeps
        // running after the activity is destroyed.
        cameraOrientationListener.disable();
        cameraOrientationListener = null;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
