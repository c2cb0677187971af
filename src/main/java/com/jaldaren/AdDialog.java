/*
 * Shows a transparent, untitled dialog that JaldaRen fills with its next promoted app; the close
 * button cancels and dismisses it.
 */
package com.jaldaren;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvovel.arabickeyboard.R;

public class AdDialog extends Dialog implements android.view.View.OnClickListener{
	Context context;
	ImageButton close;
	ImageButton download;
	RelativeLayout adLayout;
	/**
	 * Created on the constructing thread's Looper, so the dialog must be built on a thread that
	 * has one, normally the UI thread.
	 */
	android.os.Handler handler;
	
	public AdDialog(Context context) {
		super(context);
		// Must come before setContentView, since a window feature cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context=context;
		setCanceledOnTouchOutside(false);
		handler=new android.os.Handler();
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.ad_dialog);
		setCancelable(true);
		ImageView img=findViewById(R.id.img);
		TextView name=findViewById(R.id.name);
		TextView message=findViewById(R.id.message);
		download=findViewById(R.id.download);
		adLayout=findViewById(R.id.adLayout);
		close=findViewById(R.id.close);
		close.setOnClickListener(this);
		// Posted rather than called directly, so the views are filled on a later pass of the
		// looper; nothing appears unless JaldaRen already holds a Context and records.
		handler.post(new Runnable(){
			@Override
			public void run()
			{
				JaldaRen.getInstance().showJaldaRen(adLayout, img, name, message, download);
			}});
		
	}

	@Override
	public void onClick(View v) {
		if(v==close)
		{
		cancel();
		dismiss();
		}
		
	}

}
