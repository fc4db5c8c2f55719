package com.brivolio.mobilegamedata.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.Listener.InformationBankCateOnClick;
import com.brivolio.mobilegamedata.Listener.NeiRongOnClick;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.pojo.Strategy;
import com.brivolio.mobilegamedata.service.MainService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Rows of one section of the floating panel: database entries (with an action), image articles
 * (type "1", con is the image URL) and text articles. Articles carry a favourite toggle.
 */
public class FloatListAdapter extends BaseAdapter {
	static final String[] BAR_COLORS = { "#ff00b4", "#1fe8a8", "#00aeff", "#e8e61f", "#ff98c4" };
	List<Strategy> list;

	public FloatListAdapter(List<Strategy> list) {
		super();
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Strategy s = list.get(position);
		LayoutInflater inflater = LayoutInflater.from(MainService.context);
		View v;
		if (s.getInformationBankAction() != null && !s.getInformationBankAction().equals("")) {
			v = inflater.inflate(R.layout.float_list_view_information_bank_cell, null);
			v.findViewById(R.id.float_list_view_information_bank_cell_color_bar).setBackgroundColor(Color.parseColor(BAR_COLORS[position % BAR_COLORS.length]));
			((TextView) v.findViewById(R.id.float_list_view_information_bank_cell_text)).setText(s.getCon());
			v.setOnClickListener(new InformationBankCateOnClick(false, s.getInformationBankAction(), s.getCon()));
			return v;
		}
		ImageView collection;
		if ("1".equals(s.getType())) {
			v = inflater.inflate(R.layout.float_list_view_img_cell, null);
			UtilTools.setImageFileAddr(MainService.context, (SmartImageView) v.findViewById(R.id.float_list_view_img_cell_img), MainService.mgName, s.getCon());
			collection = (ImageView) v.findViewById(R.id.float_list_view_img_cell_collection);
		} else {
			v = inflater.inflate(R.layout.float_list_view_text_cell, null);
			((TextView) v.findViewById(R.id.float_list_view_text_cell_text1)).setText(s.getCon());
			((TextView) v.findViewById(R.id.float_list_view_text_cell_text2)).setText(s.getSubTitle());
			long time = s.getTime() != 0 ? s.getTime() * 1000L : s.getHistoryTime();
			if (time != 0) {
				((TextView) v.findViewById(R.id.float_list_view_text_cell_text3)).setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(time)));
			}
			collection = (ImageView) v.findViewById(R.id.float_list_view_text_cell_collection);
		}
		final String id = s.getId();
		final String title = s.getCon();
		final String subTitle = s.getSubTitle();
		collection.setImageResource(UtilTools.isCollected(MainService.context, MainService.mgName, id) ? R.drawable.collection2 : R.drawable.collection1);
		collection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UtilTools.isCollected(MainService.context, MainService.mgName, id)) {
					UtilTools.removeCollection(MainService.context, MainService.mgName, id);
					((ImageView) v).setImageResource(R.drawable.collection1);
				} else {
					UtilTools.addCollection(MainService.context, MainService.mgName, id, title, subTitle);
					((ImageView) v).setImageResource(R.drawable.collection2);
				}
			}
		});
		v.setOnClickListener(new NeiRongOnClick(id, s.getCateName(), title, subTitle, s.getCommentCount()));
		return v;
	}

	@Override
	public int getCount() {
		return list.size();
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
