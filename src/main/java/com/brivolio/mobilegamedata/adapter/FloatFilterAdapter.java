/*
 * Lists the entries of result.filters in a JSON object and marks the entry whose id equals
 * result.filter. Each row's click handler is chosen by which field it has: "action" opens a
 * further category, and otherwise "id" or "suit_detaile_id" opens a list or a detail through
 * InformationBankDetaileOnClick, with the category name passed along. Rows are inflated from the
 * static MainService.context, so that context must be set before the list draws.
 */
package com.brivolio.mobilegamedata.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.Listener.InformationBankCateOnClick;
import com.brivolio.mobilegamedata.Listener.InformationBankDetaileOnClick;
import com.brivolio.mobilegamedata.service.MainService;

import org.json.JSONObject;

public class FloatFilterAdapter extends BaseAdapter{
	public FloatFilterAdapter(JSONObject jsonObj ,String informationBankCateName) {
		super();
		this.jsonObj = jsonObj;
		this.informationBankCateName = informationBankCateName;
	}

	/**
	 * Expected to hold a "result" object with a "filters" array and an optional "filter" id.
	 */
	JSONObject jsonObj;
	String informationBankCateName;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any JSON error is swallowed. The cell is inflated first, so a bad row still returns a
		// cell of its own, filled as far as the error.
		try {
			convertView = LayoutInflater.from(MainService.context).inflate(R.layout.float_filter_list_cell, null);
			// Each call walks result.filters again, so a changed jsonObj shows up on the next
			// redraw.
			JSONObject obj = (JSONObject)jsonObj.getJSONObject("result").getJSONArray("filters").get(position);
			TextView tv = (TextView)convertView.findViewById(R.id.float_filter_list_cell_text);
			tv.setText(obj.getString("name"));
				
			// Only the entry whose id equals the current filter shows the selection mark. Every
			// other entry hides it while still taking up its space.
			if(jsonObj.getJSONObject("result").optString("filter").equals(obj.getString("id"))){
				convertView.findViewById(R.id.float_filter_list_cell_select).setVisibility(View.VISIBLE);
			}else{
				convertView.findViewById(R.id.float_filter_list_cell_select).setVisibility(View.INVISIBLE);
			}
				
			//判断有无action	
			if (!obj.optString("action","").equals("")){
				// 点击进入下一分类
				convertView.setOnClickListener(new InformationBankCateOnClick(true, obj.getString("action") , informationBankCateName));
			}else if(!obj.optString("id","").equals("")){
				// 进入列表
				convertView.setOnClickListener(new InformationBankDetaileOnClick(informationBankCateName, obj.getString("name"),obj.getString("id"),null));
			}else if(!obj.optString("suit_detaile_id","").equals("")){
				// 进入详情
				convertView.setOnClickListener(new InformationBankDetaileOnClick(informationBankCateName, obj.getString("name"),null,obj.getString("suit_detaile_id")));
			}

		} catch (Exception e) {
		}
		
		return convertView;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}
	
	@Override
	public int getCount() {
		int number = 0;
		try{
			// Any missing key or wrong type leaves the count at 0, so an unexpected shape shows an
			// empty list.
			number = jsonObj.getJSONObject("result").getJSONArray("filters").length();
		}catch (Exception e) {}
		
		return number;
	}
}
