/*
 * Shows one shared text input box over the activity's root layout and reports the result to native
 * code. open() builds the box once and wires its confirm button and the keyboard action to
 * finish(), which sends the edited text. It wires the back key to close(), which sends back the
 * text the box opened with. open() only attaches the views and schedules the keyboard. reset()
 * receives root and visible display sizes; it marks the box visible and places it above the
 * keyboard, or closes it when the keyboard is gone. mContainer records which root currently holds
 * the box.
 */
package com.norlavex.game.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlavex.game.natives.EglsGameNativeHelper;
import com.norlavex.game.views.EglsFloateInputBox;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.ViewUtil;
import com.norlavex.support.views.EglsKeyBackListenerEditText;

/**
 * 悬浮文本输入框
 */
public class EglsFloateInput {
	
	/**
	 * getInstance() creates the singleton on its first call, without synchronization.
	 */
	private static EglsFloateInput instance;
	
	/**
	 * Only reset() sets this to true, once the keyboard has shrunk the display; open() never does.
	 * close() and finish() also accept a box whose display width is above zero, so they still work
	 * before reset() has run.
	 */
	private boolean isVisibility = false;
	private EglsFloateInputBox mAGMFloateInputBox;
	private ImageView ivBackground;
	private FrameLayout mContainer;
	/**
	 * The text the box opened with; close() sends it back unchanged, so cancelling with the back
	 * key restores the previous value.
	 */
	private String originalText = "";
	
	private EglsFloateInput() {}

	public static EglsFloateInput getInstance() {
		if (instance == null) {
			instance = new EglsFloateInput();
		}
		return instance;
	}

	/**
	 * Must run before open(), because open() adds ivBackground to the layout.
	 */
	public void init(final Activity activity) {
		// 输入框透明背景
		ivBackground = new ImageView(activity);
		ivBackground.setBackgroundColor(Color.TRANSPARENT);
	}

