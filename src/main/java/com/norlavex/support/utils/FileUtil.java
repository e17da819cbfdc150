package com.norlavex.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.norlavex.support.base.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 名称：FileUtil
 * 描述：文件与偏好设置工具
 */
public class FileUtil {

    /** Preferences file of the SDK */
    private static final String SP_NAME = "egls_support_sp";

    /**
     * Saves a string in the SDK's preferences.
     */
    public static void setSPString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).apply();
    }

    /**
     * Reads a string from the SDK's preferences.
     */
    public static String getSPString(Context context, String key, String defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    /**
     * Turns a path relative to the external files directory into an absolute one
     * (maps/a.mp4 → &lt;externalFileDir&gt;/maps/a.mp4). A path that is already absolute, or empty,
     * is returned as it is.
     */
    public static String absoluteToExternalFileDir(String path) {
        if (FormatUtil.isEmpty(path) || path.startsWith(File.separator)) {
            return path;
        }
        return Settings.externalFileDir + File.separator + path;
    }

    /**
     * Copies a stream into a file, making its parent directories.
     *
     * @param inputStream     the data
     * @param filePath        the file
     * @param append          true to add to the end of the file, false to replace it
     * @param keepInputStream true to leave the stream open, false to close it after the copy
     * @return true, if the whole stream was written
     */
    public static boolean saveInputStreamToFile(InputStream inputStream, String filePath, boolean append, boolean keepInputStream) {
        boolean result = false;
        OutputStream outputStream = null;
        try {
            File file = new File(filePath);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            outputStream = new FileOutputStream(file, append);
            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
            result = true;
        } catch (IOException e) {
            LogUtil.debug("FileUtil -> saveInputStreamToFile(" + filePath + "):" + e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    result = false;
                }
            }
            if (!keepInputStream && inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return result;
    }

    /**
     * Parses "key=value" lines into the map. Blank lines and lines starting with '#' are
     * skipped; keys and values are trimmed and backslashes are kept as they are.
     */
    public static void loadPropData(byte[] data, HashMap<String, String> prop) {
        if (data == null || prop == null) {
            return;
        }
        String text = new String(data, StandardCharsets.UTF_8);
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        for (String line : text.split("\\r?\\n|\\r")) {
            String trimmed = line.trim();
            if (trimmed.length() == 0 || trimmed.startsWith("#")) {
                continue;
            }
            int index = trimmed.indexOf('=');
            if (index <= 0) {
                continue;
            }
            prop.put(trimmed.substring(0, index).trim(), trimmed.substring(index + 1).trim());
        }
    }

    /**
     * Writes the map as "key=value" lines, replacing the file.
     *
     * @return true, if the file was written
     */
    public static boolean savePropFile(File file, HashMap<String, String> prop) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : prop.entrySet()) {
            builder.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        OutputStream outputStream = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            outputStream = new FileOutputStream(file, false);
            outputStream.write(builder.toString().getBytes(StandardCharsets.UTF_8));
            outputStream.flush();
            return true;
        } catch (IOException e) {
            LogUtil.debug("FileUtil -> savePropFile(" + file + "):" + e);
            return false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Deletes everything inside the directory (the directory itself stays).
     */
    public static void deleteFileInDir(String dirPath) {
        if (dirPath == null) {
            return;
        }
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteFileInDir(file.getAbsolutePath());
            }
            file.delete();
        }
    }

    /**
     * Adds every file under the directory, its sub-directories included, to the list.
     */
    public static void getFilesInDir(ArrayList<File> files, String dirPath) {
        if (dirPath == null) {
            return;
        }
        File[] children = new File(dirPath).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                getFilesInDir(files, child.getAbsolutePath());
            } else {
                files.add(child);
            }
        }
    }
}
