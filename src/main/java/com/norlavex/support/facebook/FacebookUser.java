/*
 * A plain holder for a Facebook user's uid, nickname and picture URL, extended by the friend
 * types.
 */
package com.norlavex.support.facebook;

/**
 * A Facebook user: uid, nickname and profile picture URL.
 */
public class FacebookUser {

	/**
	 * Fields start as empty strings, so getters return "" until a setter is called.
	 */
	private String uid = "";
	private String nickName = "";
	private String picUrl = "";

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
}
