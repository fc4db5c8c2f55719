/*
 * Activity-side filter tab listener. A tap resets all three tab icons and labels to the unselected
 * drawable and black, then highlights the tab whose view tag is 1, 2 or 3. It then rebuilds the
 * filter list from filterArr, showing the check icon on the entry whose name equals curFilter.
 * Entries with a non-empty action open that category through OpenInformationBankCateOnClick.
 */
package com.brivolio.mobilegamedata.Listener;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivolio.mgd.ltzj2.R;

import org.json.JSONArray;
import org.json.JSONException;

public class FilterActivityOnClick implements View.OnClickListener{
	LinearLayout filterContent;
	RelativeLayout filterHidden;
	JSONArray filterArr;
	String curFilter;
	LayoutInflater mLayoutInflater;
	String informationBankCateName;
	ImageView img1;
	ImageView img2;
	ImageView img3;
	TextView tv1;
	TextView tv2;
	TextView tv3;
	Context context;
	String mgName;
	Activity act;
	String appName;
	public FilterActivityOnClick(Context context,Activity act,String mgName,String appName,ImageView img1,ImageView img2,ImageView img3,TextView tv1,TextView tv2,TextView tv3,LayoutInflater mLayoutInflater,
			LinearLayout filterContent,RelativeLayout filterHidden,String curFilter,JSONArray filterArr,String informationBankCateName){					
		this.filterContent=filterContent;
		this.filterHidden=filterHidden;
		this.filterArr=filterArr;
		this.curFilter=curFilter;
		this.mLayoutInflater=mLayoutInflater;
		this.informationBankCateName=informationBankCateName;
		this.img1=img1;
		this.img2=img2;
		this.img3=img3;
		this.tv1=tv1;
		this.tv2=tv2;
		this.tv3=tv3;
		this.context=context;
		this.mgName=mgName;
		this.appName=appName;
		this.act=act;
	}
	@Override
	public void onClick(View v) {
		img1.setImageResource(R.drawable.filter2);
		img2.setImageResource(R.drawable.filter2);
		img3.setImageResource(R.drawable.filter2);
		tv1.setTextColor(Color.parseColor("#000000"));
		tv2.setTextColor(Color.parseColor("#000000"));
		tv3.setTextColor(Color.parseColor("#000000"));
		// The tag must be an Integer, since unboxing a null tag throws. A value other than 1 to 3
		// leaves all three tabs unselected.
		switch((Integer)v.getTag()){
			case 1:
				img1.setImageResource(R.drawable.filter1);
				tv1.setTextColor(Color.parseColor("#63c4b1"));
			break;
			case 2:
				img2.setImageResource(R.drawable.filter1);
				tv2.setTextColor(Color.parseColor("#63c4b1"));
			break;
			case 3:
				img3.setImageResource(R.drawable.filter1);
				tv3.setTextColor(Color.parseColor("#63c4b1"));
			break;
		}
		// The list is cleared first so repeated taps do not stack duplicate cells.
		filterContent.removeAllViews();
		filterHidden.setVisibility(View.VISIBLE);
		// Example: [{"name":"All"},{"name":"Maps","action":"m"}] with curFilter "Maps" gives two
		// cells. Only the second shows the icon and is clickable.
		for(int i=0;i<filterArr.length();i++){
			View view=mLayoutInflater.inflate(R.layout.filter_cell, null);
			try {
				((TextView)view.findViewById(R.id.filter_cell_text)).setText(filterArr.getJSONObject(i).optString("name"));
				if(filterArr.getJSONObject(i).optString("name").equals(curFilter)){
					view.findViewById(R.id.filter_cell_icon).setVisibility(View.VISIBLE);
				}
				// A missing or empty action leaves the cell without a listener, so tapping it does
				// nothing.
				if(!filterArr.getJSONObject(i).optString("action","").equals("")){
					view.setOnClickListener(new OpenInformationBankCateOnClick(context,act,mgName,filterArr.getJSONObject(i).optString("action","") , filterArr.getJSONObject(i).optString("name",""),appName));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The cell is added even when reading its entry threw, so a non-object entry shows as
			// an empty row.
			filterContent.addView(view);
		}
		
	}

}
