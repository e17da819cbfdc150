package com.norlavex.lib;

/**
 * Implemented by the main activity. EglsLibController.ShareInstance returns null when the activity
 * does not implement it, and the controller keeps the activity cast to this type. Values set in
 * sdkInit reach scripts through setLibStatusByScript as "libVersion@loginMode@payMode".
 */
public interface EglsLibInterface {
	/**
	 * According to setting current environment into integration , update or
	 * other status , useful for initialization differences
	 * 
	 * eg: int wlibVersion; //wLibVersion , the green version , nomarl version...
	 * int wLoginMode; // wLoginMode , the quick login way ,only show login way,
	 * etc.. int wPayMode; // wPayMode ,the current payment mode
	 * EglsLibController.ShareInstance().setLibVersion(wlibVersion);
	 * EglsLibController.ShareInstance().setLoginMode(wLoginMode);
	 * EglsLibController.ShareInstance().setPayMode(wPayMode);
	 */
	public void sdkInit();

	/**
	 * Callback that onCreate finished sdkInit
	 */
	public void callbackInitOK();

	/**
	 * According to set up SDK login , logout , payment methods , show the
	 * interface
	 * 
	 * for function delegate , used as a delegate function in docSendActionInfo
	 * 
	 * 
	 * if wMode not equal -1 , the SDK will perform a matching function , or
	 * return to the script as the result printed : -1 -> test code , feedbackmsg
	 * : "test_code" -1~~1 - > SDK exits, jump to the login page directly; 1 -> />
	 * message.printMsg("loginOK","userid " , usertoken);//login succeed 0 -> />
	 * message.printMsg("loginCancel"); // cancel login or registration screen
	 * -1 -> />message.printMsg("loginError");// login wrong or now SDK has
	 * finished , then send a message to return to the script
	 * 
	 * 
	 * sdk_login(int wMode , String authorizationData , authorizationData ,
	 * authorizationData) 1 -> login 2 -> logout
	 * 
	 * reference : nativeSetString("platform","egame");
	 * nativeSetString("platformVersion","3");
	 * nativeSetString("platformDevice","");
	 * nativeSetString("purchaseType","1");
	 * 
	 * nativeGetMessage()
	 */

	public void sdkLogin(String[] val);

	public void sdkLogout(String[] val);

	public void sdkChangeAccount(String[] val);

	/**
	 * According to set up SDK login , logout , payment methods , show the
	 * interface
	 * 
	 * 
	 * example : sdk_payment( LeafId_wLeafId , ProductId_wProductId ,
	 * PayType_wPayType )
	 * 
	 * wLeafId -> can not pass the value wProductId -> can not pass the value
	 * wPayType -> can not pass the value
	 */

	public void sdkPayment(String[] val);

	/**
	 * According to set up SDK login , logout , payment methods , show the
	 * interface
	 * 
	 * for function delegate , used as a delegate function in docSendActionInfo
	 * 
	 * 
	 * if wMode not equal -1 , the SDK will perform the corresponding function ,
	 * or return to the script as the result printed : -1 -> test code ,
	 * feedbackmsg : "test_code" 0 -> SDK interface does not show later just
	 * back to the script ; -1 -> printed to the message.printMsg("close toolBox
	 * finish");
	 * 
	 * 
	 * ToolBox_ON -> ToolBox is on ToolBox_OFF -> ToolBox is off
	 * 
	 * example : sdk_setToolBox( wMode ,wPattern )
	 */

	public void sdkSetToolBox(String[] val);

	/**
	 * According to set up SDK login , logout , payment methods , show the
	 * interface
	 * 
	 * for function delegate , used as a delegate function in docSendActionInfo
	 * 
	 * 
	 * bake return value to the script
	 * 
	 * example : sdk_startApp( wPackageName, wParames)
	 * 
	 * 
	 * wPackageName -> package name wParames -> package
	 * parameters ( can be empty "" )
	 */

	public void sdkStartApp(String[] val);

	/**
	 * According to set up SDK login , logout , payment methods , show the
	 * interface
	 * 
	 * for function delegate , used as a delegate function in docSendActionInfo
	 * 
	 * 
	 * sdk_statisticData(String wMode, String l_userSerial, String
	 * l_userBaseInfo, String l_userExtInfo, String l_serial) wMode -> comparing
	 * the value as a parameter ( 0 , 1-> yes and 2 -> end ) value:
	 * l_userSerial -> l_userBaseInfo -> l_userExtInfo -> l_serial ->
	 * 
	 * 
	 * example : sdk_statisticData
	 * ("0","userSerial","userBaseInfo","userExtInfo","serial" )
	 */

	public void sdkStatisticData(String[] val);

	/**
	 * According to set up SDK login , logout , payment methods , show the
	 * interface
	 * 
	 * 
	 * called when the game server to create a role into function
	 * 
	 * 
	 * example : sdk_registerSucceed( pParam )
	 * 
	 * pParam -> parameter values in the following table : "uid" userid
	 * "userName" user name "userLevel" user level
	 */

	public void sdkRegisterSucceed(String[] val);

	/**
	 * According to set up SDK login , logout , payment methods , show the
	 * interface
	 * 
	 * 
	 * create role when the game called
	 * 
	 * for function delegate , used as a delegate function in docSendActionInfo
	 * 
	 * 
	 * example : sdk_createRoleData( pParam )
	 * 
	 * pParam -> 1 -> game partition ID value: "wGameZoneId" 2 -> the game
	 * partition name value: "wGameSaveAreaName" 3 -> player's role ID value:
	 * "wRoleId" 4 -> player's role names: "wRoleName" 5 -> people roles at
	 * level value: "wRoleLevel"
	 */
	public void sdkCreateRoleData(String[] val);

	/**
	 * According to set up SDK login , logout , payment methods , show the
	 * interface
	 * 
	 * 
	 * called when creating the role into the game function
	 * 
	 * for function delegate , used as a delegate function in docSendActionInfo
	 * 
	 * 
	 * example : sdk_enterGameData( pParam )
	 * 
	 * pParam -> 1 -> game partition ID value: "wGameZoneId" 2 -> the game
	 * partition name value: "wGameSaveAreaName" 3 -> player's role ID value:
	 * "wRoleId" 4 -> player's role names: "wRoleName" 5 -> people roles at
	 * level value:"wRoleLevel" 6 -> player's balance value:"wRoleBalance" 7 ->
	 * people roles faction value:"wRoleFactionId" 8 -> players in guild names
	 * value:"wRoleFactionName" 9 -> player’s professional value:"wRoleProfess"
	 */

	public void sdkEnterGameData(String[] val);

	/**
	 * According to set up SDK login , logout , payment methods , show the
	 * interface
	 * 
	 * 
	 * called when login or create a new role function
	 * 
	 * 
	 * example : sdk_loginSucceed( "aaa" )
	 * 
	 * "aaa" -> pParam
	 */

	public void sdkLoginSucceed(String[] val);

	/**
	 * According to set up SDK login , logout , payment methods , show the
	 * interface
	 * 
	 * 
	 * called when feedbackmsg sent functions
	 * 
	 * 
	 * sdk_feedAction(String mes) mes ->
	 * 
	 * example : sdk_senddocMsg("aaa")
	 * 
	 * "aaa" -> pParam
	 */

	public void sdkFeedAction(String[] val);

	public void sdkUserCenter(String[] val);

	/**
	 * EglsLibController.exitGame calls this and then calls finishRender on the container's GL
	 * view. restartApp reaches it only after starting the restart service.
	 */
	public void exitgame(); // exit game function

	public void reDoSomthing(int type, String[] val);

	public void netConnChange(String[] val);

}
