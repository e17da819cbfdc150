/*
 * Watches the device's external image store and, when the number of images grows while the game is
 * in the foreground, sends the newest camera or screenshot image to a Handler. count holds the
 * last seen number of images: onResume resets it to the current total and onStop pauses reporting.
 * onChange scans images from newest ID down, keeping the first match in a DCIM path and the first
 * in a screenshots path, then picks one and posts it with messageCode; the message object can be
 * null.
 */
package com.norlavex.game.components;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.norlavex.game.bean.ThirdMedia;

import java.util.Locale;

/**
 * 游戏内相册内容观察者类
 * 
 */
public class EglsObserver extends ContentObserver {

	private Context mContext;
	/**
	 * 结果消息处理器
	 */
	private Handler mHandler;
	/**
	 * 事件定义码
	 */
	private int messageCode;
	/**
	 * 是否进入游戏
	 */
	private boolean isEnterGame = true;

	/** 相册图片数量计数器 */
	private int count = 0;

	/**
	 * 是否已设置截屏对象
	 */
	private boolean isSetScreenshot = false;

	/**
	 * 是否已确定回调对象
	 */
	private boolean isGetMedia = false;

    /** 是否已设置DCIM对象 */
    private boolean isSetDCIM = false;

	/**
	 * Newest screenshot found in the current scan, or null.
	 */
	private ThirdMedia screenshotAgmMedia;

    private ThirdMedia dcimAgmMedia;

	/**
	 * 构造相册内容观察者对象
	 * @param context
	 * @param handler
	 * @param code
	 */
	public EglsObserver(Context context, Handler handler, int code) {
		// Passing the handler to super makes onChange run on that handler's thread.
		super(handler);

		mContext = context;
		mHandler = handler;
		messageCode = code;
	}

	@Override
	public void onChange(boolean selfChange) {

		super.onChange(selfChange);

        // Reset on every change so each scan starts with nothing chosen.
        isGetMedia = false;

		isSetScreenshot = false;

		isSetDCIM = false;


		screenshotAgmMedia = null;

        dcimAgmMedia = null;

		Uri uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		if (isEnterGame) {

			// Sorting by _ID descending makes the first match in each category the newest image.
			Cursor cursor = mContext.getContentResolver().query(uri, null,
					null, null, MediaStore.Images.Media._ID + " desc");

			if (cursor != null) {

				// Only growth is reported; e.g. count 10 and 11 rows scans, while 9 rows only
				// lowers count.
				if (cursor.getCount() > count) {
					count = cursor.getCount();

					while (cursor.moveToNext()) {
						String mediaData = cursor
								.getString(cursor
										.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

						// DCIM is tested first, so a path containing both words, such as
						// DCIM/Screenshots, counts as DCIM.
						if (!isSetDCIM &&
                                mediaData.toLowerCase(Locale.getDefault())
								.contains("dcim")) {

							/* 获取DCIM */
							setDCIM(cursor, mediaData);

						} else if (!isSetScreenshot &&
								mediaData.toLowerCase(Locale.getDefault())
								.contains("screenshots")) {

							/* 获取Screenshots */
							setScreenshot(cursor, mediaData);

						} else if (mediaData.toLowerCase(Locale.getDefault())
								.contains("截屏")) {

							/* 获取Screenshots */
							setScreenshot(cursor, mediaData);

						}

                    }

					cursor.close();

					/* 回调结果判定 */

                    ThirdMedia agmMedia = null;

					// Choice: no screenshot gives the DCIM image (possibly null); otherwise no
					// DCIM image gives the screenshot; with both, the larger ID wins.
					if (!isGetMedia) {
						if (screenshotAgmMedia == null
								|| screenshotAgmMedia.getData().length() == 0) {
                            agmMedia = dcimAgmMedia;
							isGetMedia = true;
						}
					}

					if (!isGetMedia) {
						if (dcimAgmMedia == null
								|| dcimAgmMedia.getData().length() == 0) {
                            agmMedia = screenshotAgmMedia;
							isGetMedia = true;
						}
					}

					if (!isGetMedia) {
						if (screenshotAgmMedia.getData().length() > 0
								&& dcimAgmMedia.getData().length() > 0) {
							/* 两者都有时取ID较大（较新）的内容 */
							if (screenshotAgmMedia.getId() > dcimAgmMedia
									.getId()) {
                                agmMedia = screenshotAgmMedia;
							} else {
                                agmMedia = dcimAgmMedia;
							}
							isGetMedia = true;
						}

					}

					if (mHandler != null) {
						// Sent even when neither kind was found, with a null object.
						mHandler.obtainMessage(messageCode, agmMedia)
								.sendToTarget();
					}

				} else {

					// A smaller gallery (images deleted) lowers the count, so the next new image is seen.
					count = cursor.getCount();

					cursor.close();

				}
			}
		}

	}

	/**
	 * 恢复
	 */
	public void onResume() {

		// Taking the current total as baseline keeps images added while the game was away from
		// being reported.
		isEnterGame = true;

		try {

			/*
			 * 获取当前图片数量
			 */
			Uri uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

			Cursor cursor = mContext.getContentResolver().query(uri, null,
					null, null, MediaStore.Images.Media.DATA + " desc");

			if (cursor != null) {

				count = cursor.getCount();

				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 停止
	 */
	public void onStop() {
		// onChange then ignores changes and count is left unchanged until onResume.
		isEnterGame = false;
	}

	/**
	 * 设置Screenshots对象
	 * 
	 * @param cursor
	 * @param mediaData
	 */
	private void setScreenshot(Cursor cursor, String mediaData) {

		// Keeps only the first match, which is the newest because of the scan order.
		if (!isSetScreenshot) {
            screenshotAgmMedia = new ThirdMedia();
            screenshotAgmMedia.setData(mediaData);
			String mediaDisplayName = cursor
					.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
            screenshotAgmMedia.setDisplayName(mediaDisplayName);
			long mediaId = cursor.getLong(cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            screenshotAgmMedia.setId(mediaId);
			long mediaDateAdded = cursor.getLong(cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
            screenshotAgmMedia.setDateAdded(mediaDateAdded);
			String mediaMimeType = cursor
					.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
            screenshotAgmMedia.setMimeType(mediaMimeType);
			isSetScreenshot = true;
		}
	}

    /**
     * 设置DCIM对象
     *
     * @param cursor
     * @param mediaData
     */
    private void setDCIM(Cursor cursor, String mediaData) {

        if (!isSetDCIM) {
            dcimAgmMedia = new ThirdMedia();
            dcimAgmMedia.setData(mediaData);
            String mediaDisplayName = cursor
                    .getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
            dcimAgmMedia.setDisplayName(mediaDisplayName);
            long mediaId = cursor.getLong(cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            dcimAgmMedia.setId(mediaId);
            long mediaDateAdded = cursor.getLong(cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
            dcimAgmMedia.setDateAdded(mediaDateAdded);
            String mediaMimeType = cursor
                    .getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
            dcimAgmMedia.setMimeType(mediaMimeType);
            isSetDCIM = true;
        }
    }

}
