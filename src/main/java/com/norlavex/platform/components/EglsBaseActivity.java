package com.norlavex.platform.components;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * EglsBaseActivity
 * <p>
 * Base of the platform pages. Each lifecycle step is reported to EglsPlatformHelper, which keeps
 * the page stack and hands the server's replies to the page in front through
 * handleResultFromHelper. onCreate builds the page at once (initData, initViews, changeUI(null)),
 * so a subclass can use its views right after super.onCreate.
 */
public abstract class EglsBaseActivity extends Activity {

    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EglsPlatformHelper.getInstance().onPageCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EglsPlatformHelper.getInstance().onPageStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EglsPlatformHelper.getInstance().onPageResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EglsPlatformHelper.getInstance().onPagePause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EglsPlatformHelper.getInstance().onPageStop(this);
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        super.onDestroy();
        EglsPlatformHelper.getInstance().onPageDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EglsPlatformHelper.getInstance().onPageResult(this, requestCode, resultCode, data);
    }

    /**
     * Shows a modal, non-cancelable progress indicator while a request is on its way.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows the view, or hides it without leaving room for it.
     */
    protected void show(View view, boolean isShown) {
        view.setVisibility(isShown ? View.VISIBLE : View.GONE);
    }

    /**
     * A reply of the server (or of a channel SDK) while this page is in front.
     *
     * @param state 1 the server answered; 0 or 2 the request failed on the way
     * @param requestCode Action.Request ordinal
     * @param responseCode Action.Response ordinal, or -1 on a failed request
     * @param message the server's message
     */
    protected abstract void handleResultFromHelper(int state, int requestCode, int responseCode, String message);

    protected abstract void initData();

    protected abstract void initViews();

    /**
     * Shows the part of the page that fits the current action; currentView is the view that asked
     * for the change, or null when the page is built.
     */
    protected abstract void changeUI(View currentView);

    /**
     * The close button (false) or the background (true) was pressed.
     */
    protected abstract void onPressCross(boolean backgroundIsClicked);
}
