package com.brivolio.mobilegamedata;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.Listener.OpenInformationBankCateOnClick;
import com.brivolio.mobilegamedata.Listener.OpenInformationBankDetailOnClick;
import com.brivolio.mobilegamedata.Listener.OpenStrategyDetailOnClick;
import com.brivolio.mobilegamedata.helper.CommuHandlerThread;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.pojo.SearchResult;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches the articles and database entries of one game.
 */
@SuppressLint("HandlerLeak")
public class SearchActivity extends Activity {
	String mgName;
	String appName;
	int type;
	EditText edit;
	ListView list;
	TextView leftTab;
	TextView rightTab;
	JSONArray articleArr = new JSONArray();
	JSONArray databaseArr = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		Bundle b = getIntent().getExtras();
		mgName = b.getString("mgName");
		appName = b.getString("appName");
		type = b.getInt("type", SearchResult.TYPE_ARTICLE);

		findViewById(R.id.activity_search_bottom_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		edit = (EditText) findViewById(R.id.activity_search_edit);
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				startSearch();
				return false;
			}
		});
		findViewById(R.id.activity_search_start).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startSearch();
			}
		});
		list = (ListView) findViewById(R.id.activity_search_list);
		leftTab = (TextView) findViewById(R.id.activity_search_tab_1);
		rightTab = (TextView) findViewById(R.id.activity_search_tab_2);
		leftTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeTab(SearchResult.TYPE_ARTICLE);
			}
		});
		rightTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeTab(SearchResult.TYPE_DATABASE);
			}
		});
		changeTab(type);
		StatisticsHelper.page(this, "客户端/搜索/" + appName);
	}

	void changeTab(int toType) {
		type = toType;
		leftTab.setBackgroundResource(type == SearchResult.TYPE_ARTICLE ? R.drawable.search_tab1 : R.drawable.search_tab2);
		rightTab.setBackgroundResource(type == SearchResult.TYPE_DATABASE ? R.drawable.search_tab1 : R.drawable.search_tab2);
		list.setAdapter(new ResultAdapter(type, type == SearchResult.TYPE_ARTICLE ? articleArr : databaseArr));
	}

	void startSearch() {
		String k = edit.getText().toString();
		findViewById(R.id.activity_search_loadding).setVisibility(View.VISIBLE);
		try {
			String url = "http://api.mobilegame.example/search/?mg_name=" + mgName + "&k=" + URLEncoder.encode(k, "UTF-8")
					+ "&xcode=" + URLEncoder.encode(UtilTools.md5("SEARCH_XCODE_SALT" + k), "UTF-8");
			new Thread(new CommuHandlerThread(url, new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					findViewById(R.id.activity_search_loadding).setVisibility(View.GONE);
					try {
						if (msg.what <= 0)
							throw new Exception("request failed");
						JSONObject result = new JSONObject(msg.getData().getString("result")).getJSONObject("result");
						articleArr = result.optJSONArray("article") != null ? result.optJSONArray("article") : new JSONArray();
						databaseArr = result.optJSONArray("database") != null ? result.optJSONArray("database") : new JSONArray();
						changeTab(type);
					} catch (Exception e) {
						Toast.makeText(getBaseContext(), "网络错误", Toast.LENGTH_SHORT).show();
					}
				}
			})).start();
		} catch (Exception e) {
		}
	}

	class ResultAdapter extends BaseAdapter {
		int arrType;
		JSONArray arr;

		public ResultAdapter(int arrType, JSONArray arr) {
			this.arrType = arrType;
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
			View v = LayoutInflater.from(getBaseContext()).inflate(R.layout.main_activity_zone_content_list_cell, parent, false);
			v.findViewById(R.id.maz_cell_icon).setVisibility(View.GONE);
			TextView text1 = (TextView) v.findViewById(R.id.maz_cell_text1);
			TextView text2 = (TextView) v.findViewById(R.id.maz_cell_text2);
			JSONObject obj = arr.optJSONObject(position);
			if (arrType == SearchResult.TYPE_ARTICLE) {
				String con = obj.optString("con");
				if (con.startsWith("http")) {
					// a picture article (con is its image URL) is listed by its brief
					text1.setText(obj.optString("brief"));
					text2.setVisibility(View.GONE);
				} else {
					text1.setText(con);
					text2.setText(obj.optString("brief"));
				}
				v.setOnClickListener(new OpenStrategyDetailOnClick(getBaseContext(), mgName, obj.optString("id"), obj.optInt("c_count", 0)));
			} else {
				String name = obj.optString("name");
				text1.setText(name);
				text2.setVisibility(View.GONE);
				if (!obj.optString("action", "").equals("")) {
					v.setOnClickListener(new OpenInformationBankCateOnClick(getBaseContext(), mgName, obj.optString("action"), name, appName));
				} else if (!obj.optString("id", "").equals("")) {
					v.setOnClickListener(new OpenInformationBankDetailOnClick(getBaseContext(), mgName, obj.optString("id"), name, null, appName));
				} else if (!obj.optString("suit_detaile_id", "").equals("")) {
					v.setOnClickListener(new OpenInformationBankDetailOnClick(getBaseContext(), mgName, null, name, obj.optString("suit_detaile_id"), appName));
				}
			}
			return v;
		}
	}
}
