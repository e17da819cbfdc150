package com.norlavex.support.utils;

import android.os.Environment;

import com.norlavex.support.base.Settings;

import java.io.File;

/**
 * 名称：DeviceUtil
 * 描述：设备存储工具
 */
public class DeviceUtil {

    /**
     * @return the space left for the app on the external storage (where the external files
     * directory lies), in MB
     */
    public static float getAvailableSD() {
        File dir = Settings.externalFileDir != null ? new File(Settings.externalFileDir) : Environment.getExternalStorageDirectory();
        return dir.getUsableSpace() / (1024f * 1024f);
    }
}
