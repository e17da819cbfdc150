package com.norlavex.game.components;

import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Reads the "key=value" files of the game's external files dir: user.prop (the player's own
 * settings, kept across releases), version.prop (the version of the released resources) and
 * versiontemp.prop (the version shipped in the assets, copied out to be read).
 */
public class EglsGameProp {

	private static final String NAME_USER_PROP = "user.prop";
	private static final String NAME_VERSION_PROP = "version.prop";
	private static final String NAME_VERSION_TEMP_PROP = "versiontemp.prop";

	/**
	 * @param isPrint true logs the value read
	 * @param key the key
	 * @return the value of key in user.prop, "" when the file or the key is missing
	 */
	public static String getUserPropValue(boolean isPrint, String key) {
		return getPropValue(NAME_USER_PROP, isPrint, key);
	}

	/**
	 * @param isPrint true logs the value read
	 * @param key the key
	 * @return the value of key in version.prop, "" when the file or the key is missing
	 */
	public static String getVersionPropValue(boolean isPrint, String key) {
		return getPropValue(NAME_VERSION_PROP, isPrint, key);
	}

	/**
	 * @param isPrint true logs the value read
	 * @param key the key
	 * @return the value of key in versiontemp.prop, "" when the file or the key is missing
	 */
	public static String getVersionTempPropValue(boolean isPrint, String key) {
		return getPropValue(NAME_VERSION_TEMP_PROP, isPrint, key);
	}

	/**
	 * Reads the file afresh on each call, since the release and the version check rewrite it.
	 */
	private static String getPropValue(String fileName, boolean isPrint, String key) {
		String value = null;
		File file = new File(Settings.externalFileDir + File.separator + fileName);
		if (file.isFile()) {
			try {
				InputStream is = new FileInputStream(file);
				byte[] data = new byte[(int) file.length()];
				for (int read = 0; read < data.length; ) {
					int n = is.read(data, read, data.length - read);
					if (n < 0) {
						break;
					}
					read += n;
				}
				is.close();
				HashMap<String, String> prop = new HashMap<String, String>();
				FileUtil.loadPropData(data, prop);
				value = prop.get(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (value == null) {
			value = "";
		}
		if (isPrint) {
			EglsTester.printDebug("EglsGameProp -> " + fileName + ":" + key + " = " + value);
		}
		return value;
	}
}
