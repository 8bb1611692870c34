/*
 * Groups Android permissions under a display title. Some constants bundle several permissions and
 * others hold exactly one. Utils.PermissionUtil looks up a single permission by comparing its
 * one-element array with each constant's perms, so only the single-permission constants can match,
 * and their titles end up in the permission-request message.
 */
package com.telrarel.camera.per;

import android.Manifest;

/**
 * 描述: 权限分组
 */
public enum PermissionCode {


    /**
     * 显示名称，键值组合。
     */
    ALL_CODE("全部权限", Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE),
    CAMERA_AND_RECORD_AUDIO_CODE("音视频权限", Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
    STORAGE_CODE("读写外部存储", Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
    //独立分组。
    CAMERA_CODE("摄像头权限", Manifest.permission.CAMERA),
    RECORD_AUDIO_CODE("录音权限", Manifest.permission.RECORD_AUDIO),
    CALL_PHONE_CODE("通话权限", Manifest.permission.CALL_PHONE),
    WRITE_EXTERNAL_STORAGE_CODE("写入外部存储权限", Manifest.permission.WRITE_EXTERNAL_STORAGE),
    READ_EXTERNAL_STORAGE_CODE("读取外部存储权限", Manifest.permission.READ_EXTERNAL_STORAGE),

    /**
     * 暂不分组
     */
    READ_PHONE_STATE_CODE("读取手机状态权限", Manifest.permission.READ_PHONE_STATE);

    private final String title;

    private final String[] perms;

    /**
     * The varargs array becomes perms, and its order matters for the array comparison in
     * Utils.EnumUtil.
     */
    PermissionCode(final String title, String... perms) {
        this.title = title;
        this.perms = perms;
    }

    /**
     * An ordinal-based overload next to the name-based valueOf. There are nine constants, so 0
     * gives ALL_CODE, 8 gives READ_PHONE_STATE_CODE, and 9 or -1 throws.
     */
    public static PermissionCode valueOf(final int ordinal) {
        if (ordinal < 0 || ordinal >= values().length) {
            throw new IndexOutOfBoundsException("Invalid ordinal");
        }
        return values()[ordinal];
    }

    public String getTitle() {
        return title;
    }

    public String[] getPerms() {
        return perms;
    }
}
