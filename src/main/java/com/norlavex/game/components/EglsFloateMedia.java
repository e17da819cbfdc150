/*
 * Shows one shared video player view over the activity's root layout. prepare() builds a new
 * player, first closing a visible one, and then sets its position, listener, control visibility
 * and video path. open() attaches the player to the root; close() removes it and drops the
 * reference. Each playback therefore needs prepare() before open().
 */
package com.norlavex.game.components;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.norlavex.game.views.EglsFloateMediaPlayer;
import com.norlavex.support.base.Settings;
import com.norlavex.support.interfaces.OnVideoPlayListener;
import com.norlavex.support.utils.ViewUtil;

/**
 * 悬浮视频播放器
 */
public class EglsFloateMedia {
	
	/**
	 * Action codes: 0 play, 1 skip, -1 automatic; video modes: 0 activity, 1 floating view.
	 */
	public static final int ACTION_TYPE_PLAY = 0; //播放
	public static final int ACTION_TYPE_SKIP = 1; //跳过
	public static final int ACTION_TYPE_AUTO = -1; //自动
	public static final int VIDEO_MODE_ACTIVITY = 0; //Activity模式
	public static final int VIDEO_MODE_FLOATE = 1; //floate模式
	
	private static EglsFloateMedia instance;
	
	private boolean isVisibility = false;
	private EglsFloateMediaPlayer mAGMFloateMediaPlayer;
	private FrameLayout mContainer;
	/**
	 * Applied only inside prepare(), so a listener set after prepare() reaches the next player,
	 * not the current one.
	 */
	private OnVideoPlayListener mOnVideoPlayListener;

	private EglsFloateMedia() {}

	public static EglsFloateMedia getInstance() {
		if (instance == null) {
			instance = new EglsFloateMedia();
		}
		return instance;
	}

	public void init(final Activity activity) {
		
	}

	public void prepare(final Activity activity, String path, float scaleX, float scaleY, float scaleW, float scaleH, boolean isEnableControl, boolean isEnableSkip, boolean isEnableStretch) {
		// 如果已经打开，先关闭
		if (isVisibility) {
			close(activity);
		}
		// 设置视频控制按钮和显示位置
		mAGMFloateMediaPlayer = new EglsFloateMediaPlayer(activity, scaleW, scaleH, isEnableStretch);
		// Position is a fraction of the device display size: with a display width of 1920 and
		// scaleX 0.25, the player starts at X = 480.
		mAGMFloateMediaPlayer.setX(Settings.deviceDisplayWidth * scaleX);
		mAGMFloateMediaPlayer.setY(Settings.deviceDisplayHeight * scaleY);
		if (mOnVideoPlayListener != null) {
			mAGMFloateMediaPlayer.setOnVideoPlayListener(mOnVideoPlayListener);
		}
		if (isEnableControl) {
			mAGMFloateMediaPlayer.setCenterControllerVisibility(View.VISIBLE);
		} else {
			mAGMFloateMediaPlayer.setCenterControllerVisibility(View.GONE);
		}
		if (isEnableSkip) {
			mAGMFloateMediaPlayer.setSkipVisibility(View.VISIBLE);
		} else {
			mAGMFloateMediaPlayer.setSkipVisibility(View.GONE);
		}
		mAGMFloateMediaPlayer.setVideoPath(path);
	}

	public void open(final Activity activity) {
		FrameLayout container = ViewUtil.getRoot(activity);
		// Does nothing without a root layout or a prepared player, but mContainer still takes the
		// current root.
		if (container == null || mAGMFloateMediaPlayer == null) {
			mContainer = container;
			return;
		}
		// A player already in this root is left alone. One held by the previous root is removed
		// and counted as not visible, so it can be added here.
		if (mAGMFloateMediaPlayer.getParent() != container) {
			if (mContainer != null && mAGMFloateMediaPlayer.getParent() == mContainer) {
				mContainer.removeView(mAGMFloateMediaPlayer);
				isVisibility = false;
			}
			mContainer = container;
			// 如果已经打开，就不要再打开
			if (!isVisibility) {
				// 添加播放器
				container.addView(mAGMFloateMediaPlayer);
				isVisibility = true;
			}
		}
	}

	public void close(final Activity activity) {
		FrameLayout container = ViewUtil.getRoot(activity);
		if (isVisibility) {
			if (mAGMFloateMediaPlayer != null && container != null) {
				// 移除播放器
				container.removeView(mAGMFloateMediaPlayer);
				// The player is dropped only when it is actually removed; if there is no root,
				// visibility is cleared but the player is kept.
				mAGMFloateMediaPlayer = null;
			}
			isVisibility = false;
		}
		if (mContainer == container) {
			mContainer = null;
		}
	}

	public boolean isVisibility() {
		return isVisibility;
	}

	public void setOnVideoPlayListener(OnVideoPlayListener listener) {
		mOnVideoPlayListener = listener;
	}
}
