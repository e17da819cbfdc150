/*
 * Copies an image file from app storage into the shared MediaStore image collection. saveGallery
 * resolves the path and checks that a file exists. It then inserts a row carrying the name, a MIME
 * type that getMimeType picks from the extension, the time added and, on Android 10 and up, the
 * Pictures folder. Finally it streams the file's bytes into that row. When the output stream
 * cannot be opened, or an exception comes after the insert, the row is deleted again.
 */
package com.norlavex.support.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.norlavex.support.components.EglsSupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 名称：ImageUtil
 * 描述：图片工具
 */
public class ImageUtil {

    /**
     * Copies an image file into the gallery (MediaStore images, under Pictures).
     *
     * @param filePath the image; a relative path lies under the external files directory
     * @return true, if the image was saved
     */
    public static boolean saveGallery(String filePath) {
        if (FormatUtil.isEmpty(filePath)) {
            return false;
        }
        // The path is resolved first, so a relative path is checked as a file under the external
        // files directory.
        File file = new File(FileUtil.absoluteToExternalFileDir(filePath));
        if (!file.isFile()) {
            LogUtil.debug("ImageUtil -> saveGallery():no file " + file);
            return false;
        }
        ContentResolver resolver = EglsSupport.getInstance().getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, getMimeType(file.getName()));
        // MediaStore's DATE_ADDED is in seconds, hence the division of the millisecond clock by
        // 1000.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        // RELATIVE_PATH exists only from Android 10 (Q); older versions leave the folder to
        // MediaStore.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            OutputStream outputStream = resolver.openOutputStream(uri);
            if (outputStream == null) {
                // Removes the row just inserted, so the gallery keeps no empty entry.
                resolver.delete(uri, null, null);
                return false;
            }
            InputStream inputStream = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int length;
                // Copies in 8 KiB chunks until read returns -1 at the end of the file.
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
            } finally {
                inputStream.close();
                outputStream.close();
            }
            LogUtil.debug("ImageUtil -> saveGallery():" + uri);
            return true;
        } catch (Exception e) {
            LogUtil.debug("ImageUtil -> saveGallery():" + e);
            // uri stays null when insert itself threw, and then there is no row to delete.
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            return false;
        }
    }

    /**
     * The match ignores case, so "Shot.PNG" gives image/png; any other or missing extension falls
     * back to image/jpeg.
     */
    private static String getMimeType(String fileName) {
        String name = fileName.toLowerCase();
        if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".webp")) {
            return "image/webp";
        } else if (name.endsWith(".gif")) {
            return "image/gif";
        }
        return "image/jpeg";
    }
}
