/*
 * Filter tab listener for the floating window. It resets the three tab icons and labels to the
 * unselected look and highlights the tab whose Integer view tag is 1, 2 or 3. It then refills
 * filterContent with one cell per filterArr entry, marking the entry named curFilter. Entries with
 * a non-empty action get an InformationBankCateOnClick that carries the stored category name.
 */
package com.brivolio.mobilegamedata.Listener;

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

public class FloatFilterOnClick implements View.OnClickListener{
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
	public FloatFilterOnClick(ImageView img1,ImageView img2,ImageView img3,TextView tv1,TextView tv2,TextView tv3,LayoutInflater mLayoutInflater,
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
	}
	@Override
	public void onClick(View v) {
		img1.setImageResource(R.drawable.filter2);
		img2.setImageResource(R.drawable.filter2);
		img3.setImageResource(R.drawable.filter2);
		tv1.setTextColor(Color.parseColor("#000000"));
		tv2.setTextColor(Color.parseColor("#000000"));
		tv3.setTextColor(Color.parseColor("#000000"));
		// A null tag throws when unboxed. Values outside 1 to 3 leave every tab unselected.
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
		// Clearing before refilling keeps repeated taps from duplicating rows. filterHidden is
		// made visible on every tap.
		filterContent.removeAllViews();
		filterHidden.setVisibility(View.VISIBLE);
		for(int i=0;i<filterArr.length();i++){
			View view=mLayoutInflater.inflate(R.layout.filter_cell, null);
			try {
				((TextView)view.findViewById(R.id.filter_cell_text)).setText(filterArr.getJSONObject(i).optString("name"));
				// Names are matched exactly, so a case or whitespace difference leaves every row
				// unmarked.
				if(filterArr.getJSONObject(i).optString("name").equals(curFilter)){
					view.findViewById(R.id.filter_cell_icon).setVisibility(View.VISIBLE);
				}
				if(!filterArr.getJSONObject(i).optString("action","").equals("")){
					// The same informationBankCateName is passed to every entry's listener, and
					// only the action differs per row.
					view.setOnClickListener(new InformationBankCateOnClick(true,filterArr.getJSONObject(i).optString("action","") , informationBankCateName));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A row whose entry failed to parse is still added, without text or a listener.
			filterContent.addView(view);
		}
		
	}

}
