// Stand-in for the MyCard payment SDK's payment screen (the activity MyCardSDK starts). Not the
// real SDK. MyCard cannot be reached from here, so the screen closes at once as a user cancel.
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * The MyCard payment screen: finishes with RESULT_CANCELED and no result data.
 */
public class MyCardPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("MyCardPayActivity", "stand-in: onCreate():authCode = " + getIntent().getStringExtra("authCode") + ", canceled");
        setResult(RESULT_CANCELED);
        finish();
    }
}
