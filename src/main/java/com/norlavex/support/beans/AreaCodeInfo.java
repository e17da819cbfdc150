package com.norlavex.support.beans;

import com.norlavex.support.utils.FormatUtil;

/**
 * 名称：AreaCodeInfo
 * 描述：手机号码区号信息
 * <p>
 * One phone area of the server profile: its name and its 5-digit code (00886).
 */
public class AreaCodeInfo {

    private String name;

    private String code;

    public AreaCodeInfo(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the code as the server sends it and expects it (00886)
     */
    public String getCode() {
        return code;
    }

    /**
     * @return the code as shown to the user (+886)
     */
    public String getCodeForUI() {
        return "+" + FormatUtil.deleteFrontZero(code);
    }
}
