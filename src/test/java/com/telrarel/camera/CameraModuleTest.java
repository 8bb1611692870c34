/*
 * Robolectric tests drive CameraModule through a HostActivity. Each test calls a module method
 * with answers::add as its callback, then hands the activity the result that the started screen
 * would return, and reads the single answer as JSON. Two flows are covered. The album flow runs a
 * permission request, then the album screen, then the picked photos and videos. The camera-screen
 * flow expects result code 20 plus extras carrying the path, a photo flag and a description. The
 * remaining tests cover cancelled results, the device id, the permission-name helpers and a video
 * whose thumbnail cannot be made.
 */
package com.telrarel.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.huantansheng.easyphotos.AlbumActivity;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.telrarel.camera.per.Utils;
import com.telrarel.camera.wxcamera.WXCameraActivity;
import com.telrarel.utils.VideoThumbnailUtil;

import io.dcloud.feature.uniapp.common.HostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class CameraModuleTest {
    private HostActivity activity;
    private CameraModule module;
    /**
     * Collects every object the module passes back. A test that expects no answer checks that this
     * list stays empty.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through its start-up lifecycle. It must be fully set up
        // before receiveResult can deliver results to it.
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        module = activity.createModule(CameraModule.class);
    }

    /** The answer as the host hands it to JS. */
    private JSONObject answer() {
        // Fails when the module answered zero times or more than once, so every call through here
        // also checks that one result produced exactly one callback.
        assertEquals(1, answers.size());
        // toJSON turns whatever bean or map the module passed into a JSONObject, so fields can be
        // read with getString. A field that is absent reads back as null.
        return (JSONObject) JSON.toJSON(answers.get(0));
    }

    @Test
    public void goCameraAsksForPermissionsOpensTheAlbumAndAnswersThePicks() {
        module.goCamera(new JSONObject(), answers::add);
        ShadowActivity shadow = shadowOf(activity);
        // The permission request and the album launch use different request codes, 991 and 1000.
        // CAMERA must be among the permissions requested.
        assertEquals(991, shadow.getLastRequestedPermission().requestCode);
        assertTrue(Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
        ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
        assertEquals(1000, album.requestCode);
        assertEquals(AlbumActivity.class.getName(), album.intent.getComponent().getClassName());

        ArrayList<Photo> picks = new ArrayList<>();
        picks.add(new Photo("a.jpg", "/sdcard/a.jpg", "image/jpeg"));
        // The extra dot in "clip.one.mp4" checks how the thumbnail name is cut: the expected name
        // keeps only "clip" before "_<digits>.jpg".
        String video = new File(activity.getFilesDir(), "clip.one.mp4").getPath();
        // Registers a frame at time -1 for this path, so the shadow retriever can give back a
        // bitmap. Without it no thumbnail can be written, as the last test shows.
        ShadowMediaMetadataRetriever.addFrame(video, -1, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        picks.add(new Photo("clip.one.mp4", video, "video/mp4"));
        // The album answers RESULT_OK, with the picks under "keyOfEasyPhotosResult" and the
        // description under "keyOfEasyPhotosResultIllustrate".
        shadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra("keyOfEasyPhotosResult", picks)
                .putExtra("keyOfEasyPhotosResultIllustrate", "two picks"));

        JSONObject data = answer().getJSONObject("data");
        assertEquals("two picks", data.getString("text"));
        JSONArray files = data.getJSONArray("file");
        assertEquals("image", files.getJSONObject(0).getString("type"));
        assertEquals("/sdcard/a.jpg", files.getJSONObject(0).getString("url"));
        // Images get no thumbnail, so thumbUrl stays null. Only the video entry gets one.
        assertNull(files.getJSONObject(0).getString("thumbUrl"));
        assertEquals("video", files.getJSONObject(1).getString("type"));
        String thumb = files.getJSONObject(1).getString("thumbUrl");
        assertTrue(thumb, new File(thumb).getName().matches("clip_\\d+\\.jpg"));
        // Checks that the thumbnail file was really written and is not empty.
        assertTrue(new File(thumb).length() > 0);
    }

    @Test
    public void openStartsTheCameraScreenAndAnswersAPhoto() {
        module.open(new JSONObject(), answers::add);
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WXCameraActivity.class.getName(), screen.intent.getComponent().getClassName());
        // The camera screen answers with result code 20, not RESULT_OK. A true
        // "final_result_bundle1" marks the path as a photo, and "final_result_bundle2" carries the
        // description.
        shadowOf(activity).receiveResult(screen.intent, 20, new Intent()
                .putExtra("final_result_bundle", "/x/IMG_1.jpg")
                .putExtra("final_result_bundle1", true)
                .putExtra("final_result_bundle2", "my photo"));
        JSONObject data = answer().getJSONObject("data");
        assertEquals("my photo", data.getString("text"));
        JSONObject file = data.getJSONArray("file").getJSONObject(0);
        assertEquals("image", file.getString("type"));
        assertEquals("/x/IMG_1.jpg", file.getString("url"));
        assertNull(file.getString("thumbUrl"));
    }

    @Test
    public void aVideoWithoutDescriptionGetsAThumbnailAndNoText() {
        module.open(new JSONObject(), answers::add);
        String video = new File(activity.getFilesDir(), "VID_9.mp4").getPath();
        ShadowMediaMetadataRetriever.addFrame(video, -1, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // Only the path extra is sent. With no photo flag, the file is typed as a video, and with
        // no description, text is null.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 20,
                new Intent().putExtra("final_result_bundle", video));
        JSONObject data = answer().getJSONObject("data");
        assertNull(data.getString("text"));
        JSONObject file = data.getJSONArray("file").getJSONObject(0);
        assertEquals("video", file.getString("type"));
        // The thumbnail name is "VID_9_" plus digits plus ".jpg", for example VID_9_1700.jpg.
        assertTrue(new File(file.getString("thumbUrl")).getName().matches("VID_9_\\d+\\.jpg"));
    }

    @Test
    public void otherResultsAreNotAnswered() {
        module.open(new JSONObject(), answers::add);
        // A cancelled result with null data must produce no answer. The test checks the list
        // directly, because answer() would fail on zero answers.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertTrue(answers.isEmpty());
    }

    @Test
    public void getUDIDAnswersTheSameDeviceId() {
        module.getUDID(answers::add);
        module.getUDID(answers::add);
        assertEquals(answers.get(0), answers.get(1));
        // UUID.fromString throws IllegalArgumentException when the id is not in UUID form, so this
        // call is itself the assertion.
        UUID.fromString((String) answers.get(0));
    }

    @Test
    public void getUDIDWhileTheCameraIsOpenKeepsTheCamerasAnswer() {
        module.open(new JSONObject(), answers::add);
        List<Object> udid = new ArrayList<>();
        // The device id goes to its own list. The camera result that arrives afterwards must still
        // reach the first callback, so getUDID must not take over the pending camera callback.
        module.getUDID(udid::add);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 20,
                new Intent().putExtra("final_result_bundle", "/x/IMG_2.jpg").putExtra("final_result_bundle1", true));
        assertEquals(1, udid.size());
        assertEquals("/x/IMG_2.jpg", answer().getJSONObject("data").getJSONArray("file").getJSONObject(0).getString("url"));
    }

    @Test
    public void permissionNamesComeFromPermissionCode() {
        // Names come back in input order, and an unknown permission maps to an empty string rather
        // than being dropped.
        assertEquals(Arrays.asList("摄像头权限", "录音权限", ""), Utils.PermissionUtil.getPermissionsName(activity,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, "android.permission.UNKNOWN"));
        // The items are joined with the full-width comma, with no separator at either end.
        assertEquals("摄像头权限，录音权限", Utils.CollectionUtil.join(Arrays.asList("摄像头权限", "录音权限"), "，"));
    }

    @Test
    public void aVideoThatCannotBeReadGivesNoThumbnail() throws Exception {
        // An unreadable video gives an empty string instead of throwing.
        assertEquals("", VideoThumbnailUtil.saveVideoFirstFrameToImage("/no/such.mp4", "such", activity));
    }
}
