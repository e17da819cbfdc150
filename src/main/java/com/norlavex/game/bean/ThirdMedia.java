package com.norlavex.game.bean;

/**
 * An image of the gallery (MediaStore), as EglsObserver reports a new screenshot.
 */
public class ThirdMedia {

	/** the file path (MediaStore DATA) */
	private String data;

	/** the MediaStore id; a larger id is a newer image */
	private long id;

	private String displayName;

	private long dateAdded;

	private String mimeType;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setDateAdded(long dateAdded) {
		this.dateAdded = dateAdded;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
}
