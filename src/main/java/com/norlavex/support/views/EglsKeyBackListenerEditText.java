package com.norlavex.support.views;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that tells its {@link OnKeyBackListener} of the back key before the input method
 * sees it (and closes), so that the owner can act while the keyboard is still up.
 */
public class EglsKeyBackListenerEditText extends EditText {

    /**
     * Told of the back key's release while the field has the input.
     */
    public interface OnKeyBackListener {
        void onKeyBack(KeyEvent event);
    }

    private OnKeyBackListener mOnKeyBackListener;

    public EglsKeyBackListenerEditText(Context context) {
        super(context);
    }

    public void setOnKeyBackListener(OnKeyBackListener listener) {
        mOnKeyBackListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mOnKeyBackListener != null) {
            mOnKeyBackListener.onKeyBack(event);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
