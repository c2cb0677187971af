/*
 * Robolectric tests of Home, which shows an HTML keyboard page in a WebView and acts on the text
 * the page hands back. Because Robolectric's WebView runs no page, pageFinished fires the client's
 * finish callback and pageAnswers plays the page's reply through the HTMLOUT interface, after
 * checking the JavaScript Home loaded to ask for it. start, pageFinished and waitForBanner are
 * also used by HouseAdsTest and StartHome. The tests cover the asset page chosen per screen, the
 * loading dialog, offline and online ads, the clear, SMS, mail and share buttons and back's rating
 * dialog.
 */
package com.ralvovel.arabickeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.jaldaren.RatingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * The text the stubbed page hands back; the intents that are sent are checked for it.
	 */
	static final String TEXT = "مرحبا بكم";

	/** Starts Home on a device whose mobile data is connected or not; Robolectric's networks get the names a device gives them. */
	public static Home start(boolean online) {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
			// NetworkInfo has no setter for its type name, so the hidden field is written
			// directly.
			ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
			// Offline disconnects every network, Wi-Fi included, not only mobile data.
			if (!online)
				shadowOf(info).setConnectionStatus(false);
		}
		// setup runs the activity through create, start and resume and makes it visible, as a
		// launch would.
		return Robolectric.buildActivity(Home.class).setup().get();
	}

	public static void pageFinished(Home home) {
		// Reports the last loaded URL as finished, as a real WebView would once that page loads.
		shadowOf(home.wv).getWebViewClient().onPageFinished(home.wv, shadowOf(home.wv).getLastLoadedUrl());
	}

	/** Home's ads thread checks the network, then hands the banner to the UI thread. */
	public static void waitForBanner(Home home) throws InterruptedException {
		// Polls at most 100 times at 20 ms each, about 2 seconds, idling the main looper so that
		// what the ads thread posted runs; if the banner never shows, it returns silently and the
		// caller's assertion fails.
		for (int i = 0; i < 100 && home.findViewById(R.id.adView).getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** What the page does for the SMS, mail and share buttons: hands the textarea's text back. */
	static void pageAnswers(Home home, int code) {
		// Codes are 1 for SMS, 2 for mail and 3 for share, as the tests below pass them.
		assertEquals("javascript:window.HTMLOUT.processHTML(document.getElementById(\"transliterateTextarea\").value," + code + ");",
				shadowOf(home.wv).getLastLoadedUrl());
		((Home.MyJavaScriptInterface) shadowOf(home.wv).getJavascriptInterface("HTMLOUT")).processHTML(TEXT, code);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startLoadsThePageAndClosesTheLoadingDialogOnceItFinishes() {
		Home home = start(true);
		assertEquals("file:///android_asset/Arabic.html", shadowOf(home.wv).getLastLoadedUrl());
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		pageFinished(home);
		assertFalse(loading.isShowing());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pageFollowsScreenSizeAndOrientation() {
		String[][] cases = { { "small-land", "Arabic_small_land.html" }, { "large-port", "Arabic_large_portrait.html" },
				{ "xlarge-land", "Arabic_tablet.html" }, { "normal-land", "Arabic_land.html" } };
		for (String[] c : cases) {
			// Qualifiers are set before each new activity is built, so its resources see that
			// screen size and orientation.
			RuntimeEnvironment.setQualifiers(c[0]);
			Home home = start(true);
			assertEquals(c[0], "file:///android_asset/" + c[1], shadowOf(home.wv).getLastLoadedUrl());
		}
	}

	@Test
	public void offlineSaysTheConnectionIsNeededAndLoadsNoAds() throws InterruptedException {
		Home home = start(false);
		pageFinished(home);
		assertEquals("Internet Connection Required to Translate", ShadowToast.getTextOfLatestToast());
		// The pause gives Home's ads thread time to run before the banner is checked to have
		// stayed hidden.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, home.findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void onlineShowsTheBannerAndTheInterstitialOnceLoaded() throws InterruptedException {
		Home home = start(true);
		waitForBanner(home);
		assertEquals(View.VISIBLE, home.findViewById(R.id.adView).getVisibility());
		// The interstitial stub only logs its unit id when shown, so the log is the evidence that
		// it was shown.
		assertTrue(ShadowLog.getLogsForTag("InterstitialAd").stream().anyMatch(l -> l.msg.startsWith("showing interstitial ca-app-pub-")));
	}

	@Test
	public void clearEmptiesTheTextarea() {
		Home home = start(true);
		home.clear.performClick();
		assertEquals("javascript:document.getElementById(\"transliterateTextarea\").value=\"\";", shadowOf(home.wv).getLastLoadedUrl());
	}

	@Test
	public void smsOpensTheSmsAppWithTheText() {
		Home home = start(true);
		home.sms.performClick();
		pageAnswers(home, 1);
		Intent sms = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(TEXT, sms.getStringExtra("sms_body"));
	}

	@Test
	public void mailOpensAChooserWithTheAppNameAndText() {
		Home home = start(true);
		home.mail.performClick();
		pageAnswers(home, 2);
		assertMail(shadowOf(home).getNextStartedActivity());
	}

	static void assertMail(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Arabic Keyboard", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(TEXT, mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareDialogPassesTheTextOnThroughEachButton() {
		Home home = start(true);
		int[] buttons = { R.id.facebook, R.id.twitter, R.id.sms, R.id.mail, R.id.close };
		Intent[] started = new Intent[buttons.length];
		for (int i = 0; i < buttons.length; i++) {
			// Each round reopens the share dialog, since every button is expected to dismiss it.
			home.share.performClick();
			pageAnswers(home, 3);
			Dialog share = ShadowDialog.getLatestDialog();
			assertTrue(share instanceof MyDialog && share.isShowing());
			share.findViewById(buttons[i]).performClick();
			assertFalse(share.isShowing());
			// Close starts nothing, so its slot stays null, as asserted below.
			started[i] = shadowOf(home).getNextStartedActivity();
		}
		assertEquals("com.facebook.katana", started[0].getPackage());
		assertEquals("com.twitter.android", started[1].getPackage());
		for (Intent app : new Intent[] { started[0], started[1] }) {
			assertEquals(Intent.ACTION_SEND, app.getAction());
			assertEquals("text/plain", app.getType());
			assertEquals(TEXT, app.getStringExtra(Intent.EXTRA_TEXT));
		}
		assertEquals(TEXT, started[2].getStringExtra("sms_body"));
		assertMail(started[3]);
		assertEquals(null, started[4]);

		// With activity checking on, starting an intent that no installed app handles throws, and
		// shareWith is expected to turn that into this toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		home.shareWith(1, TEXT);
		assertEquals("Facebook is not installed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backAsksForARatingAndExitFinishes() {
		Home home = start(true);
		home.onBackPressed();
		Dialog rating = ShadowDialog.getLatestDialog();
		assertTrue(rating instanceof RatingDialog && rating.isShowing());
		rating.findViewById(R.id.rate).performClick();
		assertEquals("market://details?id=com.ralvovel.arabickeyboard", shadowOf(home).getNextStartedActivity().getDataString());
		// Rate opens the market page but leaves Home running; only exit finishes it.
		assertFalse(home.isFinishing());
		rating.findViewById(R.id.exit).performClick();
		assertTrue(home.isFinishing());
	}
}
