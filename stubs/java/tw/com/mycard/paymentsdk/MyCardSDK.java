// Stand-in for the MyCard payment SDK's tw.com.mycard.paymentsdk.MyCardSDK. Not the real SDK:
// only the members the project calls. MyCard cannot be reached from here, so the payment screen
// it starts (MyCardPayActivity) is a stand-in that answers as a user cancel.
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Starts the MyCard payment screen for an auth code; its result comes back to the activity's
 * onActivityResult with request code 9999.
 */
public class MyCardSDK {

    /** The request code of the payment screen's result. */
    private static final int REQUEST_CODE = 9999;

    private final Activity activity;

    public MyCardSDK(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param isTest true for MyCard's test environment
     * @param authCodes the auth codes of the trade; the first one is paid
     */
    public void StartPayActivityForResult(boolean isTest, String[] authCodes) {
        Log.i("MyCardSDK", "stand-in: StartPayActivityForResult(" + isTest + "," + authCodes[0] + ")");
        Intent intent = new Intent(activity, MyCardPayActivity.class);
        intent.putExtra("isTest", isTest);
        intent.putExtra("authCode", authCodes[0]);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
