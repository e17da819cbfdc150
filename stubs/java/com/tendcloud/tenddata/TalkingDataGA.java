// Stand-in for TalkingData Game Analytics' com.tendcloud.tenddata.TalkingDataGA: records the custom
// events it is given in EVENTS (readable by a run or a test) and logs a line for each.
package com.tendcloud.tenddata;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TalkingDataGA {

    /** What the SDK was given, one line each. */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static void onEvent(String eventId, Map<String, Object> eventData) {
        String line = "onEvent " + eventId + " " + (eventData == null ? "{}" : new TreeMap<String, Object>(eventData));
        EVENTS.add(line);
        Log.i("TalkingDataGA", "stand-in: " + line);
    }
}
