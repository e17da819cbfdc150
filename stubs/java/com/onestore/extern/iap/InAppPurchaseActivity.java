// Stand-in for the ONE store app's purchase screen, the one the purchase service's purchase intent
// opens (declared in the manifest). ONE store cannot be reached from here, so the player cancels:
// RESULT_OK with "responseCode" 1, as ONE store answers a cancel.
package com.onestore.extern.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class InAppPurchaseActivity extends Activity {

    private static final int RESULT_USER_CANCELED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("InAppPurchaseActivity", "stand-in: " + getIntent().getStringExtra("productId") + " for "
                + getIntent().getStringExtra("developerPayload") + ", canceled");
        setResult(RESULT_OK, new Intent().putExtra("responseCode", RESULT_USER_CANCELED));
        finish();
    }
}
