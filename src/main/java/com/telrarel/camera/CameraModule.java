/*
 * Exposes three uni-app JS methods: goCamera opens an EasyPhotos album picker, open starts
 * WXCameraActivity, and getUDID returns a device id. goCamera and open store the JS callback in a
 * shared field and launch an activity. onActivityResult later answers that callback once, wrapping
 * the picked or shot media as FileDataBean → FileBean → a list of File entries with type, url and,
 * for videos, a saved first-frame thumbnail path. Only one request is tracked at a time, so a
 * second call before a result replaces the stored callback. When the context is not an Activity,
 * both launch methods do nothing and never invoke the callback.
 */
package com.telrarel.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.engine.GlideEngine2;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.telrarel.camera.per.File;
import com.telrarel.camera.per.FileBean;
import com.telrarel.camera.per.FileDataBean;
import com.telrarel.camera.per.PermissionUtils;
import com.telrarel.camera.wxcamera.WXCameraActivity;
import com.telrarel.camera.wxcamera.utils.AppUtil;
import com.telrarel.utils.VideoThumbnailUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraModule extends UniModule{

    /**
     * Set by goCamera and open, then cleared right after onActivityResult invokes it, so each
     * result answers the request that set it.
     */
    private UniJSCallback callback = null;
    List<Photo> mSelected = new ArrayList<>();

    @UniJSMethod(uiThread = true)
    public void goCamera(JSONObject  data, UniJSCallback callback) {
        Log.d("CameraModule", "TJLC_LOG：goCamera: 方法执行");
        // The picker needs an Activity both to request permissions and to receive the result; with
        // any other context this call is a silent no-op.
        if (mUniSDKInstance.getContext() instanceof Activity) {
            this.callback = callback;
            // For example, package com.example.app gives com.example.app.fileprovider. This must
            // match a FileProvider authority declared for the app, or camera captures from the
            // album cannot be shared.
            String authority = mUniSDKInstance.getContext().getPackageName() + ".fileprovider";
            // The permission request (code 991) does not block. The album below is started in the
            // same call, without waiting for the user's answer.
            PermissionUtils.checkPermission((Activity) mUniSDKInstance.getContext(),991,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO});
            // Request code 1000 is the value onActivityResult checks to recognise the album
            // result.
            EasyPhotos.createAlbum( (Activity) mUniSDKInstance.getContext(), false, false, GlideEngine2.getInstance())
                    .setFileProviderAuthority(authority)
                    .complexSelector(false, 9, 9, 9)
                    .start(1000);                                   //请求码

        }
    }

    @UniJSMethod(uiThread = true)
    public void open(JSONObject  data , UniJSCallback callback) {
        Log.d("CameraModule", "TJLC_LOG：open: 方法执行");
        String packageName = mUniSDKInstance.getContext().getPackageName();
        if (mUniSDKInstance.getContext() instanceof Activity) {
            this.callback = callback;
            // Request code 20 goes with this activity, but the result branch below keys on
            // resultCode 20, not on this request code.
            Intent intent = new Intent(mUniSDKInstance.getContext(), WXCameraActivity.class);
            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, 20);
        }


    }


    @UniJSMethod(uiThread = true)
    public void getUDID(UniJSCallback callback) {
        // Answers through its own callback, so a pending album or camera request keeps the shared one.
        Log.d("TAG", "TJLC_LOG:getUDID: "+ AppUtil.getDeviceUUID());
        callback.invoke(AppUtil.getDeviceUUID());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult","返回值"+requestCode);

        // A cancelled album (any result other than RESULT_OK) matches neither branch, so the
        // callback stays stored and is never invoked.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
            String illustrate = data.getStringExtra("keyOfEasyPhotosResultIllustrate");
            FileBean  fileBeanIn = new FileBean();
            if (!TextUtils.isEmpty(illustrate)){
                fileBeanIn.setText(illustrate);
            }

            ArrayList<File> fileInArrayList = new ArrayList<File>();
            for (int i = 0 ;i < resultPhotos.size() ; i++){
                File  fileIn = new File();
                // Keeps the MIME major type, so "video/mp4" becomes "video" and "image/jpeg"
                // becomes "image".
                String type = resultPhotos.get(i).type.split("/")[0];
                fileIn.setType(type);
                fileIn.setUrl(resultPhotos.get(i).path);
                if (type.equals("video")){
                    try {
                        // The thumbnail is named after the file's text before its first dot, so
                        // "clip.mp4" gives "clip".
                        String savePath = VideoThumbnailUtil.saveVideoFirstFrameToImage(resultPhotos.get(i).path,
                                resultPhotos.get(i).name.split("\\.")[0],
                                (Activity) mUniSDKInstance.getContext());
                        fileIn.setThumbUrl(savePath);
                        Log.d("TJLC_LOG","截图后本地路径: "+savePath);
                    } catch (IOException e) {
                        // A failed thumbnail save escapes onActivityResult as an unchecked
                        // exception, and the callback is not invoked.
                        throw new RuntimeException(e);
                    }
                }
                fileInArrayList.add(fileIn);
            }
            fileBeanIn.setFile(fileInArrayList);
            FileDataBean  fileDataBean = new FileDataBean();
            fileDataBean.setData(fileBeanIn);
            callback.invoke(fileDataBean);
            callback = null;
        }else if (resultCode == 20   && data != null ){
            String path = data.getStringExtra("final_result_bundle");
            // When the flag is absent or false, the result is treated as a recorded video rather
            // than a photo.
            boolean isShot = data.getBooleanExtra("final_result_bundle1" ,false);
            String illustrate = data.getStringExtra("final_result_bundle2");
            FileBean  fileBeanIn = new FileBean();
            if (!TextUtils.isEmpty(illustrate)){
                fileBeanIn.setText(illustrate);
            }
            ArrayList<File> fileInArrayList = new ArrayList<File>();
            File  fileIn = new File();
            fileIn.setUrl(path);
            if (!isShot){
                fileIn.setType("video");
                try {

                    // For "/sdcard/DCIM/a.mp4", split("/") yields 4 parts; the last, "a.mp4",
                    // becomes the thumbnail name "a".
                    int length = path.split("/").length;

                    String savePath = VideoThumbnailUtil.saveVideoFirstFrameToImage(path,
                            path.split("/")[length - 1].split("\\.")[0],
                            (Activity) mUniSDKInstance.getContext());
                    fileIn.setThumbUrl(savePath);
                    Log.d("TJLC_LOG","拍照截图后本地路径: "+savePath);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }else {
                fileIn.setType("image");
            }

            fileInArrayList.add(fileIn);

            fileBeanIn.setFile(fileInArrayList);
            FileDataBean  fileDataBean = new FileDataBean();
            fileDataBean.setData(fileBeanIn);
            callback.invoke(fileDataBean);
            callback = null;
        }
        // The base class still receives every result, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
