// Stand-in for AdMob's banner view (com.google.android.gms.ads): no ad network is reached here,
// so a loaded banner is a plain labelled strip.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Completes at once; AdMob's loads asynchronously and reports to an AdListener.
	 */
	public void loadAd(AdRequest request) {
		Log.i("AdView", "banner loaded");
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
		setGravity(Gravity.CENTER);
		setText("AdMob banner");
	}
}
