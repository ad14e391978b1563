/*
 * Stand-in for the GCM client library's GCMRegistrar, which no registry serves. It also plays the
 * GCM service: a registration is answered at once, on this device, with a new registration id.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {

	/** Where the mark set by setRegisteredOnServer is kept. */
	public static final String PREFERENCES = "com.google.android.gcm";
	public static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/**
	 * Answers the app with a REGISTRATION intent that carries a registration id made at this call
	 * for the given senders.
	 */
	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		// Unlike the library, whose id comes from the GCM service, the id here is the joined
		// sender ids, a colon and a random UUID.
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID,
				String.join(",", senderIds) + ":" + UUID.randomUUID());
		context.sendBroadcast(intent);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

}
