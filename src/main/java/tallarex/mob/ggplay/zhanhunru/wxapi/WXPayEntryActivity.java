/*
 * Receives WeChat's pay result and passes it to the purchase callback that WeChatPayHelper holds.
 * handleIntent gives each intent to WeChatPayHelper's IWXAPI, with this activity as the handler.
 * The activity closes at once when there is no API or the intent is not WeChat's. Otherwise onReq
 * or onResp closes it after the answer is handled.
 */
package tallarex.mob.ggplay.zhanhunru.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlavex.payment.wechat.WeChatPayHelper;
import com.norlavex.support.utils.LogUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat's entry activity for the pay result (WeChat starts <package>.wxapi.WXPayEntryActivity).
 * It hands the result to the callback of the purchase WeChatPayHelper started, then closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent pointing at the latest intent when the running activity is reused.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        IWXAPI api = WeChatPayHelper.getInstance().getIWXAPI();
        // A handled intent leaves closing to onReq or onResp.
        if (api == null || !api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.debug("WXPayEntryActivity -> onResp():type = " + resp.getType() + ", errCode = " + resp.errCode);
        WeChatPayHelper.WeChatPurchaseCallback callback = WeChatPayHelper.getInstance().getWeChatPurchaseCallback();
        // Other response types, or a missing callback, are dropped, but the activity still closes
        // below.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && callback != null) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                callback.onSuccess();
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                callback.onCancel();
            } else {
                callback.onError(resp.errCode, resp.errStr);
            }
        }
        finish();
    }
}
