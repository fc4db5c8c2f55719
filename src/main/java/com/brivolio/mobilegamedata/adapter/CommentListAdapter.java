/*
 * Fills a comment list from the JSON array held in the CommentActivity's arr field, reading it
 * afresh on every call, so replacing act.arr and notifying the adapter changes what is shown. Each
 * row shows the author from "uname" or a fixed fallback label, the "time" value formatted by
 * UtilTools.timeToStringWithDiffer with "近期" as its first argument, and the "con" text.
 */
package com.brivolio.mobilegamedata.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.CommentActivity;
import com.brivolio.mobilegamedata.helper.UtilTools;

public class CommentListAdapter extends BaseAdapter {
	
	Context context;
	CommentActivity act;
	
	public CommentListAdapter(Context context,
			CommentActivity act) {
		super();
		this.context = context;
		this.act = act;
	}

	@Override
	public int getCount() {
		// A null array counts as an empty list, so the list can be attached before any comments
		// have loaded.
		if(act.arr!=null) {
			return act.arr.length();			
		} else {
			return 0;	
		}
	}
	
	@Override
	public Object getItem(int position) {
		// The item is just the position; callers read the row's data from act.arr themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater mInflater = LayoutInflater.from(context);
		// A new cell is inflated on every call, and the recycled view convertView is not reused.
		View contentView = mInflater.inflate(R.layout.activity_comment_list_cell, null);
		
		// optString yields an empty string for a missing key as well as an empty one, so both
		// cases show the fallback label.
		if(!act.arr.optJSONObject(position).optString("uname").equals("")) {
			((TextView)contentView.findViewById(R.id.activity_comment_list_cell_text1))
					.setText(act.arr.optJSONObject(position).optString("uname"));
		} else {
			((TextView)contentView.findViewById(R.id.activity_comment_list_cell_text1))
			.setText("1006手游用户");
		}

		
		((TextView)contentView.findViewById(R.id.activity_comment_list_cell_text2))
						.setText(UtilTools.timeToStringWithDiffer("近期",act.arr.optJSONObject(position).optLong("time")));
		
		((TextView)contentView.findViewById(R.id.activity_comment_list_cell_text3))
						.setText(act.arr.optJSONObject(position).optString("con"));
		
		return contentView;
	}

}
