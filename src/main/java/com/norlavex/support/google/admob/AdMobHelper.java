/*
 * Runs one AdMob rewarded video ad, configured from manifest meta-data and driven by activity
 * lifecycle calls, and forwards ad events to the SDK action handler held by EglsSupport.
 * checkState(Application) must come first: it reads google_admob_enable and, when that is true,
 * the app id and video unit id, marking the helper ready only if both are non-empty. onCreate then
 * initialises MobileAds, gets the rewarded ad, attaches a listener and starts a load. showRewardAd
 * shows a loaded ad or requests a new load. The listener records whether the video completed, so a
 * close is reported as onAdClose or onAdSkip, and it reloads after each close.
 */
package com.norlavex.support.google.admob;

import android.app.Activity;
import android.app.Application;

import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdMobHelper {

    private static AdMobHelper instance;

    /**
     * Taken from the google_admob_enable meta-data; false when the key is absent.
     */
    private boolean isEnable = false;

    /**
     * Assigned only inside the enabled branch of checkState, so it stays false when ads are
     * disabled.
     */
    private boolean checkState = false;

    /**
     * Set true by onRewardedVideoCompleted and reset to false when an ad opens; read on close to
     * pick onAdClose or onAdSkip.
     */
    private boolean isCompleted = false;

    private String adsAppId = null;

    private String adsVideoId = null;

    /**
     * Null until onCreate runs on a ready helper; every other method checks for null before using
     * it.
     */
    private RewardedVideoAd mRewardedVideoAd;

    public static AdMobHelper getInstance() {
        if (instance == null) {
            instance = new AdMobHelper();
        }
        return instance;
    }

    private AdMobHelper() {
    }

    public void checkState(Application application) {
        isEnable = AppUtil.getAppMeta(application).getBoolean("google_admob_enable", false);
        if (isEnable) {
            adsAppId = AppUtil.getAppMeta(application).getString("com.google.android.gms.ads.APPLICATION_ID", "");
            adsVideoId = AppUtil.getAppMeta(application).getString("google_admob_video_id", "");
            // If either id is empty, the helper is not ready, and onCreate and the other methods
            // do nothing.
            if (FormatUtil.isEmpty(adsAppId) || FormatUtil.isEmpty(adsVideoId)) {
                checkState = false;
            } else {
                checkState = true;
            }
        }
    }

    public boolean isReady() {
        return checkState;
    }

    public void showRewardAd() {
        if (isEnable && isReady() && mRewardedVideoAd != null) {
            LogUtil.debug("AdMobHelper -> showRewardAd()");
            // When no ad is loaded yet, nothing is shown and no handler is told; the call only
            // starts a load, so a later call is needed to show it.
            if (mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.show();
            } else {
                loadRewardedAd();
            }
        }
    }

    private void loadRewardedAd() {
        if (isEnable && isReady() && mRewardedVideoAd != null) {
            // Each load uses a new AdRequest for the video unit id read in checkState.
            mRewardedVideoAd.loadAd(adsVideoId, new AdRequest.Builder().build());
        }
    }

    public void onCreate(Activity activity) {
        if (isEnable && isReady()) {
            LogUtil.debug("AdMobHelper -> onCreate():adsAppId = " + adsAppId);
            LogUtil.debug("AdMobHelper -> onCreate():adsVideoId = " + adsVideoId);
            // MobileAds is initialised before the ad instance is fetched; the listener is attached
            // before the first load at the end, so load events are not missed.
            MobileAds.initialize(activity, adsAppId);
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
            mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {

                @Override
                public void onRewardedVideoAdLoaded() {
                    LogUtil.debug("AdMobHelper -> RewardedVideoAdListener.onRewardedVideoAdLoaded()");
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    LogUtil.debug("AdMobHelper -> RewardedVideoAdListener.onRewardedVideoAdOpened()");
                    if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
                        EglsSupport.getInstance().getSDKActionHandler().onAdShow();
                        // The reset happens only when a handler exists, so without one the
                        // completion value from the previous view carries over.
                        isCompleted = false;
                    }
                }

                @Override
                public void onRewardedVideoStarted() {
                    LogUtil.debug("AdMobHelper -> RewardedVideoAdListener.onRewardedVideoStarted()");
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    LogUtil.debug("AdMobHelper -> RewardedVideoAdListener.onRewardedVideoAdClosed()");
                    // For example, if the user closes the video before onRewardedVideoCompleted
                    // fires, isCompleted is still false and the handler gets onAdSkip.
                    if (isCompleted) {
                        if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
                            EglsSupport.getInstance().getSDKActionHandler().onAdClose();
                        }
                    } else {
                        if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
                            EglsSupport.getInstance().getSDKActionHandler().onAdSkip();
                        }
                    }
                    // Reloading after every close lets the next showRewardAd show an ad without
                    // waiting.
                    loadRewardedAd();
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    // The reward type and amount are only logged; the handler hears of nothing
                    // here.
                    LogUtil.debug("AdMobHelper -> RewardedVideoAdListener.onRewarded():type = " + rewardItem.getType());
                    LogUtil.debug("AdMobHelper -> RewardedVideoAdListener.onRewarded():amount = " + rewardItem.getAmount());
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                    LogUtil.debug("AdMobHelper -> RewardedVideoAdListener.onRewardedVideoAdLeftApplication()");
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    LogUtil.debug("AdMobHelper -> RewardedVideoAdListener.onRewardedVideoAdFailedToLoad("
                        + errorCode + ")");
                    // No retry happens here; a new load starts only on the next showRewardAd or
                    // onResume.
                    if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
                        EglsSupport.getInstance().getSDKActionHandler().onAdError();
                    }
                }

                @Override
                public void onRewardedVideoCompleted() {
                    LogUtil.debug("AdMobHelper -> RewardedVideoAdListener.onRewardedVideoCompleted()");
                    isCompleted = true;
                }
            });
            loadRewardedAd();
        }
    }

    public void onResume(Activity activity) {
        if (isEnable && isReady() && mRewardedVideoAd != null) {
            mRewardedVideoAd.resume(activity);
            // A resume also starts a load if the previous one failed or never finished.
            if (!mRewardedVideoAd.isLoaded()) {
                loadRewardedAd();
            }
        }
    }

    public void onPause(Activity activity) {
        if (isEnable && isReady() && mRewardedVideoAd != null) {
            mRewardedVideoAd.pause(activity);
        }
    }

    public void onDestroy(Activity activity) {
        if (isEnable && isReady() && mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy(activity);
        }
    }
}
