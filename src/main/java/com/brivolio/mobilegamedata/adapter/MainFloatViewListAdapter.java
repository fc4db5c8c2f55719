package com.brivolio.mobilegamedata.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.floatview.FloatListView;
import com.brivolio.mobilegamedata.floatview.MainFloatView;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.pojo.Title;
import com.brivolio.mobilegamedata.service.MainService;

/**
 * One row per section of the main floating panel (MainFloatView.listtab); a tap opens that
 * section's list.
 */
public class MainFloatViewListAdapter extends BaseAdapter {
	View mainFloatView;

	public MainFloatViewListAdapter(View mainFloatView) {
		super();
		this.mainFloatView = mainFloatView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Title title = MainFloatView.listtab.get(position);
		View v = LayoutInflater.from(MainService.context).inflate(R.layout.main_float_list_cell, null);
		((TextView) v.findViewById(R.id.main_float_list_cell_title)).setText(title.getTitle());
		((TextView) v.findViewById(R.id.main_float_list_cell_sub_title)).setText(title.getSubTitle());
		UtilTools.setImageFileAddr(MainService.context, (SmartImageView) v.findViewById(R.id.main_float_list_cell_image), MainService.mgName, title.getImg());
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilTools.viewCannotQuicklyClick(v);
				MainFloatView.selectedSection = position;
				new FloatListView(mainFloatView);
			}
		});
		return v;
	}

	@Override
	public int getCount() {
		return MainFloatView.listtab.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
