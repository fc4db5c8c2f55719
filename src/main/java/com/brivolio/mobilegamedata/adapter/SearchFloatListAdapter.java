package com.brivolio.mobilegamedata.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.Listener.InformationBankCateOnClick;
import com.brivolio.mobilegamedata.Listener.InformationBankDetaileOnClick;
import com.brivolio.mobilegamedata.Listener.NeiRongOnClick;
import com.brivolio.mobilegamedata.pojo.SearchResult;
import com.brivolio.mobilegamedata.service.MainService;

import java.util.List;

/**
 * Rows of the floating search: an article opens its detail, a database entry its category (action)
 * or detail page (id or suit_detaile_id). A null list has no rows.
 */
public class SearchFloatListAdapter extends BaseAdapter {
	List<SearchResult> list;

	public SearchFloatListAdapter(List<SearchResult> list) {
		super();
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchResult sr = list.get(position);
		View v = LayoutInflater.from(MainService.context).inflate(R.layout.float_search_list_cell, null);
		TextView title = (TextView) v.findViewById(R.id.float_list_view_text_cell_text1);
		title.setText(sr.getTitle());
		TextView brief = (TextView) v.findViewById(R.id.float_list_view_text_cell_text2);
		if (sr.getType() == SearchResult.TYPE_ARTICLE) {
			if (sr.getTitle().startsWith("http")) {
				// a picture article (con is its image URL) is listed by its brief
				title.setText(sr.getBrief());
				brief.setVisibility(View.GONE);
			} else {
				brief.setText(sr.getBrief());
			}
			v.setOnClickListener(new NeiRongOnClick(sr.getId(), "搜索", sr.getTitle(), sr.getBrief(), sr.getCommentCount()));
		} else {
			brief.setVisibility(View.GONE);
			if (!isEmpty(sr.getAction())) {
				v.setOnClickListener(new InformationBankCateOnClick(false, sr.getAction(), sr.getTitle()));
			} else if (!isEmpty(sr.getId())) {
				v.setOnClickListener(new InformationBankDetaileOnClick("搜索", sr.getTitle(), sr.getId(), null));
			} else if (!isEmpty(sr.getSuitDetaileId())) {
				v.setOnClickListener(new InformationBankDetaileOnClick("搜索", sr.getTitle(), null, sr.getSuitDetaileId()));
			}
		}
		return v;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.equals("");
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
