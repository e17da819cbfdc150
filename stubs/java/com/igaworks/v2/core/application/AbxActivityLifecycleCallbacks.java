// Stand-in for IGAW's AdBrix Remastered SDK, com.igaworks.v2.core.application.AbxActivityLifecycleCallbacks:
// the SDK's session tracking; records each activity start and end of use in AdBrixRm.EVENTS.
package com.igaworks.v2.core.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.igaworks.v2.core.AdBrixRm;

public class AbxActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    /**
     * Only adds a line to AdBrixRm.EVENTS; nothing reaches the AdBrix servers, as it does with the
     * SDK's session tracking.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        AdBrixRm.record("session start " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        AdBrixRm.record("session end " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
