package com.brivolio.mobilegamedata.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.Listener.InformationBankCateOnClick;
import com.brivolio.mobilegamedata.Listener.InformationBankDetaileOnClick;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.service.MainService;

import org.json.JSONObject;

/**
 * Rows of a floating database category: one per result.cate_content entry (image, name, attr).
 * An action opens the nested category, an id or suit_detaile_id the detail page.
 */
public class InformationBankCateListAdapter extends BaseAdapter {
	JSONObject jsonObj;
	String informationBankCateName;

	public InformationBankCateListAdapter(JSONObject jsonObj, String informationBankCateName) {
		super();
		this.jsonObj = jsonObj;
		this.informationBankCateName = informationBankCateName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = LayoutInflater.from(MainService.context).inflate(R.layout.information_bank_cate_list, null);
		try {
			JSONObject obj = jsonObj.getJSONObject("result").getJSONArray("cate_content").getJSONObject(position);
			if (!obj.optString("img", "").equals("")) {
				SmartImageView img = (SmartImageView) v.findViewById(R.id.information_bank_cate_list_left_img);
				img.setVisibility(View.VISIBLE);
				UtilTools.setImageFileAddr(MainService.context, img, MainService.mgName, obj.getString("img"));
				v.findViewById(R.id.information_bank_cate_list_left_bar).setBackgroundColor(Color.parseColor("#f3f3f3"));
			} else {
				v.findViewById(R.id.information_bank_cate_list_left_bar).setBackgroundColor(Color.parseColor(FloatListAdapter.BAR_COLORS[position % 5]));
				v.findViewById(R.id.information_bank_cate_list_left_img).setVisibility(View.GONE);
				((RelativeLayout.LayoutParams) v.findViewById(R.id.information_bank_cate_list_left_text).getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}
			TextView attr = (TextView) v.findViewById(R.id.information_bank_cate_list_right_text);
			if (!obj.optString("attr", "").equals("")) {
				attr.setVisibility(View.VISIBLE);
				attr.setText(obj.getString("attr"));
			} else {
				attr.setVisibility(View.GONE);
			}
			((TextView) v.findViewById(R.id.information_bank_cate_list_left_text)).setText(obj.getString("name"));
			if (!obj.optString("action", "").equals("")) {
				v.setOnClickListener(new InformationBankCateOnClick(false, obj.getString("action"), obj.optString("name")));
			} else if (!obj.optString("id", "").equals("")) {
				v.setOnClickListener(new InformationBankDetaileOnClick(informationBankCateName, obj.optString("name"), obj.getString("id"), null));
			} else if (!obj.optString("suit_detaile_id", "").equals("")) {
				v.setOnClickListener(new InformationBankDetaileOnClick(informationBankCateName, obj.optString("name"), null, obj.getString("suit_detaile_id")));
			}
		} catch (Exception e) {
		}
		return v;
	}

	@Override
	public int getCount() {
		try {
			return jsonObj.getJSONObject("result").getJSONArray("cate_content").length();
		} catch (Exception e) {
			return 0;
		}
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
