/*
 * Binds the comment JSON array of a FloatCommentView to list rows. It reads view.arr on every
 * call, so a new array takes effect after the adapter is notified. Each row shows the "uname"
 * value or a fixed fallback label, the "time" value formatted by UtilTools.timeToStringWithDiffer
 * with "近期", and the "con" text.
 */
package com.brivolio.mobilegamedata.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.floatview.FloatCommentView;
import com.brivolio.mobilegamedata.helper.UtilTools;

public class FloatCommentListAdapter extends BaseAdapter {
	
	Context context;
	FloatCommentView view;
	
	public FloatCommentListAdapter(Context context,
			FloatCommentView view) {
		super();
		this.context = context;
		this.view = view;
	}

	@Override
	public int getCount() {
		// Until the view holds an array, the list reports no rows.
		if(view.arr!=null) {
			return view.arr.length();			
		} else {
			return 0;	
		}
		
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the position instead of the JSON entry; the data stays in view.arr.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater mInflater = LayoutInflater.from(context);
		// A new cell is inflated on every call, and convertView is not reused.
		View contentView = mInflater.inflate(R.layout.activity_comment_list_cell, null);
		
		// A missing "uname" reads as an empty string through optString and gets the fallback
		// label.
		if(!view.arr.optJSONObject(position).optString("uname").equals("")) {
			((TextView)contentView.findViewById(R.id.activity_comment_list_cell_text1))
					.setText(view.arr.optJSONObject(position).optString("uname"));
		} else {
			((TextView)contentView.findViewById(R.id.activity_comment_list_cell_text1))
			.setText("1006手游用户");
		}

		
		((TextView)contentView.findViewById(R.id.activity_comment_list_cell_text2))
						.setText(UtilTools.timeToStringWithDiffer("近期",view.arr.optJSONObject(position).optLong("time")));
		
		((TextView)contentView.findViewById(R.id.activity_comment_list_cell_text3))
						.setText(view.arr.optJSONObject(position).optString("con"));
		
		return contentView;
	}

}
