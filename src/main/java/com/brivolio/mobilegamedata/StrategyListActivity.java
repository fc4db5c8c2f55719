/*
 * Shows a list of strategy entries passed in as a JSON array string in the "data" extra, together
 * with mgName. StrategyListAdapter renders each element. An element whose "con" starts with "http"
 * gets an image cell loading that URL; any other element gets a text cell with con, brief and a
 * formatted time. A tap on either kind of cell opens the detail page through
 * OpenStrategyDetailOnClick, using mgName and the element's id and c_count.
 */
package com.brivolio.mobilegamedata;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.Listener.OpenStrategyDetailOnClick;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class StrategyListActivity extends Activity {
	String data = "";
	String mgName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_strategy_list);

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();

		data = bundle.getString("data");
		mgName = bundle.getString("mgName");


		ListView lv = (ListView) findViewById(R.id.activity_strategy_list_listview);
		try {
			// If data is not a valid JSON array, the exception is only printed and no adapter is
			// set, so the list stays empty.
			lv.setAdapter(new StrategyListAdapter(new JSONArray(data)));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ImageView back = (ImageView) findViewById(R.id.activity_strategy_list_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
		StatisticsHelper.page(this, "客户端/攻略列表");
	}

	class StrategyListAdapter extends BaseAdapter {
		JSONArray arr;

		public StrategyListAdapter(JSONArray arr) {
			this.arr = arr;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so each call inflates a fresh cell.
			View v = null;
			// A missing or empty con falls through to the text cell.
			String con = arr.optJSONObject(position).optString("con", "");

			if (!con.startsWith("http")) {
				v = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.activity_strategy_list_text_cell, null);
				TextView tv1 = (TextView) v
						.findViewById(R.id.activity_strategy_list_text_cell_text1);
				tv1.setText(arr.optJSONObject(position).optString("con", ""));
				TextView tv2 = (TextView) v
						.findViewById(R.id.activity_strategy_list_text_cell_text2);
				tv2.setText(arr
						.optJSONObject(position).optString("brief", ""));
				TextView tv3 = (TextView) v
						.findViewById(R.id.activity_strategy_list_text_cell_text3);

				// time is in seconds and is multiplied by 1000 for Date; for example, 86400
				// becomes 86,400,000 ms. A missing or zero time leaves the third text view unset.
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
				if (arr.optJSONObject(position).optLong("time", 0) != 0) {
					tv3.setText(sdf.format(new Date(arr.optJSONObject(position)
							.optLong("time", 0) * 1000)));
				}
				// A missing id is passed as an empty string and a missing c_count as 0.
				v.setOnClickListener(new OpenStrategyDetailOnClick(
						getBaseContext(), mgName, arr.optJSONObject(position)
								.optString("id", ""), arr.optJSONObject(position)
								.optInt("c_count", 0)));
			} else {
				v = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.activity_strategy_list_img_cell, null);
				SmartImageView iv = (SmartImageView) v
						.findViewById(R.id.activity_strategy_list_img_cell_img);
				iv.setImageUrl(arr.optJSONObject(position).optString("con", ""));

				v.setOnClickListener(new OpenStrategyDetailOnClick(
						getBaseContext(), mgName, arr.optJSONObject(position)
								.optString("id", ""), arr.optJSONObject(position)
								.optInt("c_count", 0)));
			}

			return v;
		}

		@Override
		public int getCount() {
			return arr.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the JSON element.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}
}
