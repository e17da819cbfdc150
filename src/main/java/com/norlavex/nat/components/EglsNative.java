/*
 * Bridges Java to the native library libeglsnative: apart from initApplication and
 * handleNativeMessage, every method is declared native and has its body in that library. The
 * library is loaded once, when the class is first initialized, so the first call to any member
 * triggers the load. The set methods hand string values such as app, channel, version, device and
 * user-role data to the native side. The request methods return void, while the getters and
 * is-checks return a value straight from native code. handleNativeMessage is the only Java-bodied
 * method that reaches outside this class, relaying four values as a broadcast through the support
 * library.
 */
package com.norlavex.nat.components;

import android.app.Application;
import android.content.Intent;

import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.utils.LogUtil;

/**
 * 名称：EglsNative
 * 描述：客户端Native层渠道对接组件
 */

public class EglsNative {

    static {
        // Runs once at class initialization, and Android resolves the name to libeglsnative.so. If
        // the library cannot be loaded, UnsatisfiedLinkError propagates and later uses of the
        // class fail with NoClassDefFoundError, so no native method here can then be called.
        System.loadLibrary("eglsnative");
    }

    /**
     * Native初始化
     */
    public static void initApplication(Application application) {
        // 调用Native初始化
        initialize();
    }

    /**
     * Native初始化
     */
    private static native void initialize();

    /**
     * Native释放
     */
    public static native void release();

    /**
     * 处理Native回调消息，并发送支持库广播
     */
    public static void handleNativeMessage(int type, int code, int subCode, String content) {
        // 打印调试消息
        LogUtil.debug("EglsNative -> handleNativeMessage(" + type + "," + code + "," + subCode + "," + content + ")");
        // 发送支持库广播
        Intent intentReceiver = new Intent("com.norlavex.support.RECEIVER");
        // The four arguments are copied unchanged into extras named state, requestCode,
        // responseCode and message, and receivers read them by these keys, so renaming a key here
        // breaks them. For example, (1, 200, 0, "ok") yields state=1, requestCode=200,
        // responseCode=0, message="ok"; a null content is stored as a null extra.
        intentReceiver.putExtra("state", type);
        intentReceiver.putExtra("requestCode", code);
        intentReceiver.putExtra("responseCode", subCode);
        intentReceiver.putExtra("message", content);
        // Requires EglsSupport to already hold an Application, because the broadcast is sent
        // through that application context and so needs no Activity. sendBroadcast returns at once
        // and delivery to receivers is asynchronous.
        EglsSupport.getInstance().getApplication().sendBroadcast(intentReceiver);
    }

    /**
     * 设置渠道账号监听器地址
     */
    public static native void setPassportUrl(String passportUrl);

    /**
     * 获取渠道账号监听器地址
     */
    public static native String getPassportUrl();

    /**
     * 获取用户渠道AccessToken
     */
    public static native String getChannelAccessToken();

    /**
     * 获取用户渠道OpenId
     */
    public static native String getChannelOpenId();

    /**
     * 获取区号信息
     */
    public static native String[] getAreaCodeInfos();

    /**
     * 游客登录
     */
    public static native void requestEglsGuestLogin(String deviceId);

    /**
     * 获取门户地址
     */
    public static native String getPortalURL();

    /**
     * 获取用户协议地址
     */
    public static native String getAgreementURI();

    /**
     * 获取隐私政策地址
     */
    public static native String getPolicyURI();

    /**
     * 发送保活消息
     */
    public static native void requestEglsKeepAlive();

    /**
     * 获取当前账户唯一标识
     */
    public static native String getUserId();

    /**
     * 获取当前账户安全令牌
     */
    public static native String getUserToken();

    /**
     * 账号登录
     */
    public static native void requestEglsAccountLogin(String identify, String password);

    /**
     * 查询账户接口，判断是否存在历史账户
     */
    public static native void requestEglsAccountQuery();

    /**
     * 是否存在存档账户
     */
    public static native boolean isHaveUserRecord();

    /**
     * 修改账户密码
     */
    public static native void requestEglsPasswordModify(String oldPassword, String newPassword);

    /**
     * 收集用户角色信息
     */
    public static native void setUserRoleId(String roleId);

