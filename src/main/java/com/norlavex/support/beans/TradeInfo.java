package com.norlavex.support.beans;

import com.norlavex.support.utils.FormatUtil;

/**
 * 名称：TradeInfo
 * 描述：交易信息
 * <p>
 * One purchase as the purchase screen builds it from the game's request, plus what the server
 * and the stores add on the way: the EGLS order id and the request codes of the store screens.
 */
public class TradeInfo {

    /** Amount as text; it must parse as a number */
    private String amount = "";
    private String productId = "";
    private String productName = "";
    /** The game's own order info (CP order) */
    private String cpOrderInfo = "";
    private String serverId = "";
    private String roleId = "";
    private int roleLevel = 0;
    private int vipLevel = 0;
    /** "inapp" or "subs" */
    private String purchaseType = "inapp";
    /** Extra parameter of the pay request (meta-data EGLS_PAY_OTHER_PARAM) */
    private String otherParam = "";
    /** 0: the store comes from the pay channel; 1-3: the web flows */
    private int flag = 0;
    private boolean sandBox = false;
    /** Order id given by the EGLS server */
    private String eglsOrderInfo = "";
    /** Request code of the Google Play purchase; -1 until one is drawn */
    private int googlePlayRequestCode = -1;
    /** Request code of the ONE store purchase screen; -1 (no screen's code) until one is drawn */
    private int onestoreRequestCode = -1;

    public TradeInfo() {
    }

    /**
     * @return true, if the trade has a positive amount, a product id and a product name
     */
    public boolean isTradeInfoReady() {
        if (FormatUtil.isEmpty(amount) || FormatUtil.isEmpty(productId) || FormatUtil.isEmpty(productName)) {
            return false;
        }
        try {
            return Double.parseDouble(amount) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCpOrderInfo() {
        return cpOrderInfo;
    }

    public void setCpOrderInfo(String cpOrderInfo) {
        this.cpOrderInfo = cpOrderInfo;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(String purchaseType) {
        this.purchaseType = purchaseType;
    }

    public void setOtherParam(String otherParam) {
        this.otherParam = otherParam;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public boolean isSandBox() {
        return sandBox;
    }

    public void setSandBox(boolean sandBox) {
        this.sandBox = sandBox;
    }

    public String getEglsOrderInfo() {
        return eglsOrderInfo;
    }

    public void setEglsOrderInfo(String eglsOrderInfo) {
        this.eglsOrderInfo = eglsOrderInfo;
    }

    public int getGooglePlayRequestCode() {
        return googlePlayRequestCode;
    }

    public void setGooglePlayRequestCode(int googlePlayRequestCode) {
        this.googlePlayRequestCode = googlePlayRequestCode;
    }

    public int getOnestoreRequestCode() {
        return onestoreRequestCode;
    }

    public void setOnestoreRequestCode(int onestoreRequestCode) {
        this.onestoreRequestCode = onestoreRequestCode;
    }
}
