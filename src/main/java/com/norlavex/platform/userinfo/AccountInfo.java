/*
 * Holds one signed-in user's account, contact, session and game-role data as a Serializable value.
 * Account, email, phone and token are stored either as given or passed through AppUtil.enCode, as
 * the setter's boolean decides; the display methods run AppUtil.deCode on the stored value, check
 * it with FormatUtil and optionally mask it. Outside CN publishment a phone number is read as a
 * five-character country prefix followed by the number, and is shown as a plus sign, the prefix
 * after deleteFrontZero, a space and the number. The isLoginType methods compare loginType with
 * fixed digit strings.
 */
package com.norlavex.platform.userinfo;

import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;

import java.io.Serializable;

/**
 * AccountInfo
 */
public class AccountInfo implements Serializable {

    // 登录方式
    private String loginType;

    // 账号（经 AppUtil.enCode 编码或原样保存）
    private String encryptedAccount;

    private String nickname;

    // 邮箱（经 AppUtil.enCode 编码或原样保存）
    private String encryptedEmail;

    private String region;

    private String roleId;

    // 经 AppUtil.enCode 编码或原样保存
    private String token;

    private String sessionId;

    private String accessToken;

    private String openId;

    private String unionId;

    private int roleLevel;

    private String passport;

    private int flags = 0;

    private int roleBalance;

    private int vipLevel;

    private String serverId;

    private String serverName;

    // 手机号码（经 AppUtil.enCode 编码或原样保存）
    private String encryptedPhone;

    private String roleName;

    private String account;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getEncryptedAccount() {
        return encryptedAccount;
    }