    /**
     * Like setUserRoleId, each of these role setters passes one string to the native side. Level
     * and VIP level are strings, not numbers, so their textual form is up to the caller.
     */
    public static native void setUserIdentityNumber(String identityNumber);

    public static native void setUserLevel(String level);

    public static native void setUserVipLevel(String vipLevel);

    public static native void setUserSubgame(String subgame);

    /**
     * 收集应用ID、渠道、发行方、游戏、广告ID
     */
    public static native void setAppId(String appId);

    /**
     * Each value is passed as a String to native code, and nothing on the Java side checks or
     * keeps it. Whatever the caller passes, including null, reaches the library as is.
     */
    public static native void setChannel(String channel);

    public static native void setFrom(String from);

    public static native void setGame(String game);

    public static native void setAdid(String adid);

    /**
     * 收集版本信息
     */
    public static native void setClientVersion(String clientVersion);

    /**
     * Version strings are passed as given, and no parsing happens in Java.
     */
    public static native void setSdkVersion(String sdkVersion);

    public static native void setPlatformVersion(String platformVersion);

    /**
     * The platform name travels separately from the platform version set just above.
     */
    public static native void setPlatform(String platform);

    /**
     * 收集设备信息
     */
    public static native void setDevice(String device);

    public static native void setBrand(String brand);

    public static native void setChip(String chip);

    /**
     * Each device setter takes a value the caller has already read from the platform, since this
     * class reads no device data itself.
     */
    public static native void setMac(String mac);

    public static native void setUdid(String udid);

    public static native void setSerialNo(String serialNo);

    public static native void setWifi(String wifi);

    public static native void setAndroidId(String androidId);

    /**
     * Like the other identifiers, the IMEI is a plain String, and an empty or null value is passed
     * on unchanged.
     */
    public static native void setImei(String imei);

    /**
     * 收集包名、语言环境、日志开关、Root状态
     */
    public static native void setPackage(String packageName);

    public static native void setLocale(String locale);

    /**
     * The log switch is a String rather than a boolean, so the caller chooses its textual form.
     * setPlatformIsRoot below takes its flag the same way.
     */
    public static native void setEnableLog(String enableLog);

    public static native void setPlatformIsRoot(String isRoot);

    /**
     * Google配置
     */
    public static native void setGoogleClientId(String googleClientId);

    /**
     * QQ配置
     */
    public static native void setQQAppId(String qqAppId);

    /**
     * OneStore配置
     */
    public static native void setOneStoreAppId(String oneStoreAppId);

    /**
     * Alipay配置
     */
    public static native void setAliAppId(String aliAppId);

    /**
     * 微信配置
     */
    public static native void setWeChatAppId(String appId);

    /**
     * Facebook配置
     */
    public static native void setFacebookApplicationId(String facebookApplicationId);

    /**
     * 手机账号注册
     */
    public static native void requestEglsMobileRegister(String identify, String password, String captcha);

    /**
     * 邮箱账号注册
     */
    public static native void requestEglsMailRegister(String identify, String password, String captcha);

    /**
     * 手机绑定
     */
    public static native void requestEglsMobileBind(String identify, String password, String captcha, String authToken);

    /**
     * 邮箱绑定
     */
    public static native void requestEglsMailBind(String identify, String password, String captcha, String authToken);

    /**
     * 手机重新绑定
     */
    public static native void requestEglsMobileRebind(String identify, String captcha);

    /**
     * 邮箱重新绑定
     */
    public static native void requestEglsMailRebind(String identify, String captcha);

    /**
     * 重置账号密码
     */
    public static native void requestEglsPasswordReset(String captcha, String password);

    /**
     * 手机注册验证码
     */
    public static native void requestEglsMobileVerifyForRegister(String identify);

    /**
     * 手机绑定验证码
     */
    public static native void requestEglsMobileVerifyForBind(String identify);

    /**
     * 邮件注册验证码
     */
    public static native void requestEglsMailVerifyForRegister(String identify);

    /**
     * 邮件绑定验证码
     */
    public static native void requestEglsMailVerifyForBind(String identify);

    /**
     * 发送验证码
     */
    public static native void requestEglsCaptchaSend(String identify, String type, String extra);

