/*
 * Hosts the Cordova web view, loads the launch page and copies push extras (type, val1, val2,
 * vibrateval) from each incoming intent into static fields. The Push plugin's receive action reads
 * these fields and clears them. VIEW intents whose data matches known site URL patterns are sent
 * to local asset pages. The static instance lets GCMIntentService read the current URL and run
 * script in the page, and the options menu is hidden on three pages.
 */
package com.minelio.mobil;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {

	/**
	 * Set at the start of onCreate; stays null until then, which getURL tolerates.
	 */
	public static MainActivity instance;
	/**
	 * Become empty strings when the intent has no extras bundle, because getExtras then returns
	 * null and the lookup throws into the catch.
	 */
	public static String type, val1, val2, vibrateval;

	public static String getURL() {

		// Any exception, such as instance still being null, leaves this empty value, so callers
		// can call equals on the result.
		String currentUrl = "";

		try {
			currentUrl = instance.appView.getUrl();
		} catch (Exception ex) {
		}

		return currentUrl;

	}

	/**
	 * The same sender ID is used by the service constructor, getSenderIds and Push registration.
	 */
	public static String gcmSenderID = "279147389437";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		instance = this;
		super.onCreate(savedInstanceState);
		super.init();

		// Loaded first; the onNewIntent replay below may then replace it with a link target.
		loadUrl(launchUrl);

		try {
			Bundle extras = getIntent().getExtras();

			type = extras.getString("type");
			val1 = extras.getString("val1");
			val2 = extras.getString("val2");
			vibrateval = extras.getString("vibrateval");

		} catch (Exception ex) {
			type = "";
			val1 = "";
			val2 = "";
			vibrateval = "";
		}

		// Sends the launch intent through the same handling as later intents, so a link that
		// started the app is routed too.
		onNewIntent(getIntent());

		Log.d(null, "Application started burak");
	}

	@Override
	public void onNewIntent(Intent intent) {
		Log.d(null, "intente girdi");

		super.onNewIntent(intent);

		try {
			Bundle extras = intent.getExtras();

			type = extras.getString("type");
			val1 = extras.getString("val1");
			val2 = extras.getString("val2");
			vibrateval = extras.getString("vibrateval");

			// Reached whenever an extras bundle exists, even if it lacks these keys.
			super.loadUrl("javascript:receiveGCMOnly()");

		} catch (Exception ex) {
			type = "";
			val1 = "";
			val2 = "";
			vibrateval = "";
		}

		try {

			String action = intent.getAction();
			String data = intent.getDataString();
			// Notification taps carry a custom action, so they skip routing and keep the current
			// page.
			if (Intent.ACTION_VIEW.equals(action) && data != null) {

				Pattern forum_pattern = Pattern
						.compile("forum\\/([0-9]+)\\/([0-9]+)");
				Matcher forum_matches = forum_pattern.matcher(data);

				Pattern profil_pattern = Pattern.compile("uye\\/([0-9]+)");
				Matcher profile_matches = profil_pattern.matcher(data);

				Pattern fotograf_pattern = Pattern
						.compile("fotoalbum.php\\?id=([0-9]+)");
				Matcher fotograf_matches = fotograf_pattern.matcher(data);

				Pattern album_pattern = Pattern
						.compile("album.php\\?id=([0-9]+)");
				Matcher album_matches = album_pattern.matcher(data);

				Pattern album2_pattern = Pattern.compile("album-([0-9]+)");
				Matcher album2_matches = album2_pattern.matcher(data);

				// First match wins and find is unanchored, so order matters: "fotoalbum.php?id=7"
				// also matches the album pattern and must be tested first. Example:
				// ".../forum/12/3" loads forum.html?id=12&p=3&back=exit.
				if (forum_matches.find()) {

					super.loadUrl("file:///android_asset/www/forum.html?id="
							+ forum_matches.group(1) + "&p="
							+ forum_matches.group(2) + "&back=exit");

				} else if (profile_matches.find()) {

					super.loadUrl("file:///android_asset/www/profilim.html?id="
							+ profile_matches.group(1) + "&back=exit");

				} else if (fotograf_matches.find()) {

					super.loadUrl("file:///android_asset/www/fotograf.html?id="
							+ fotograf_matches.group(1) + "&back=exit");

				} else if (album_matches.find()) {

					super.loadUrl("file:///android_asset/www/profil_album.html?id="
							+ album_matches.group(1) + "&back=exit");

				} else if (album2_matches.find()) {

					super.loadUrl("file:///android_asset/www/profil_album.html?id="
							+ album2_matches.group(1) + "&back=exit");

				} else {
					super.loadUrl(launchUrl + "?back=exit");
				}

			}

		} catch (Exception ex) {
			// Any exception while routing also falls back to the launch page.
			super.loadUrl(launchUrl + "?back=exit");
		}

	}

	// menu
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		String photoPage = "fotograf.html";
		String profilePage = "profilim.html";
		String messagePage = "mesajoku.html";

		String currentUrl = appView.getUrl();

		Log.d(null, "burak:" + currentUrl);

		// Substring checks, so "profilim.html?id=5" also matches; returning false hides the menu.
		boolean onPhotoPage = currentUrl.contains(photoPage);
		boolean onProfilePage = currentUrl.contains(profilePage);
		boolean onMessagePage = currentUrl.contains(messagePage);

		if (onPhotoPage || onProfilePage || onMessagePage) {
			return false;
		} else {
			return true;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Log.d(null, "burak title : " + item.getItemId() + " - 2131099675");

		// Any other item id does nothing but is still reported as handled.
		switch (item.getItemId()) {
		case R.id.action_settings:
			appView.loadUrl("file:///android_asset/www/ayarlar.html");
			break;

		case R.id.action_close:
			appView.loadUrl("file:///android_asset/www/exit.html");
			break;

		}

		return true;
	}

}
