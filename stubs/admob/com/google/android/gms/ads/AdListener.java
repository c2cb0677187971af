// Stand-in for AdMob's AdListener (com.google.android.gms.ads): the callbacks Home overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
	/**
	 * Only onAdLoaded exists here; AdMob's class has other callbacks too.
	 */
	public void onAdLoaded() {
	}
}