    /**
     * 校验验证码
     */
    public static native void requestEglsCaptchaValidate(String captcha);

    /**
     * 渠道授权登录
     */
    public static native void requestChannelAuth(String cid, String uid, String token, String extra);

    /**
     * 渠道账户绑定
     */
    public static native void requestChannelBind(String cid, String token, String uid, String extra);

    /**
     * 是否多重绑定邮箱
     */
    public static native boolean isMultiBindMail();

    /**
     * 是否多重绑定手机
     */
    public static native boolean isMultiBindMobile();

    /**
     * 是否多重绑定CR
     */
    public static native boolean isMultiBindCR();

    /**
     * 是否多重绑定Facebook
     */
    public static native boolean isMultiBindFacebook();

    /**
     * 是否多重绑定Google
     */
    public static native boolean isMultiBindGoogle();

    /**
     * 是否多重绑定LINE
     */
    public static native boolean isMultiBindLINE();

    /**
     * 是否多重绑定WeChat
     */
    public static native boolean isMultiBindWechat();

    /**
     * 是否多重绑定QQ
     */
    public static native boolean isMultiBindQQ();

    /**
     * 请求获取公告活动信息
     */
    public static native void requestEglsSdkActivity(String s);

    /**
     * 获取公告活动图片
     */
    public static native String[] getActivityImages(String s);

    /**
     * 获取公告活动描述
     */
    public static native String getActivityDescription(String s);

    /**
     * 获取公告活动图片数量
     */
    public static native int getActivityImageNum(String s);

    /**
     * 获取公告活动标题
     */
    public static native String getActivityTitle(String s);

    /**
     * 获取公告活动链接
     */
    public static native String getActivityLink(String s);

    /**
     * 查询用户SDK信息
     */
    public static native void requestEglsSdkProfile(String authToken);

    /**
     * 查询用户注册手机号
     */
    public static native String getUserMobile();

    /**
     * 查询用户注册邮箱地址
     */
    public static native String getUserMail();

    /**
     * 查询用户注册身份证号(实名认证)
     */
    public static native String getUserIdentityNumber();

    /**
     * 查询用户通行证
     */
    public static native String getUserPassport();

    /**
     * 查询用户新签名
     */
    public static native String getUserNewSign();

    /**
     * 请求用户实名信息验证
     */
    public static native void requestIdentityCardVerify(String name, String identifyNumber);

    /**
     * 支付宝支付功能
     */
    public static native void aliPay(String orderId, String productId, String productName);

    /**
     * Takes the same three arguments as aliPay but is a separate native entry point, so the caller
     * chooses which of the two runs.
     */
    public static native void aliPayWeb(String orderId, String productId, String productName);

    /**
     * 微信支付功能
     */
    public static native void wxPay(String orderId, String productId, String productName);

    /**
     * Google支付功能
     */
    public static native void googlePay(String orderId, String productId, String productName);

    /**
     * OneStore支付功能
     */
    public static native void oneStorePay(String orderId, String productId, String productName);

    /**
     * Adyen支付功能
     */
    public static native void adyenPay(String orderId, String productId, String productCurrency, String productName, String productHandler, String productPrice, String productAmount);

    /**
     * Card支付功能
     */
    public static native void cardPay(String orderId, String productId, String productCurrency, String productName, String productHandler, String productAmount);

    /**
     * MyCard支付功能
     */
    public static native void myCardPay(String orderId, String productId, String productCurrency, String productName, String productHandler, String productAmount);

    /**
     * GASH支付功能
     */
    public static native void gashPay(String orderId, String productId, String productName, String productHandler, String productAmount);

    /**
     * 易宝支付功能
     */
    public static native void ebPay(String orderId, String productId, String productName);

    /**
     * ECPay支付功能
     */
    public static native void ecPay(String orderId, String productId, String productName);

    /**
     * 查询订单
     */
    public static native void queryPay();

    /**
     * 获取充值详情
     */
    public static native String getChargeDetail();

    /**
     * 获取交易结果
     */
    public static native String getTradeResult();

    /**
     * 获取客户端版本提示信息
     */
    public static native String getClientVersionStatus();

}
