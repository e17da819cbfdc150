package com.norlavex.support.interfaces;

import com.norlavex.support.beans.TradeInfo;

import java.util.Map;

/**
 * SDKActionHandler.java
 * SDKActionHandler
 *
 */
public interface SDKActionHandler {
    /**
     * 处理Init
     *
     * @param result 结果 0:成功<br/>
     *               1:失败<br/>
     * @param msg 错误提示
     */
    public void onHandleInit(final int result, final String msg);

    /**
     * 处理Login
     *
     * @param result 结果
     * @param loginChannel		登录渠道
     * @param uid				用户UID
     * @param token				用户TOKEN
     * @param nickname			昵称
     * @param extraData			JSONObject: String
     */
    public void onHandleLogin(final int result, final String loginChannel, final String uid, final String token,
                              final String nickname, final String extraData);

    /**
     * 处理Logout
     */
    public void onHandleLogout();

    /**
     * 处理Profile
     *
     * @param result 结果
     * @param profile Profile
     */
    public void onHandleProfile(final int result, final String profile);

    /**
     * 处理Purchase
     *
     * @param result 结果 0:开始结算请求<br/>
     *               1:结算成功<br/>
     *               2:结算异常<br/>
     *               3:Cancel<br/>
     *               4:失败<br/>
     *               5:结算开始<br/>
     * @param purchaseInfo 购买信息
     * @param msg 错误提示
     */
    public void onHandlePurchase(final int result, final TradeInfo purchaseInfo, final String msg);

    /**
     * 处理Share
     *
     * @param result 结果 0:开始Share<br/>
     *               1:Share成功<br/>
     *               2:失败<br/>
     *               3:cancel<br/>
     * @param shareType share类型 0:Text<br/>
     *                             1:Picture<br/>
     *                             2:Link<br/>
     *                             3:Link
     * @param msg 错误提示
     */
    public void onHandleShare(final int result, final int shareType, final String msg);

    /**
     * 处理Agreement
     *
     * @param isAgree true 同意<br/>
     *                false 中止
     */
    public void onHandleAgreement(final boolean isAgree);

    /**
     * 处理Exit
     *
     * @param isExit true 中止退出<br/>
     *               false 退出
     */
    public void onHandleExit(final boolean isExit);

    /**
     * AppsFlyer数据处理
     *
     * @param result 结果 0:Conversion Data Success<br/>
     *               1:Conversion Data Fail<br/>
     *               2:Attribute Link Success<br/>
     *               3:Attribute Link Fail<br/>
     * @param resultSource 信息来源 1:维持Conversion Data Request<br/>
     *                             2:维持Attribute Link <br/>
     * @param attributionData 信息
     */
    public void onHandleAppsFlyerData(final int result, final int resultSource, final Map<String, String> attributionData);

    /**
     * 处理SDK渠道数据统计后的处理(绑定)
     *
     * @param result 结果 0:Success 首次(SDK第一次进入服务器)<br/>
     *               1:Success(正常)<br/>
     *               2:Fail 错误(无法进入服务器渠道统计失败)<br/>
     *               3:Fail(正常,无AppsFlyer或者Adjust 或者是未统计到数据)<br/>
     * @param strChannel 渠道
     * @param strSdk SDK
     * @param strActivity Activity
     */
    public void onHandleChannelBind(final int result, final String strChannel, final String strSdk, final String strActivity);

    /**
     * 处理TokenFail问题
     */
    public void onHandleTokenFailure();

    /**
     * 处理ShowAD
     */
    public void onAdShow();

    /**
     * 处理SkipAD
     */
    public void onAdSkip();

    /**
     * 处理ADClose
     */
    public void onAdClose();

    /**
     * 处理ADError
     */
    public void onAdError();
}
