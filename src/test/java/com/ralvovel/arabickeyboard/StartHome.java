/*
 * Drives Home against AdsServer on port 80 and saves screenshots instead of asserting, so the
 * screens can be looked at. startHome waits for the download thread, the page's finish and the
 * banner before screen draws; screen then paints the activity and every dialog showing, in NATIVE
 * graphics mode so the bitmaps hold real pixels. The run steps through the first screen, More
 * apps, back's rating dialog and a second start.
 */
package com.ralvovel.arabickeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.jaldaren.JaldaRen;
import com.sun.net.httpserver.HttpServer;

import adsserver.AdsServer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start, not a test (left out of the normal run): runs the house-ads stand-in server on port
 * 80, where stubs/hosts sends the app's ads host, starts Home as a device would, lets the house
 * ads arrive and writes what is on screen to target/screens/*.png. Run: mvn test -Dtest=StartHome
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHome {
	Home home;

	@Test
	public void start() throws Exception {
		HttpServer server = AdsServer.start(80, Paths.get("stubs/server/catalogue.tsv"));
		try {
			// finally stops the server even when a step throws.
			startHome();
			screen("1-home-with-house-ad");
			// Every dialog shown so far is dismissed, so earlier dialogs do not cover the More
			// apps screen.
			for (Dialog dialog : ShadowDialog.getShownDialogs())
				dialog.dismiss();
			home.moreApps.performClick();
			screen("2-more-apps");
			ShadowDialog.getLatestDialog().dismiss();
			home.onBackPressed();
			screen("3-back-rating");
			ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
			System.out.println("exit finished Home: " + home.isFinishing());

			// A second start in a new process: the ads are fetched again, the last shown one is remembered.
			ReflectionHelpers.setStaticField(JaldaRen.class, "records", null);
			startHome();
			screen("4-second-start");
		} finally {
			server.stop(0);
		}
	}

	void startHome() throws InterruptedException {
		ExecutorService background = Executors.newSingleThreadExecutor();
		ShadowPausedAsyncTask.overrideExecutor(background);
		home = HomeTest.start(true);
		HomeTest.pageFinished(home);
		// shutdown then awaitTermination waits up to 30 seconds for the download task before the
		// banner is polled.
		background.shutdown();
		background.awaitTermination(30, TimeUnit.SECONDS);
		HomeTest.waitForBanner(home);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the activity and the dialogs showing over it, centred as a device shows them. */
	void screen(String name) throws IOException {
		shadowOf(Looper.getMainLooper()).idle();
		View root = home.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (!dialog.isShowing())
				continue;
			View view = dialog.getWindow().getDecorView();
			// Each showing dialog dims what is drawn beneath it, so stacked dialogs darken the
			// screen further.
			canvas.drawColor(0x80000000);
			canvas.save();
			// Centres the dialog: a 480 by 800 screen and a 400 by 300 dialog give an offset of
			// 40, 250.
			canvas.translate((root.getWidth() - view.getWidth()) / 2f, (root.getHeight() - view.getHeight()) / 2f);
			view.draw(canvas);
			canvas.restore();
		}
		new java.io.File("target/screens").mkdirs();
		try (OutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote target/screens/" + name + ".png");
	}
}
