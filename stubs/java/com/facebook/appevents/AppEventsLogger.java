// Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger: records every event it is
// given in EVENTS (readable by a run or a test) and logs a line for it.
package com.facebook.appevents;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

public class AppEventsLogger {

    /** What the logger was given, one line each: "<event> <valueToSum> {key=value, ...}". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Activity activity) {
        record("fb_mobile_activate_app", null, null);
    }

    public static void deactivateApp(Activity activity) {
        record("fb_mobile_deactivate_app", null, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName, null, parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        record(eventName, valueToSum, parameters);
    }

    private static void record(String eventName, Double valueToSum, Bundle parameters) {
        StringBuilder line = new StringBuilder(eventName);
        if (valueToSum != null) {
            line.append(' ').append(valueToSum);
        }
        if (parameters != null) {
            line.append(" {");
            String sep = "";
            for (String key : new TreeSet<String>(parameters.keySet())) {
                line.append(sep).append(key).append('=').append(parameters.get(key));
                sep = ", ";
            }
            line.append('}');
        }
        EVENTS.add(line.toString());
        Log.i("AppEventsLogger", "stand-in: " + line);
    }
}
