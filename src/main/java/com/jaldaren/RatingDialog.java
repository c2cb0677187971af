/*
 * Builds the dialog's layout, routes both buttons to one onClick that tells them apart by
 * identity, and hands the layout's ad slot, icon, name, message and download views to JaldaRen's
 * showRatingAds.
 */
package com.jaldaren;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ralvovel.arabickeyboard.R;

/**
 * Shown on back: asks to rate this app on its own market page, shows a house ad, and lets the
 * user exit, which finishes the activity that opened it.
 */
public class RatingDialog extends Dialog implements android.view.View.OnClickListener{
	Context context;
	Button rate;
	Button exit;

	public RatingDialog(Context context) {
		super(context);
		// The no-title feature must be requested before setContentView, since Android rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context=context;
		setContentView(R.layout.rating_dialog);
		setCancelable(true);
		rate=findViewById(R.id.rate);
		exit=findViewById(R.id.exit);
		rate.setOnClickListener(this);
		exit.setOnClickListener(this);
		JaldaRen.getInstance().showRatingAds(findViewById(R.id.adLayout), findViewById(R.id.img),
				findViewById(R.id.name), findViewById(R.id.message), findViewById(R.id.download));
	}

	@Override
	public void onClick(View v) {
		if(v==rate)
		{
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
		}
		if(v==exit)
		{
			dismiss();
			((Activity)context).finish();
		}
	}

}
