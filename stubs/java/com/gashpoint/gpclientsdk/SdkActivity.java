// Stand-in for the Gash payment SDK's screen com.gashpoint.gpclientsdk.SdkActivity. Not the real
// SDK. Gash cannot be reached from here, so the screen closes at once as a user cancel.
package com.gashpoint.gpclientsdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * The Gash payment screen, started with the extras "COID" (order id) and "TOKEN": finishes with
 * RESULT_CANCELED and no result data.
 */
public class SdkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("SdkActivity", "stand-in: onCreate():COID = " + getIntent().getStringExtra("COID") + ", canceled");
        setResult(RESULT_CANCELED);
        finish();
    }
}
