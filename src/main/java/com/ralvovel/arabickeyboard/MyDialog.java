/*
 * Share picker for a single message. Each of the four share buttons dismisses the dialog and
 * forwards the message to ShareInterface.shareWith with a code: 1 Facebook, 2 Twitter, 3 SMS, 4
 * mail. Close only dismisses. Home opens it with the page's textarea text.
 */
package com.ralvovel.arabickeyboard;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class MyDialog extends Dialog implements View.OnClickListener
{   
final String message;	
Button mail,facebookButton,close,twitter,sms;
ShareInterface shareMe;
Context context;
    /**
     * The layout is set in the constructor so the buttons exist before show. setCancelable(true)
     * lets the back key cancel the dialog.
     */
    public MyDialog(Context context, int theme,String message,ShareInterface shareMe) 
    {
        super(context, theme);
        this.message=message;
        this.context=context;
        this.shareMe=shareMe;
        setContentView(R.layout.dialog);
        setCancelable(true);
        facebookButton=findViewById(R.id.facebook);
        twitter=findViewById(R.id.twitter);
        sms=findViewById(R.id.sms);
        mail=findViewById(R.id.mail);
        close=findViewById(R.id.close);
        facebookButton.setOnClickListener(this);        
        twitter.setOnClickListener(this);
        sms.setOnClickListener(this);
        mail.setOnClickListener(this);
        close.setOnClickListener(this);
        close.setOnTouchListener(new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				if(event.getAction()==MotionEvent.ACTION_UP)
				dismiss();
				cancel();				
			} catch (Exception e) {
				
			}
			// Returning false leaves the touch unconsumed, so the click listener still receives
			// it.
			return false;
		}
	});
    }

	@Override
	public void onClick(View v) {
		if(v==twitter)
		{
			dismiss();
			cancel();
			shareMe.shareWith(2, message);
		}
		if(v==mail)
		{
			dismiss();
			cancel();
			shareMe.shareWith(4, message);
		}
		if(v==sms)
		{
			dismiss();
			cancel();
			shareMe.shareWith(3, message);
		}
		if(v==facebookButton)
		{
			dismiss();
			cancel();
			shareMe.shareWith(1, message);
		}
		if(v==close)
		{
			try {
				dismiss();
				cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
