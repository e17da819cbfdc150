/*
 * Application subclass that only runs the MyCard SDK base class's startup.
 */
package com.norlavex.payment.mycard;

import tw.com.mycard.sdk.libs.PSDKApplication;

public class MyCardApplication extends PSDKApplication {

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
