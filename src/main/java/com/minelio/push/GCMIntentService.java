/*
 * Handles GCM callbacks for the app. A message with a "push" extra becomes a notification whose
 * icon depends on the numeric type, with sound and optional vibration; tapping it reopens
 * MainActivity with type, val1 and val2 extras. For type 0 it also asks an open matching message
 * page to reload. On registration it sends the registration ID, a device identifier and the user
 * ID and token stored by Push to the gcm_php URL, then marks the device as registered.
 */
package com.minelio.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.minelio.mobil.MainActivity;
import com.minelio.mobil.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * For type 0 it is val1, so notifications with the same val1 replace each other; otherwise it
	 * is random, so they stack.
	 */
	public static int notifyNumber;

	public GCMIntentService() {
		super(MainActivity.gcmSenderID);
		Log.i("gcm", "inside constructor: " + MainActivity.gcmSenderID);
	}

	@Override
	protected String[] getSenderIds(Context context) {
		return new String[] { MainActivity.gcmSenderID };
	}

	@Override
	protected void onError(Context context, String errorId) {
	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		Log.i("gcm", "received");
		if (intent.getStringExtra("push") != null) {
			
			int icon = R.drawable.icon;

            // Type must be a decimal integer string, or parseInt throws and no notification is
            // posted. Mapping: 5 and 100 friend, 32 like, 2, 16 and 101 comment, 0 message,
            // anything else the app icon.
            if (Integer.parseInt(intent.getStringExtra("type"))==5 || Integer.parseInt(intent.getStringExtra("type"))==100) {
            	icon = R.drawable.friend;
            } else if (Integer.parseInt(intent.getStringExtra("type"))==32) {
            	icon = R.drawable.like;
            } else if (Integer.parseInt(intent.getStringExtra("type"))==2 || Integer.parseInt(intent.getStringExtra("type"))==16) {
            	icon = R.drawable.comment;
            } else if (Integer.parseInt(intent.getStringExtra("type")) == 101) {
            	icon = R.drawable.comment;
            } else if (Integer.parseInt(intent.getStringExtra("type")) == 0) {
            	icon = R.drawable.message;
            }
            
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			
			Notification notification = new Notification(icon,
					intent.getStringExtra("mesaj"), System.currentTimeMillis());
			// Removed when tapped; the default sound is always added.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// bildirim sesi icin
			notification.defaults |= Notification.DEFAULT_SOUND;

			// vibrate Notification
			if(Integer.parseInt(intent.getStringExtra("vibrateval")) == 1)
			 notification.defaults |= Notification.DEFAULT_VIBRATE;

			if (Integer.parseInt(intent.getStringExtra("type"))==0) {
				notifyNumber = Integer.parseInt(intent.getStringExtra("val1"));
			} else {
				// Cast gives 0 to 9999, e.g. 0.4321 becomes 4321.
				notifyNumber = (int)(Math.random()*10000f);
			}
			
			Log.d("sfasf", "ASFASF");
			
			if (intent.getStringExtra("type").equals("0")) {
				
				Log.d("sfasf", "GOR");
				
				try {
					
					String webViewUrl = MainActivity.getURL();
					
					Log.d("sfasf", "URL + " + webViewUrl);
					
					// Needs an exact match, e.g. mesajoku.html?id=42 with val1 "42"; an extra
					// query parameter stops the reload. When no activity exists, getURL returns ""
					// and nothing reloads.
					if (webViewUrl.equals("file:///android_asset/www/mesajoku.html?id=" + intent.getStringExtra("val1"))) {
						MainActivity.instance.loadUrl("javascript:reloadMessage()");
					}
					
				} catch (Exception ex) {
					
				}
			}

			// vibrateval is not forwarded, so MainActivity reads null for it on a tap.
			Intent notificationIntent = new Intent(context, MainActivity.class);
			notificationIntent.putExtra("type", intent.getStringExtra("type"));
			notificationIntent.putExtra("val1", intent.getStringExtra("val1"));
			notificationIntent.putExtra("val2", intent.getStringExtra("val2"));

			// Lets an existing MainActivity get the intent through onNewIntent instead of a new
			// instance being started.
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// A unique action keeps intents distinct, so FLAG_UPDATE_CURRENT with request code 0
			// does not overwrite the extras of earlier notifications.
			notificationIntent.setAction("actionstring"
					+ System.currentTimeMillis());

			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			// The baslik and aciklama extras become the title and text, and mesaj becomes the
			// ticker.
			notification.setLatestEventInfo(context,
					intent.getStringExtra("baslik"),
					intent.getStringExtra("aciklama"), contentIntent);

			notificationManager.notify(notifyNumber, notification);
		}
	}

	@Override
	protected void onRegistered(Context context, String regId) {

		Log.i("gcm", regId);

		// Register Device to the server
			
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String device_id;

        // Devices without telephony fall back to ANDROID_ID. A null id, user ID or token is sent
        // as the text "null" by String.valueOf.
        if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            device_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } else {
            device_id = tm.getDeviceId();
        } 
		
		try {
			// Each value is URL-encoded as UTF-8, e.g. a space becomes "+".
			String url_query = context.getResources().getString(R.string.gcm_php)
					+ "?gcm=" + URLEncoder.encode(regId, "UTF-8")
					+ "&device_id=" + URLEncoder.encode(String.valueOf(device_id), "UTF-8")
					+ "&user_id=" + URLEncoder.encode(String.valueOf(Push.sUserId), "UTF-8")
					+ "&token=" + URLEncoder.encode(String.valueOf(Push.sToken), "UTF-8");
			try {
				URL url = new URL(url_query);
				try {
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setRequestMethod("GET");
				} catch (IOException ex) {
				}
			} catch (MalformedURLException ex) {
			}

			// the token is left out of the log
			Log.d(null, "burak:" + context.getResources().getString(R.string.gcm_php)
					+ "?gcm=" + URLEncoder.encode(regId, "UTF-8")
					+ "&device_id=" + URLEncoder.encode(String.valueOf(device_id), "UTF-8")
					+ "&user_id=" + URLEncoder.encode(String.valueOf(Push.sUserId), "UTF-8"));

			// The query string is built again here, token included, and passed to URLRequest.
			new URLRequest()
					.execute(context.getResources().getString(R.string.gcm_php)
							+ "?gcm=" + URLEncoder.encode(regId, "UTF-8")
							+ "&device_id=" + URLEncoder.encode(String.valueOf(device_id), "UTF-8")
							+ "&user_id=" + URLEncoder.encode(String.valueOf(Push.sUserId), "UTF-8")
							+ "&token=" + URLEncoder.encode(String.valueOf(Push.sToken), "UTF-8"));
		} catch (UnsupportedEncodingException ex) {
			// URLEncoder throws this only for an unknown charset, and Java always supports UTF-8.
			Log.i("gcm", "unsupported encoding");
		} catch (NoClassDefFoundError e) {
			Log.i("gcm", "no class def found error");
		}

		// Set even if an exception was caught above.
		GCMRegistrar.setRegisteredOnServer(context, true);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		GCMRegistrar.setRegisteredOnServer(context, false);
	}

}
