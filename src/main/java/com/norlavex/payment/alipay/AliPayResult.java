package com.norlavex.payment.alipay;

import java.util.Map;

/**
 * AliPayResult
 * <p>
 * The result map of PayTask.payV2. "resultStatus" is Alipay's status code ("9000" paid,
 * "6001" cancelled by the user, ...).
 */
public class AliPayResult {

    private final String resultStatus;

    public AliPayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
