/*
 * An Activity that passes each lifecycle, key, new-intent and permission callback to the static
 * EglsGame API. It also implements EglsGameInteractionHandler, where every handler except exit is
 * empty. onCreate gives EglsGame the messager from TestLibManager and calls sdkInit when EglsGame
 * reports init, whatever the response code.
 */
package com.norlavex.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.norlavex.game.bean.EglsGameCommander;
import com.norlavex.game.components.EglsGame;
import com.norlavex.game.components.EglsGameMessager;
import com.norlavex.game.interfaces.EglsGameInitCallback;
import com.norlavex.game.interfaces.EglsGameInteractionHandler;

public class TestActivity extends Activity implements EglsGameInteractionHandler ,View.OnClickListener 
{

	/**
	 * The messager built by TestLibManager, kept for the whole Activity lifetime.
	 */
	private EglsGameMessager mEglsGameMessager;

	private TextView tv;

	/**
	 * savedInstanceState is final so that the init callback can pass it to sdkInit later.
	 */
	protected void onCreate(final Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mEglsGameMessager = TestLibManager.getEglsGameMessager();
		EglsGame.onCreate(this, mEglsGameMessager, new EglsGameInitCallback() {
			@Override
			public void onInit(int responseCode, String errorInfo) {
				// responseCode and errorInfo are ignored, so sdkInit runs after a failed init as
				// well.
				sdkInit(savedInstanceState);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		EglsGame.onResume(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result of EglsGame is returned directly and super.onKeyDown is not called, so the
		// Activity's default key handling only happens if EglsGame provides it.
		return EglsGame.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return EglsGame.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EglsGame.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		EglsGame.onStop(this);
	}

	@Override
	protected void onDestroy() {
		// Each lifecycle override calls super first and then EglsGame.
		super.onDestroy();

		EglsGame.onDestroy(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		EglsGame.onNewIntent(this, intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		EglsGame.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	/**
	 * Does nothing; no view in this class registers this listener.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	private boolean isPressShift = false;

	/**
	 * Anchors the keyboard to the window's decor view, so no particular input field needs focus.
	 */
	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is hidden
		// explicitly.
		imm.showSoftInput(getWindow().getDecorView(),InputMethodManager.SHOW_FORCED);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Flag 0 hides the keyboard whether it was shown forced or implicitly.
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);
	}

	@Override
	public void exit() {
		finish();
	}

	/**
	 * Called from the init callback in onCreate with the saved-state bundle; it does nothing.
	 */
	@Override
	public void sdkInit(Bundle bundle) {
	}

	@Override
	public void callbackInitOK() {
	}

	/**
	 * Login, logout, user center and the other command handlers below take no action, so commands
	 * routed here are dropped.
	 */
	@Override
	public void sdkLogin(EglsGameCommander.LoginCmd loginCmd) {
	}

	@Override
	public void sdkLogout(EglsGameCommander.LogoutCmd logoutCmd) {
	}

	@Override
	public void sdkUserCenter(EglsGameCommander.UserCenterCmd userCenterCmd) {
	}

	@Override
	// 切换账号
	public void sdkChangeAccount(EglsGameCommander.SwitchAccountCmd switchAccountCmd) {
	}

	@Override
	/** 设置工具箱 */
	public void sdkSetToolBox(EglsGameCommander.SetFloatViewCmd setToolBoxCmd) {
	}

	/** 点击支付 */
	@Override
	public void sdkPayment(EglsGameCommander.PurchaseCmd purchaseCmd) {
	}

	@Override
	public void sdkExitApp(String[] params) {
	}

	@Override
	public void sdkStartApp(String[] params) {
	}

	@Override
	public void sdkAuthSuccess(String[] params) {
	}

	@Override
	public void sdkAuthFailed(String[] params) {
	}

	@Override
	public void sdkBackLogin(String[] params) {
	}

	@Override
	public void sdkCustomerService(EglsGameCommander.CustomerServiceCmd customerServiceCmd) {
	}

	@Override
	public void netConnChange(String[] params) {
	}

	/**
	 * The user data handlers for entering the game, creating a role, logging out, exiting,
	 * levelling up, choosing a server and VIP level-up all ignore their UserInfoSubmitCmd.
	 */
	@Override
	public void sdkEnterGameData(EglsGameCommander.UserInfoSubmitCmd userInfoSubmitCmd) {

	}

	@Override
	public void sdkCreateRoleData(EglsGameCommander.UserInfoSubmitCmd userInfoSubmitCmd) {

	}

	@Override
	public void sdkLogoutData(EglsGameCommander.UserInfoSubmitCmd userInfoSubmitCmd) {

	}

	@Override
	public void sdkExitGameData(EglsGameCommander.UserInfoSubmitCmd userInfoSubmitCmd) {

	}

	@Override
	public void sdkRoleLevelUpData(EglsGameCommander.UserInfoSubmitCmd userInfoSubmitCmd) {

	}

	@Override
	public void sdkPlayerSelectServerData(EglsGameCommander.UserInfoSubmitCmd userInfoSubmitCmd) {

	}

	@Override
	public void sdkVipLevelUpData(EglsGameCommander.UserInfoSubmitCmd userInfoSubmitCmd) {

	}

	/**
	 * The share handlers, including those for each named service, all ignore their command.
	 */
	@Override
	public void sdkShare(EglsGameCommander.SDKShareCmd sdkShareCmd) {

	}

	@Override
	public void sdkBeginnerMissionStatus(EglsGameCommander.BeginnerMissionStatusCmd cmd) {

	}

	@Override
	public void sdkGameResourcesStatus(EglsGameCommander.GameResourcesStatusCmd gameResourcesStatusCmd) {

	}

	@Override
	public void sdkWeChatShare(EglsGameCommander.ShareCmd shareCmd) {

	}

	@Override
	public void sdkWeiBoShare(EglsGameCommander.ShareCmd shareCmd) {

	}

	@Override
	public void sdkQQShare(EglsGameCommander.ShareCmd shareCmd) {

	}

	@Override
	public void sdkFacebookShare(EglsGameCommander.ShareCmd shareCmd) {

	}

	@Override
	public void sdkLINEShare(EglsGameCommander.ShareCmd shareCmd) {

	}

	@Override
	public void sdkNaverCafeShare(EglsGameCommander.ShareCmd shareCmd) {

	}

	@Override
	public void sdkGameActivity(EglsGameCommander.GameActivityCmd gameActivityCmd) {

	}

}
