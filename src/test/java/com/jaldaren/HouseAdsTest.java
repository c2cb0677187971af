/*
 * Robolectric tests of the house ads JaldaRen downloads, run against AdsServer serving
 * stubs/server/catalogue.tsv, with GETLIST_LINK's host rewritten to that server's port. Setup and
 * teardown clear JaldaRen's static records and isDownloaded so each test downloads afresh, and
 * teardown restores the link. AsyncTasks run inline unless a test swaps in its own executor, so
 * the download is normally done by the time HomeTest.start returns.
 */
package com.jaldaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ralvovel.arabickeyboard.Home;
import com.ralvovel.arabickeyboard.HomeTest;
import com.ralvovel.arabickeyboard.R;
import com.sun.net.httpserver.HttpServer;

import adsserver.AdsServer;

import java.nio.file.Paths;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** House ads from the stand-in server on a loopback port of the test's own, never the real host. */
@RunWith(RobolectricTestRunner.class)
public class HouseAdsTest {
	/**
	 * The link as compiled in, kept so each test can rewrite it and teardown can restore it.
	 */
	static final String LINK = JaldaRen.GETLIST_LINK;
	HttpServer server;

	@Before
	public void serveCatalogue() throws Exception {
		server = AdsServer.start(0, Paths.get("stubs/server/catalogue.tsv"));
		JaldaRen.GETLIST_LINK = LINK.replace("ads.example", "127.0.0.1:" + server.getAddress().getPort());
		JaldaRen.records = null;
		JaldaRen.isDownloaded = false;
		// Runnable::run makes each AsyncTask run on the calling thread, so downloads finish before
		// start returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.prayertimes";
		// Marks com.example.prayertimes as installed, so the download has an installed app to
		// leave out of the records checked below.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
	}

	@After
	public void stopServer() {
		server.stop(0);
		JaldaRen.GETLIST_LINK = LINK;
		JaldaRen.records = null;
		JaldaRen.isDownloaded = false;
	}

	/**
	 * Space-joined package names; an empty vector gives an empty string.
	 */
	static String names(Vector<JaldaRen.JsonRecord> records) {
		StringBuilder names = new StringBuilder();
		for (JaldaRen.JsonRecord record : records)
			names.append(record.getPackageName()).append(' ');
		return names.toString().trim();
	}

	@Test
	public void downloadKeepsAppsNotInstalledAndScalesTheirIcons() {
		Home home = HomeTest.start(true);
		Vector<JaldaRen.JsonRecord> records = JaldaRen.getInstance().getAllRecords();
		assertEquals("com.example.quranreader com.example.qibla com.example.hijricalendar", names(records));
		assertEquals("Quran Reader", records.get(0).getTitle());
		assertEquals("Read the Holy Quran with clear Arabic script", records.get(0).getMessage());
		// Icons are expected scaled to a square a sixth of the screen width, so a screen 480
		// pixels wide gives 80 by 80.
		int side = home.getResources().getDisplayMetrics().widthPixels / 6;
		assertEquals(side, records.get(0).getBmp().getWidth());
		assertEquals(side, records.get(0).getBmp().getHeight());
		assertNull(records.get(1).getBmp());
	}

	@Test
	public void adsFetchedOnTheirOwnThreadOpenTheDialogOnTheUiThread() throws InterruptedException {
		ExecutorService background = Executors.newSingleThreadExecutor();
		ShadowPausedAsyncTask.overrideExecutor(background);
		HomeTest.start(true);
		// shutdown then awaitTermination waits for the download task; idling the main looper then
		// runs what it posted, such as opening the dialog.
		background.shutdown();
		background.awaitTermination(30, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AdDialog);
	}

	@Test
	public void eachDialogShowsTheAdAfterTheLastOneAndOpensItsMarketPage() {
		Home home = HomeTest.start(true);
		shadowOf(Looper.getMainLooper()).idle();
		// There are three ads, so the fourth dialog wraps back to the first, and the dialog after
		// the loop shows the second, Qibla Compass.
		String[] expected = { "Quran Reader", "Qibla Compass", "Hijri Calendar", "Quran Reader" };
		for (int i = 0; i < expected.length; i++) {
			// The first dialog is the one Home opened itself; later ones are built directly to
			// step through the list.
			Dialog ad = i == 0 ? ShadowDialog.getLatestDialog() : new AdDialog(home);
			ad.show();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(ad instanceof AdDialog);
			assertEquals(expected[i], ((TextView) ad.findViewById(R.id.name)).getText().toString());
			ad.findViewById(R.id.close).performClick();
		}
		Dialog ad = new AdDialog(home);
		ad.show();
		shadowOf(Looper.getMainLooper()).idle();
		ad.findViewById(R.id.download).performClick();
		assertEquals("market://details?id=com.example.qibla", shadowOf(home).getNextStartedActivity().getDataString());

		home.onBackPressed();
		Dialog rating = ShadowDialog.getLatestDialog();
		assertEquals("Hijri Calendar", ((TextView) rating.findViewById(R.id.name)).getText().toString());
		rating.findViewById(R.id.adLayout).performClick();
		assertEquals("market://details?id=com.example.hijricalendar", shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void moreAppsListsTheAdsOnceArrivedAndSaysSoBefore() {
		// Loopback port 1, where nothing is expected to listen, so this first download fails and
		// no list arrives.
		JaldaRen.GETLIST_LINK = LINK.replace("ads.example", "127.0.0.1:1");
		Home home = HomeTest.start(true);
		home.findViewById(R.id.moreApps).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("More apps are not available yet. Please try again later.", shadowOf(alert).getMessage().toString());

		JaldaRen.GETLIST_LINK = LINK.replace("ads.example", "127.0.0.1:" + server.getAddress().getPort());
		// Pointing the link back and calling initiateJaldaRen again downloads the list, which More
		// apps then shows.
		JaldaRen.getInstance().initiateJaldaRen(home);
		home.findViewById(R.id.moreApps).performClick();
		alert = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter list = alert.getListView().getAdapter();
		assertEquals(3, list.getCount());
		assertEquals("Qibla Compass", ((TextView) list.getView(1, null, alert.getListView()).findViewById(R.id.adName)).getText().toString());
		shadowOf(alert.getListView()).performItemClick(1);
		assertEquals("market://details?id=com.example.qibla", shadowOf(home).getNextStartedActivity().getDataString());
	}
}
