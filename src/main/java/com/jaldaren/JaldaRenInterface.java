/*
 * Callbacks DownloadAds makes on the UI thread: list ready, then each icon.
 */
package com.jaldaren;

import android.graphics.Bitmap;

public interface JaldaRenInterface {
void	adsReady();
void	imgDownloaded(String pkgName,Bitmap bmp);
}
