package com.norlavex.game.views;

import android.app.Activity;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norlavex.speedshark.R;
import com.norlavex.support.views.EglsKeyBackListenerEditText;

/**
 * The floating text input bar of the game: a text field and a confirm button in one row, as wide
 * as its container and {@link #getDisplayHeight()} high. EglsFloateInput places it above the
 * keyboard and reads the text back.
 */
public class EglsFloateInputBox extends LinearLayout {

    /** Height of the bar in dp. */
    private static final int BAR_HEIGHT_DP = 56;

    private final EglsKeyBackListenerEditText etInput;
    private final Button btnConfirm;
    private final int displayHeight;

    public EglsFloateInputBox(Activity activity) {
        super(activity);
        displayHeight = (int) (BAR_HEIGHT_DP * activity.getResources().getDisplayMetrics().density + 0.5f);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, displayHeight));

        etInput = new EglsKeyBackListenerEditText(activity);
        etInput.setId(R.id.egls_agm_input_edit);
        etInput.setSingleLine(true);
        addView(etInput, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        btnConfirm = new Button(activity);
        btnConfirm.setId(R.id.egls_agm_input_confirm);
        btnConfirm.setText(R.string.egls_support_dialog_text_2);
        addView(btnConfirm, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setImeOptions(int imeOptions) {
        etInput.setImeOptions(imeOptions);
    }

    public View getConfirmButton() {
        return btnConfirm;
    }

    public EditText getEditText() {
        return etInput;
    }

    public void setOnKeyBackListener(EglsKeyBackListenerEditText.OnKeyBackListener listener) {
        etInput.setOnKeyBackListener(listener);
    }

    /**
     * The width the bar is shown with, or 0 while it is not shown.
     */
    public int getDisplayWidth() {
        return isShown() ? getWidth() : 0;
    }

    /**
     * The height of the bar in pixels.
     */
    public int getDisplayHeight() {
        return displayHeight;
    }

    public void setText(String text) {
        etInput.setText(text);
    }

    public String getText() {
        return etInput.getText().toString();
    }

    /**
     * Sets the field's input type (an android.text.InputType value).
     */
    public void setInputType(int inputType) {
        etInput.setInputType(inputType);
    }

    /**
     * Limits the text to the given number of characters.
     */
    public void setMax(int max) {
        etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }
}
