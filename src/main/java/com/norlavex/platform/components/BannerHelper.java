/*
 * Shows a notice as a dialog over an activity, unless its text equals the one the player last
 * chose to hide, which is kept in private shared preferences. showBanner builds the dialog and
 * keeps it in the single shared instance. onPause dismisses it when the pausing activity is its
 * owner.
 */
package com.norlavex.platform.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.norlavex.platform.R;
import com.norlavex.support.utils.LogUtil;

/**
 * BannerHelper
 * <p>
 * Shows the platform's banner (a notice) over the game. With the banner switch on, the notice
 * offers "do not show again", which keeps that notice from being shown again on this device.
 */
public class BannerHelper {

    private static final String PREFERENCES = "egls_banner";
    /**
     * Only one hidden text is stored, so hiding a new notice lets an earlier hidden one show
     * again.
     */
    private static final String KEY_HIDDEN_CONTENT = "hidden_content";

    private static BannerHelper instance = null;

    private AlertDialog bannerDialog = null;

    public synchronized static BannerHelper getInstance() {
        if (instance == null) {
            instance = new BannerHelper();
        }
        return instance;
    }

    private BannerHelper() {}

    public void showBanner(final Activity activity, final String content, boolean isEnableBannerSwitch) {
        final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // A null notice shows nothing. A changed text no longer matches the stored one, so it is
        // shown again.
        if (content == null || content.equals(preferences.getString(KEY_HIDDEN_CONTENT, null))) {
            LogUtil.debug("BannerHelper -> showBanner():hidden");
            return;
        }
        LogUtil.debug("BannerHelper -> showBanner():content = " + content);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(content);
        // Without the switch there is no check box, so closing never stores a hidden text.
        final CheckBox cbHide = isEnableBannerSwitch ? new CheckBox(activity) : null;
        if (cbHide != null) {
            cbHide.setId(R.id.cb_banner_hide);
            cbHide.setText(R.string.egls_agp_banner_hide);
            builder.setView(cbHide);
        }
        builder.setPositiveButton(R.string.egls_agp_banner_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (cbHide != null && cbHide.isChecked()) {
                    preferences.edit().putString(KEY_HIDDEN_CONTENT, content).apply();
                }
                dialog.dismiss();
            }
        });
        // Only the latest dialog is kept; an earlier one still showing is no longer reached by
        // onPause.
        bannerDialog = builder.create();
        bannerDialog.show();
    }

    public void onPause(Activity activity) {
        // The owner check keeps another activity's pause from closing this dialog.
        if (bannerDialog != null && bannerDialog.isShowing() && bannerDialog.getOwnerActivity() == activity) {
            bannerDialog.dismiss();
        }
    }
}