	public void open(final Activity activity, String content, int inputType, int max) {
		FrameLayout container = ViewUtil.getRoot(activity);
		// The box and its listeners are built once and reused by every later open; the listeners
		// keep the activity passed to the first open.
		if (mAGMFloateInputBox == null) {
			mAGMFloateInputBox = new EglsFloateInputBox(activity);

			// 输入法不使用全屏提取界面
			mAGMFloateInputBox.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			mAGMFloateInputBox.getConfirmButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish(activity);
				}
			});
			// 输入法确认按钮提交输入
			mAGMFloateInputBox.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
					finish(activity);
					// Returning false also lets the default editor action handling run.
					return false;
				}
			});
			mAGMFloateInputBox.setOnKeyBackListener(new EglsKeyBackListenerEditText.OnKeyBackListener() {
				@Override
				public void onKeyBack(KeyEvent event) {
					EglsTester.printDebug("OnKeyBackListener -> onKeyBack():event.action = " + event.getAction());
					EglsTester.printDebug("OnKeyBackListener -> onKeyBack():event.keyCode = " + event.getKeyCode());
					
					// 判断输入框是否可视
					if (mAGMFloateInputBox.getDisplayWidth() > 0) {
						close(activity);
					}
				}
			});
		}
		// With no root layout there is nothing to attach to, so the call returns after setting
		// mContainer to the current root, which is null in this case.
		if (container == null || mAGMFloateInputBox == null) {
			mContainer = container;
			return;
		}
		// If the box already sits in this root, nothing happens. Otherwise it is first detached
		// from the root recorded in mContainer, because a view can have only one parent.
		if (mAGMFloateInputBox.getParent() != container) {
			if (mContainer != null && mAGMFloateInputBox.getParent() == mContainer) {
				mContainer.removeView(mAGMFloateInputBox);
				mContainer.removeView(ivBackground);
			}
			mContainer = container;
			// 如果已经打开，就不要再打开
			if (!isVisibility) {
				// 打开输入框
				originalText = content;
				mAGMFloateInputBox.setText(originalText);
				mAGMFloateInputBox.setInputType(inputType);
				// A max of zero or less leaves the box's current length limit unchanged.
				if (max > 0) {
					mAGMFloateInputBox.setMax(max);
				}
				// The transparent full-size background is added before the box, so it lies
				// underneath it.
				container.addView(ivBackground, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				container.addView(mAGMFloateInputBox);
				// 设置光标
				activity.getWindow().getDecorView().postDelayed(new Runnable() {
					@Override
					public void run() {
						// The 300 ms delay lets the newly added view attach before focus and the
						// soft keyboard are requested; the cursor is then placed at the end of the
						// text.
						InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm != null) {
							mAGMFloateInputBox.getEditText().requestFocus();
							imm.showSoftInput(mAGMFloateInputBox.getEditText(), 0);
							mAGMFloateInputBox.getEditText().setSelection(mAGMFloateInputBox.getText().length());
						}
					}
				}, 300);
			}
		}
	}

	/**
	 * A visible height below the root height means the soft keyboard is up. Example: root height
	 * 1080, display height 600 and box height 120 give a box as wide as the display at Y = 600 -
	 * 120 = 480, just above the keyboard. When the heights match again, a visible box is closed.
	 */
	public void reset(final Activity activity, int rootScreenWidth, int rootScreenHeight, int displayScreenWidth, int displayScreenHeight) {
		if (displayScreenHeight < rootScreenHeight) {
			// 打开输入框
			if (!isVisibility) {
				if (mAGMFloateInputBox != null) {
					int width = displayScreenWidth;
					int height = mAGMFloateInputBox.getDisplayHeight();
					mAGMFloateInputBox.setLayoutParams(new FrameLayout.LayoutParams(width, height));
					mAGMFloateInputBox.setX(0);
					mAGMFloateInputBox.setY(displayScreenHeight - mAGMFloateInputBox.getDisplayHeight());
					isVisibility = true;
				}
			}
		} else {
			// 关闭输入框
			if (isVisibility) {
				getInstance().close(activity);
				isVisibility = false;
			}
		}
	}

	public void close(final Activity activity) {
		FrameLayout container = ViewUtil.getRoot(activity);
		// The original text is sent only if it is non-empty; then the keyboard is hidden and both
		// views are removed.
		if ((isVisibility || (mAGMFloateInputBox != null && mAGMFloateInputBox.getDisplayWidth() > 0)) && mAGMFloateInputBox != null && container != null) {
			if (!FormatUtil.isEmpty(originalText)) {
				EglsGameNativeHelper.nativeSetInputString(originalText);
			}
			// 关闭输入框
			InputMethodManager inputMManager = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMManager.hideSoftInputFromWindow(mAGMFloateInputBox.getEditText().getWindowToken(), 0);
			container.removeView(mAGMFloateInputBox);
			container.removeView(ivBackground);
			isVisibility = false;
		}
		// mContainer is cleared only when it is this activity's root, so a call from another
		// activity leaves the other root's record intact.
		if (mContainer == container) {
			mContainer = null;
		}
	}
	
	//关闭输入组件
	public void finish(final Activity activity) {
		FrameLayout container = ViewUtil.getRoot(activity);
		// Same checks as close(), but this sends the text now in the box, even when it is empty,
		// instead of the original text.
		if ((isVisibility || (mAGMFloateInputBox != null && mAGMFloateInputBox.getDisplayWidth() > 0)) && mAGMFloateInputBox != null && container != null) {
			// 回调后关闭文本输入框
			EglsGameNativeHelper.nativeSetInputString(mAGMFloateInputBox.getText());
			// 关闭输入框
			InputMethodManager inputMManager = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMManager.hideSoftInputFromWindow(mAGMFloateInputBox.getEditText().getWindowToken(), 0);
			container.removeView(mAGMFloateInputBox);
			container.removeView(ivBackground);
			isVisibility = false;
		}
		if (mContainer == container) {
			mContainer = null;
		}
	}

	public boolean isVisibility() {
		return isVisibility;
	}

	public EglsFloateInputBox getInputBox() {
		return mAGMFloateInputBox;
	}
}
