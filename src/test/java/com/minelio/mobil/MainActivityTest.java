/*
 * Robolectric tests that drive MainActivity and check which page its Cordova web view loaded last;
 * appView finds that view by reflection and lastUrl reads the WebView shadow, and PushTest reuses
 * both.
 */
package com.minelio.mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.webkit.WebView;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static final String WWW = "file:///android_asset/www/";

	/** The activity's Cordova web view, which CordovaActivity keeps protected. */
	public static CordovaWebView appView(MainActivity activity) {
		return ReflectionHelpers.getField(activity, "appView");
	}

	public static String lastUrl(MainActivity activity) {
		// The shadow records whatever loadUrl was last given, javascript: URLs included, which
		// PushTest relies on.
		return shadowOf((WebView) appView(activity).getView()).getLastLoadedUrl();
	}

	private static Intent link(String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	@Test
	public void startOpensTheLaunchPageOfConfigXml() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(WWW + "index.html", lastUrl(activity));
	}

	@Test
	public void siteLinksOpenTheirPagesAtStartAndWhileRunning() {
		// The first link comes with the launching intent and tests start-up; the loop sends the
		// rest through newIntent to the running activity. Each page gets back=exit, and
		// /forum/12/3 yields id=12&p=3.
		ActivityController<MainActivity> controller = Robolectric
				.buildActivity(MainActivity.class, link("http://m.site.example/forum/12/3")).setup();
		assertEquals(WWW + "forum.html?id=12&p=3&back=exit", lastUrl(controller.get()));
		String[][] links = {
				{ "https://m.site.example/uye/7", "profilim.html?id=7&back=exit" },
				{ "http://m.site.example/fotoalbum.php?id=5", "fotograf.html?id=5&back=exit" },
				{ "http://m.site.example/album.php?id=6", "profil_album.html?id=6&back=exit" },
				{ "http://m.site.example/album-8", "profil_album.html?id=8&back=exit" },
				{ "http://m.site.example/haberler", "index.html?back=exit" } };
		for (String[] pair : links) {
			controller.newIntent(link(pair[0]));
			// The link is the assertion message, so a failure names the link that mapped wrongly.
			assertEquals(pair[0], WWW + pair[1], lastUrl(controller.get()));
		}
	}

	@Test
	public void menuOpensSettingsAndCloseAndIsWithheldOnSomePages() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		// Returning true here lets the menu show on the launch page; the loop below checks it
		// returns false, so no menu shows, once a fotograf, profilim or mesajoku page is loaded.
		assertTrue(activity.onPrepareOptionsMenu(menu));
		activity.onOptionsItemSelected(menu.findItem(R.id.action_settings));
		assertEquals(WWW + "ayarlar.html", lastUrl(activity));
		activity.onOptionsItemSelected(menu.findItem(R.id.action_close));
		assertEquals(WWW + "exit.html", lastUrl(activity));
		for (String page : new String[] { "fotograf", "profilim", "mesajoku" }) {
			activity.loadUrl(WWW + page + ".html?id=1");
			assertFalse(page, activity.onPrepareOptionsMenu(menu));
		}
	}

}
