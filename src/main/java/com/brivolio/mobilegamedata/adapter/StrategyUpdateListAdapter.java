package com.brivolio.mobilegamedata.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.Listener.OpenStrategyDetailOnClick;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row per updated article: game logo, game name and article title.
 */
public class StrategyUpdateListAdapter extends BaseAdapter {
	Context context;
	JSONArray arr;

	public StrategyUpdateListAdapter(Context context, JSONArray arr) {
		this.context = context;
		this.arr = arr;
	}

	@Override
	public int getCount() {
		return arr.length();
	}

	@Override
	public Object getItem(int position) {
		return arr.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.activity_strategy_update_cell, parent, false);
		JSONObject obj = arr.optJSONObject(position);
		((SmartImageView) contentView.findViewById(R.id.activity_strategy_update_cell_icon)).setImageUrl(obj.optString("logo"));
		((TextView) contentView.findViewById(R.id.activity_strategy_update_cell_text1)).setText(obj.optString("name"));
		((TextView) contentView.findViewById(R.id.activity_strategy_update_cell_text2)).setText(obj.optString("con"));
		contentView.setOnClickListener(new OpenStrategyDetailOnClick(context, obj.optString("mg_name"), obj.optString("id"), obj.optInt("c_count", 0)));
		return contentView;
	}
}
