// Stand-in for the MyCard payment SDK's tw.com.mycard.sdk.libs.PSDKApplication. Not the real
// SDK: only what the project uses (an Application to extend); the stand-in SDK needs no set-up.
package tw.com.mycard.sdk.libs;

import android.app.Application;

/**
 * The Application class MyCard's SDK asks apps to extend.
 */
public class PSDKApplication extends Application {
}
