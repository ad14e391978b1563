/*
 * Robolectric tests of the push plugin and GCM service, run against the stub GCM library and a
 * loopback GcmPhp server. startApp gives each test a fresh MainActivity, and execute calls the
 * plugin as the page would. runStartedService plays the host: broadcasts reach the GCM receiver,
 * which asks for GCMIntentService, and the helper starts that service and waits for it. results
 * keeps one test's PluginResults in order, so its indexes count callbacks.
 */
package com.minelio.push;

import static com.minelio.mobil.MainActivityTest.appView;
import static com.minelio.mobil.MainActivityTest.lastUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gcm.GCMRegistrar;
import com.minelio.mobil.MainActivity;
import com.minelio.mobil.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import site.GcmPhp;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private Application app;
	private ActivityController<MainActivity> controller;
	private NotificationManager notifications;
	private final List<PluginResult> results = new ArrayList<>();

	@Before
	public void startApp() {
		app = RuntimeEnvironment.getApplication();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		notifications = app.getSystemService(NotificationManager.class);
	}

	/** Calls the plugin as the page does, through the plugin manager that config.xml fills. */
	private boolean execute(String action, String args) throws Exception {
		// The anonymous CallbackContext only records results, so nothing goes to the page; the
		// returned boolean is the plugin's answer on whether it knows the action.
		return appView(controller.get()).getPluginManager().getPlugin("Push").execute(action,
				new JSONArray(args), new CallbackContext("Push1", appView(controller.get())) {
					@Override
					public void sendPluginResult(PluginResult result) {
						results.add(result);
					}
				});
	}

	/** The host's part: starts the service that the GCM receiver asked for and waits till it stops. */
	private void runStartedService() throws InterruptedException {
		// Idling first delivers the pending broadcast, so the receiver has asked for the service
		// before getNextStartedService is read; the last idle runs main-thread work queued
		// meanwhile, such as the page reload the third test checks.
		shadowOf(Looper.getMainLooper()).idle();
		ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		await(() -> shadowOf(service.get()).isStoppedBySelf());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent message(String type, String vibrateval) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("push", "1")
				.putExtra("type", type).putExtra("vibrateval", vibrateval).putExtra("val1", "42")
				.putExtra("val2", "7").putExtra("mesaj", "Yeni").putExtra("baslik", "Baslik")
				.putExtra("aciklama", "Aciklama");
	}

	/** Plays the GCM service sending a message, and returns the notification it shows. */
	private Notification show(Intent message) throws InterruptedException {
		notifications.cancelAll();
		app.sendBroadcast(message);
		runStartedService();
		List<Notification> shown = shadowOf(notifications).getAllNotifications();
		assertEquals(1, shown.size());
		return shown.get(0);
	}

	/** Waits up to five seconds for work on the app's background threads. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// 200 tries of 25 ms make the five seconds; on timeout it returns quietly, leaving the
		// caller's next assertion to fail.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
		}
	}

	private static Map<String, String> awaitRegistration(GcmPhp gcmPhp, int n) throws InterruptedException {
		await(() -> gcmPhp.registrations.size() >= n);
		return gcmPhp.registrations.get(n - 1);
	}

	@Test
	public void registerReportsEachUserToGcmPhpAndUnregisterClearsTheMark() throws Exception {
		// Listening on the port of the app's gcm_php URL lets the app's request reach this server;
		// stop in finally frees the port for later tests.
		GcmPhp gcmPhp = new GcmPhp(new URL(app.getString(R.string.gcm_php)).getPort());
		try {
			TelephonyManager phone = app.getSystemService(TelephonyManager.class);
			// With no phone radio the device_id sent is the ANDROID_ID; after the switch to GSM it
			// is the device id the shadow reports.
			shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
			Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "tablet-1");
			assertTrue(execute("register", "[\"7\",\"t 7\"]"));
			assertEquals("done", results.get(0).getStrMessage());
			// register answers done before any report; the registration broadcast from the stub
			// registrar needs this service run before GcmPhp sees it.
			runStartedService();
			Map<String, String> first = awaitRegistration(gcmPhp, 1);
			assertEquals("tablet-1", first.get("device_id"));
			assertEquals("7", first.get("user_id"));
			assertEquals("t 7", first.get("token"));

			shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
			shadowOf(phone).setDeviceId("356938035643809");
			execute("register", "[\"8\",\"t8\"]");
			runStartedService();
			Map<String, String> second = awaitRegistration(gcmPhp, 2);
			assertEquals("356938035643809", second.get("device_id"));
			assertEquals("8", second.get("user_id"));
			// The stub registrar makes a new id at each call, so the two gcm values differ.
			assertNotEquals(first.get("gcm"), second.get("gcm"));

			SharedPreferences marks = app.getSharedPreferences(GCMRegistrar.PREFERENCES, 0);
			assertTrue(marks.getBoolean(GCMRegistrar.PROPERTY_ON_SERVER, false));
			// An unregistered broadcast makes the service clear the on-server mark left by
			// registering.
			app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
					.putExtra("unregistered", "com.minelio.mobil"));
			runStartedService();
			assertFalse(marks.getBoolean(GCMRegistrar.PROPERTY_ON_SERVER, true));
		} finally {
			gcmPhp.stop();
		}
	}

	@Test
	public void messagesShowNotificationsByType() throws Exception {
		// Types 101 and 9 lie outside the other pairs: 101 still gets the comment icon and 9 the
		// default icon.
		int[][] icons = { { 5, R.drawable.friend }, { 32, R.drawable.like }, { 2, R.drawable.comment },
				{ 101, R.drawable.comment }, { 9, R.drawable.icon } };
		for (int[] pair : icons) {
			String type = String.valueOf(pair[0]);
			assertEquals(type, pair[1], show(message(type, "0")).icon);
		}
		Notification shown = show(message("5", "1"));
		assertEquals("Yeni", shown.tickerText);
		assertEquals("Baslik", shown.extras.getCharSequence(Notification.EXTRA_TITLE));
		assertEquals("Aciklama", shown.extras.getCharSequence(Notification.EXTRA_TEXT));
		// vibrateval 1 adds vibration to the sound default, while 0 leaves the vibrate bit clear.
		assertTrue((shown.defaults & Notification.DEFAULT_VIBRATE) != 0);
		assertTrue((shown.defaults & Notification.DEFAULT_SOUND) != 0);
		assertEquals(0, show(message("5", "0")).defaults & Notification.DEFAULT_VIBRATE);

		notifications.cancelAll();
		Intent withoutPush = message("5", "1");
		withoutPush.removeExtra("push");
		app.sendBroadcast(withoutPush);
		runStartedService();
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void messageToTheOpenPageReloadsItAndTheTappedNotificationReachesThePage() throws Exception {
		// The open page reads message 42, the message's val1, so the service reloads it through
		// JavaScript as well as notifying.
		controller.get().loadUrl("file:///android_asset/www/mesajoku.html?id=42");
		Notification shown = show(message("0", "0"));
		assertEquals(R.drawable.message, shown.icon);
		// The notification is posted under id 42, the message's val1.
		assertEquals(shown, shadowOf(notifications).getNotification(42));
		assertEquals("javascript:reloadMessage()", lastUrl(controller.get()));

		// A tap is played by sending the content intent's saved intent to the running activity,
		// which then asks the page to call receiveGCMOnly.
		controller.newIntent(shadowOf(shown.contentIntent).getSavedIntent());
		assertEquals("javascript:receiveGCMOnly()", lastUrl(controller.get()));
		assertTrue(execute("receive", "[]"));
		// The first receive hands over type, val1 and val2; the second finds nothing left and
		// answers ERROR with an empty array, so a message is handed over only once.
		assertEquals("{\"type\":\"0\",\"val1\":\"42\",\"val2\":\"7\"}", results.get(0).getMessage());
		execute("receive", "[]");
		assertEquals(PluginResult.Status.ERROR.ordinal(), results.get(1).getStatus());
		assertEquals("[]", results.get(1).getStrMessage());
		assertFalse(execute("other", "[]"));
	}

}
