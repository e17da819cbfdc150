/*
 * Starts the tracking, game and platform SDK components once, when the application process is
 * created. The game SDK also gets the SDK type's ordinal, a fixed SDK version string and the app's
 * version name.
 */
package tallarex.mob.ggplay.zhanhunru;

import android.app.Application;

import com.norlavex.game.components.EglsGame;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.support.base.Constants;
import com.norlavex.support.components.EglsTracker;
import com.norlavex.support.utils.AppUtil;

public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        //初始化Tracker支持
        EglsTracker.initApplication(this);

        //初始化Game支持
        EglsGame.initApplication(this,Constants.SdkType.EGLS.ordinal(), "4.8.89", AppUtil.getVersionName(this));

        //初始化Platform支持
        EglsPlatform.initApplication(this);
    }
}
