package com.norlavex.lib;

import android.app.Activity;
import android.view.View;

/**
 * The game view on Android 4.0 (API 14) and later, where the navigation bar can be hidden too.
 */
public class DemoGLSurfaceViewUpFour extends DemoGLSurfaceView {

	public DemoGLSurfaceViewUpFour(Activity activity) {
		super(activity);
	}

	/**
	 * Hides the status bar and the navigation bar over the game; they come back for a while on a
	 * swipe from the edge.
	 */
	@Override
	public void setFullScreen() {
		super.setFullScreen();
		setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
}