    /**
     * The boolean decides whether encoding happens here; with false the value should already be
     * encoded, because the display methods always decode it.
     */
    public void setEncryptedAccount(String encryptedAccount, boolean encrypt) {
        if (encrypt) {
            this.encryptedAccount = AppUtil.enCode(encryptedAccount);
        } else {
            this.encryptedAccount = encryptedAccount;
        }
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getRegion() {
        // Never returns null: a value that FormatUtil.isEmpty reports as empty becomes the empty
        // string.
        return FormatUtil.isEmpty(region) ? "" : region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setPassport(String passport) {
        this.passport = passport;
    }

    public String getPassport() {
        return passport;
    }

    /**
     * Writes the same field as setToken, so whichever setter ran last wins; setToken never
     * encodes.
     */
    public void setEncryptedToken(String token, boolean encrypt) {
        if (encrypt) {
            this.token = AppUtil.enCode(token);
        } else {
            this.token = token;
        }
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleBalance(int roleBalance) {
        this.roleBalance = roleBalance;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setEncryptedPhone(String encryptedPhone, boolean encrypt) {
        if (encrypt) {
            this.encryptedPhone = AppUtil.enCode(encryptedPhone);
        } else {
            this.encryptedPhone = encryptedPhone;
        }
    }

    public void setEncryptedEmail(String encryptedEmail, boolean encrypt) {
        if (encrypt) {
            this.encryptedEmail = AppUtil.enCode(encryptedEmail);
        } else {
            this.encryptedEmail = encryptedEmail;
        }
    }

    /**
     * The stored email is always decoded first. If the decoded text is not a valid email,
     * defaultValue is returned. isHideEmail only chooses masking.
     */
    public String getEmailForDisplay(boolean isHideEmail, String defaultValue) {
        String displayContent = defaultValue;

        // 对邮箱进行解密
        String originEmail = AppUtil.deCode(encryptedEmail);

        if (FormatUtil.isEmail(originEmail)) {
            displayContent = isHideEmail ? FormatUtil.hideEmail(originEmail) : originEmail;
        }
        return displayContent;
    }

    public String getPhoneForDisplay(boolean isHidePhone, String defaultValue) {
        // The default value is returned unchanged when the decoded phone fails
        // FormatUtil.isPhoneNumber.
        String displayText = defaultValue;

        // 对手机号进行解密
        String originPhone = AppUtil.deCode(encryptedPhone);

        if (FormatUtil.isPhoneNumber(originPhone)) {
            if (!EglsSupport.getInstance().isCNPublishment()) {
                // The split needs at least five characters. Example: decoded 0004412345678 gives
                // prefix 00044 and number 12345678, so the result is a plus sign, deleteFrontZero
                // of 00044, a space and 12345678, masked first when isHidePhone is true.
                String countryCode = originPhone.substring(0, 5);
                String originNumber = originPhone.substring(5, originPhone.length());
                originNumber = isHidePhone ? FormatUtil.hidePhoneNumber(originNumber) : originNumber;
                displayText = "+" + FormatUtil.deleteFrontZero(countryCode) + " " + originNumber;
            } else {
                // CN numbers carry no prefix and are masked as a whole.
                displayText = isHidePhone ? FormatUtil.hidePhoneNumber(originPhone) : originPhone;
            }
        }
        return displayText;
    }

    public String getAccountForDisplay(boolean isHideAccount) {
        // Starts from the plain account field, not the decoded one.
        String result = account;

        // Phone formatting applies only when the plain account equals the decoded stored account;
        // a differing plain value falls through to the email check.
        if (FormatUtil.isPhoneNumber(result) && result.equals(AppUtil.deCode(encryptedAccount))) {
            if (EglsSupport.getInstance().isCNPublishment()) {
                result = isHideAccount ? FormatUtil.hidePhoneNumber(result) : result;
            } else {
                String areaPrefix = result.substring(0, 5);
                String phoneNumber = result.substring(5, result.length());
                phoneNumber = isHideAccount ? FormatUtil.hidePhoneNumber(phoneNumber) : phoneNumber;
                result = "+" + FormatUtil.deleteFrontZero(areaPrefix) + " " + phoneNumber;
            }
        } else {
            // A value that is neither a matching phone nor an email is returned as it is.
            if (FormatUtil.isEmail(result)) {
                result = isHideAccount ? FormatUtil.hideEmail(result) : result;
            }
        }
        return result;
    }

    public String getAccountText(boolean isHideAccount, boolean haveAreaPrefix) {
        // Unlike getAccountForDisplay, this works from the decoded stored account alone, so the
        // plain account field need not be set.
        String result = AppUtil.deCode(encryptedAccount);

        if (FormatUtil.isPhoneNumber(result)) {
            if (EglsSupport.getInstance().isCNPublishment()) {
                result = isHideAccount ? FormatUtil.hidePhoneNumber(result) : result;
            } else {
                String areaPrefix = result.substring(0, 5);
                result = result.substring(5, result.length());
                result = isHideAccount ? FormatUtil.hidePhoneNumber(result) : result;
                // haveAreaPrefix matters only outside CN: with false, only the possibly masked
                // number is returned, without the plus sign or prefix.
                result = haveAreaPrefix ? "+" + FormatUtil.deleteFrontZero(areaPrefix) + " " + result : result;
            }
        } else {
            if (FormatUtil.isEmail(result)) {
                result = isHideAccount ? FormatUtil.hideEmail(result) : result;
            }
        }
        return result;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    /**
     * Each isLoginType check calls equals on the field, so it throws NullPointerException if
     * loginType was never set or was set to null.
     */
    public boolean isLoginType0() {
        return loginType.equals("0");
    }

    public boolean isLoginType1() {
        return loginType.equals("1");
    }

    public boolean isLoginType2() {
        return loginType.equals("2");
    }

    public boolean isLoginType3() {
        return loginType.equals("3");
    }

    public boolean isLoginType4() {
        return loginType.equals("4");
    }

    public boolean isLoginType5() {
        return loginType.equals("5");
    }

    public boolean isLoginType6() {
        return loginType.equals("6");
    }

    public boolean isLoginType8() {
        return loginType.equals("8");
    }

    public boolean isLoginType9() {
        return loginType.equals("9");
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getEncryptedPhone() {
        return encryptedPhone;
    }

    public String getEncryptedEmail() {
        return encryptedEmail;
    }

}
