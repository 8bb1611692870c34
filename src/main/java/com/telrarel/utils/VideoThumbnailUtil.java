/*
 * Extracts a still image from a video file and writes it as a ".jpg" file in the app's "img"
 * directory, returning that file's path or an empty string on failure. saveVideoFirstFrameToImage
 * tries the video's embedded picture first, then a decoded frame compressed by bitmapToByteArray.
 * It names the file through getPublicImageFilePath and writes it with saveBitmapToFile. Two
 * further helpers resolve a directory under external storage and read a content URI's "_data"
 * column.
 */
package com.telrarel.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 视频工具类
 */
public class VideoThumbnailUtil {
    
    private static final String TAG = "VideoThumbnailUtil";

    /**
     * 获取指定视频的第一帧图片并保存为文件
     * @param videoPath 视频文件路径
     * @param filename 图片文件名前缀
     * @param appContext 上下文
     * @return String 保存后的图片路径，失败时为空字符串
     * @throws IOException 异常信息
     */
    public static String saveVideoFirstFrameToImage(String videoPath, String filename, Context appContext) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        byte[] imageBytes = null;

        try {
            retriever.setDataSource(videoPath);
            // A null result means the source has no embedded artwork, so a frame is decoded
            // instead.
            imageBytes = retriever.getEmbeddedPicture();

            if (imageBytes == null) {
                // A negative time tells MediaMetadataRetriever to return whatever frame it
                // considers representative, not necessarily the one at time zero.
                Bitmap bitmap = retriever.getFrameAtTime(-1);
                if (bitmap != null) {
                    imageBytes = bitmapToByteArray(bitmap);
                }
            }

            // The millisecond suffix keeps repeated calls from overwriting each other; filename
            // "clip" gives ".../img/clip_<millis>.jpg".
            String path = getPublicImageFilePath(appContext, filename + "_" + System.currentTimeMillis()).getPath(); // 目标文件路径
            // 保存第一帧图片
            if (imageBytes != null) {
                saveBitmapToFile(imageBytes, path);
                return path;
            } else {
                Log.e(TAG, "无法获取视频第一帧");
            }
        } catch (Exception e) {
            // Any failure, including a write error from saveBitmapToFile, ends here and yields ""
            // rather than propagating.
            Log.e(TAG, "保存视频第一帧失败", e);
            return "";
        } finally {
            // Runs on every exit path, so the retriever is released after both the early returns
            // and the catch.
            retriever.release(); // 释放资源
        }

        // Reached only when neither an embedded picture nor a frame was obtained.
        return "";
    }

    /**
     * 将Bitmap转换为字节数组
     *
     * @param bitmap 要转换的Bitmap图像
     * @return byte[] 图片数据
     */
    private static byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Frames are re-encoded as JPEG at quality 80, while embedded picture bytes are written
        // unchanged.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        return stream.toByteArray();
    }


    /**
     * 将字节数组保存到文件
     *
     * @param bytes 图像的字节数组
     * @param filePath 保存文件的路径
     * @throws IOException 如果写文件时发生错误
     */
    private static void saveBitmapToFile(byte[] bytes, String filePath) throws IOException {
        File file = new File(filePath); // 创建文件对象

        // The stream is closed in finally even when write or flush throws, and the exception still
        // reaches the caller.
        FileOutputStream fos = new FileOutputStream(file); // 创建文件输出流
        try {
            fos.write(bytes); // 写入字节数组到文件
            fos.flush(); // 刷新输出流
        } finally {
            fos.close(); // 关闭输出流
        }
    }

    /**
     * Resolves the name under the external storage root and creates any missing parent levels with
     * mkdirs; the same directory is returned whether or not it is writable.
     */
    private static File ensureWritableDir(String filename) {
        File dir = new File(Environment.getExternalStorageDirectory(), filename);
        if (!dir.exists()) {
            dir.mkdirs(); // 如果目录不存在，创建它
        }
        if (dir.canWrite()) {
            return dir; // 如果目录可写，返回目录对象
        }
        return dir; // 返回目录对象
    }

    public static File getPublicImageFilePath(Context context, String filename) throws IOException {
        // 创建一个目录用于存放图片
        File outputDir;
        // getExternalFilesDir returns null when external storage is unavailable, so internal
        // storage is used instead.
        if (context.getExternalFilesDir(null) != null) {
            outputDir = new File(context.getExternalFilesDir(null), "img");
        } else {
            outputDir = new File(context.getFilesDir(), "img");
        }

        String imgFile = "";

        if (!outputDir.exists()) {
            // mkdir creates only the last level; if it fails, the file is placed in the app's
            // external Documents directory instead.
            if (outputDir.mkdir()) {
                imgFile = outputDir.getPath() + "/" + filename + ".jpg";
            } else {
                imgFile = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/" + filename + ".jpg";
            }
        } else {
            imgFile = outputDir.getPath() + "/" + filename + ".jpg";
        }

        // 返回完整的图片路径
        return new File(imgFile);
    }

    /**
     * Returns the "_data" value of the first matching row, or null when the query yields no cursor
     * or no rows.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null; // 游标对象
        final String column = "_data"; // 数据库列名
        final String[] projection = {column}; // 查询结果投影

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null); // 查询内容提供者
            if (cursor != null && cursor.moveToFirst()) { // 如果游标不为空并且可以移动到第一条记录
                int index = cursor.getColumnIndexOrThrow(column); // 获取列索引

                return cursor.getString(index); // 返回数据列的字符串值
            }
        } finally {
            if (cursor != null) { // 如果游标不为空
                // Closing here also covers the case where getColumnIndexOrThrow throws because the
                // column is absent.
                cursor.close(); // 关闭游标
            }
        }
        return null; // 如果未找到数据，返回null
    }
}
