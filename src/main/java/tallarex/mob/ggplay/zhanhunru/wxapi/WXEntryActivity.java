package tallarex.mob.ggplay.zhanhunru.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlavex.support.wechat.WeChatSocialHelper;

/**
 * WeChat's entry activity for the sign-in answer (WeChat starts <package>.wxapi.WXEntryActivity).
 * It hands the answer to WeChatSocialHelper, then closes.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatSocialHelper.getInstance().handleIntent(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WeChatSocialHelper.getInstance().handleIntent(intent);
        finish();
    }
}
