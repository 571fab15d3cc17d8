/*
 * Answers whether the device is online by asking the connectivity service, through the context
 * given at construction, on every call.
 */
package com.sybevia.personoid;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network now.
 */
public class ConnectionDetector {
	Context co;

	public ConnectionDetector(Context c) {
		co = c;
	}

	public boolean isConnectingToInternet() {
		ConnectivityManager cm = (ConnectivityManager) co.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives a null NetworkInfo, which counts as offline.
		return info != null && info.isConnected();
	}
}
