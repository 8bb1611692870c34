/*
 * Stand-in for the album library that the camera module calls (a modified build that no registry
 * serves): start opens the plain AlbumActivity for the request code, and the picks come back as its
 * result under RESULT_PHOTOS, the description under RESULT_ILLUSTRATE.
 */
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.Intent;

import com.huantansheng.easyphotos.engine.GlideEngine2;

public class EasyPhotos {
    public static final String RESULT_PHOTOS = "keyOfEasyPhotosResult";
    public static final String RESULT_ILLUSTRATE = "keyOfEasyPhotosResultIllustrate";

    private final Activity activity;
    private int maxCount = 9;

    private EasyPhotos(Activity activity) {
        this.activity = activity;
    }

    public static EasyPhotos createAlbum(Activity activity, boolean isShowCamera, boolean useWidth, GlideEngine2 engine) {
        return new EasyPhotos(activity);
    }

    /** The plain album takes no photos itself, so it shares no files through a provider. */
    public EasyPhotos setFileProviderAuthority(String authority) {
        return this;
    }

    public EasyPhotos complexSelector(boolean singleType, int videoCount, int pictureCount, int totalCount) {
        maxCount = totalCount;
        return this;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(activity, AlbumActivity.class);
        intent.putExtra(AlbumActivity.EXTRA_MAX_COUNT, maxCount);
        activity.startActivityForResult(intent, requestCode);
    }
}
