/*
 * A plain TextureView whose two-argument constructor lets layout XML inflate it; Capture renders
 * the camera preview into it.
 */
package com.telrarel.camera.wxcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The camera preview's view.
 */
public class AutoFitTextureView extends TextureView {
    public AutoFitTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
