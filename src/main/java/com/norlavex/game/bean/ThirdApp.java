/*
 * Holds one app's label, package name, version code and version name as mutable strings set one by
 * one; of these, only the label and package name have getters.
 */
package com.norlavex.game.bean;

/**
 * An installed user app, as the game's app-info commands (1041, 1042, 1043) report it.
 */
public class ThirdApp {

	private String labelName;

	private String packageName;

	/**
	 * Held as text, not a number, so it keeps whatever string the caller sets.
	 */
	private String versionCode;

	private String versionName;

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
