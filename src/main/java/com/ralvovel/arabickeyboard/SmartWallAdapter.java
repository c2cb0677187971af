package com.ralvovel.arabickeyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldaren.JaldaRen.JsonRecord;

import java.util.Vector;

/**
 * Rows come from records, not from ArrayAdapter's own list. The super call passes no objects, so
 * add() or clear() on the adapter do not change what is shown.
 */
@SuppressLint("NewApi")
public class SmartWallAdapter extends ArrayAdapter<JsonRecord> {
    
    //The context from where the Adapter is created
    private Context context;

    // Maintain a reference to LayoutInflater to create a View
    private LayoutInflater mInflater;
    
    private Vector<JsonRecord> records;

    //Viewholder for our custom view - i.e. items in ListView
    static class ViewHolder {
    	TextView adNameText;
    	TextView adMessage;
    	ImageView adImage;
    }
    
    public SmartWallAdapter(Context context, Vector<JsonRecord> rs) {
        super(context,R.layout.smartwallitem);

        // Save the context, inflater and records
        this.context = context;
        mInflater = LayoutInflater.from(context);
        
    	// Keeps the caller's Vector itself, not a copy. Later changes to it appear once the list
    	// is redrawn.
    	records = rs;
    }

	 @Override
	 public int getCount() {
	        return records.size();
	    }

	    @Override
	    public JsonRecord getItem(int position) {
	        return records.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        // The id is just the position, so it does not follow a record that moves.
	        return position;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View v =convertView;
	        ViewHolder holder;
	        // New rows build a holder and store it in the tag. Recycled rows read it back instead
	        // of searching for child views again.
	        if(v == null) {
	            //Inflate a view from the resources
	            v = mInflater.inflate(R.layout.smartwallitem, null);
	            //Keep the child views in a holder for reuse
	            holder = new ViewHolder();
	            holder.adNameText = v.findViewById(R.id.adName);
	            holder.adMessage = v.findViewById(R.id.adMessage);
	            holder.adImage = v.findViewById(R.id.adImg);
	            v.setTag(holder);
	        }
	        else {
	            //view isn't null so we have already built it
	            //use it, and update the viewholder
	            holder = (ViewHolder) v.getTag();
	        }
	        //Update the text and image of the item
	        holder.adNameText.setText(records.get(position).getTitle());
	        holder.adMessage.setText(records.get(position).getMessage());
	        holder.adImage.setImageBitmap(records.get(position).getBmp());
	        return v;
	    }

}
