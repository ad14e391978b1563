/*
 * Sends GCM broadcasts to GCMIntentService by returning its fully qualified class name.
 */
package com.minelio.push;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver {
	 
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
	   return "com.minelio.push.GCMIntentService";
	}
}
