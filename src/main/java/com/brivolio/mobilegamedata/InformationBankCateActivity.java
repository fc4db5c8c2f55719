/*
 * Shows one category of a game's data bank as a list, loading the category's JSON from a
 * downloaded database file, a cached file or a network request chosen by whether the database
 * download has finished and whether a cache file exists. The JSON file name is the md5 hash of the
 * intent's action string. Every load path ends in createContent, which may add a filter and sort
 * header and then sets an adapter over result.cate_content. Row clicks open either a deeper
 * category or a detail page, and the search button opens SearchActivity in database mode.
 */
package com.brivolio.mobilegamedata;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;
import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.Listener.FilterActivityOnClick;
import com.brivolio.mobilegamedata.Listener.FinishOnClick;
import com.brivolio.mobilegamedata.Listener.OpenInformationBankCateOnClick;
import com.brivolio.mobilegamedata.Listener.OpenInformationBankDetailOnClick;
import com.brivolio.mobilegamedata.download.FileDownLoader;
import com.brivolio.mobilegamedata.helper.CommuHandlerThread;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.pojo.SearchResult;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

/**
 * 资料库列表页面
 */
@SuppressLint("HandlerLeak")
public class InformationBankCateActivity extends Activity {
	/**
	 * action, mgName, appName and informationBankCateName are filled from the launching intent in
	 * onCreate and are later passed to the row and filter click listeners and to the search
	 * screen.
	 */
	ListView cate_bt_list; String action; String mgName;
	ListView cate_item_list; GestureDetector gd;String appName;
	String informationBankCateName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_information_bank_cate);
		// The launching intent must carry extras; with none, b is null and the getString calls
		// below throw.
		Bundle b=this.getIntent().getExtras();
		action=b.getString("action");
		mgName=b.getString("mgName");
		appName=b.getString("appName");
		informationBankCateName=b.getString("informationBankCateName");
		cate_item_list=(ListView)findViewById(R.id.activity_information_bank_cate_list);
		findViewById(R.id.activity_information_bank_cate_back).setOnClickListener(new FinishOnClick(this));
		TextView title_text=(TextView)findViewById(R.id.activity_information_bank_cate_title);
		title_text.setText(informationBankCateName);
		// This check picks the data source: a finished database download is read straight from
		// disk, otherwise the cache or the network is used.
		boolean isDownDataBase=FileDownLoader.getInstance(getBaseContext()).isFinish(mgName);
		// Hashing action gives each category request its own JSON file name, shared by the cache
		// directory and the downloaded database tree.
		String md5_action=UtilTools.md5(action);
		String cateActionSaveDir=UtilTools.getAppFilePath(getBaseContext(),"mgdata")+"/database/json/";
		String cateActionSavePath=cateActionSaveDir+md5_action+".json";
		if(isDownDataBase){//如果数据库已下载,从数据库读取数据
			try {
				// The downloaded database keeps its JSON under a folder named after mgName,
				// separate from the cache directory built above.
				FileInputStream fis=new FileInputStream(UtilTools.getAppFilePath(getBaseContext(),"mgdata")+mgName+"/database/json/"+md5_action+".json");
				// The buffer is sized from available() and decoded with the platform default
				// charset.
				byte[] buffer = new byte[fis.available()];
				fis.read(buffer);
				fis.close();
				createContent(new String(buffer));
			} catch (Exception e) {
				e.printStackTrace();
				// On any read or parse failure the spinner is hidden and a toast shown, so the
				// screen is left with an empty list.
				Toast.makeText(getBaseContext(), "请求异常", Toast.LENGTH_SHORT).show();
				findViewById(R.id.activity_information_bank_cate_proBar).setVisibility(View.GONE);
			}
		}else{
			final File cateFile =new File(cateActionSavePath);
			if(cateFile.exists()){//如果缓存数据存在,使用缓存数据显示并后台更新数据
				try {
					FileInputStream fis=new FileInputStream(cateFile);
					byte[] buffer = new byte[fis.available()];
					fis.read(buffer);
					fis.close();
					// The cached copy is shown right away; a read failure is ignored and the list
					// simply stays empty.
					createContent(new String(buffer));
				} catch (Exception e1) {
					
				}
				UtilTools.getHtmlCopyToSDCard(action, cateActionSaveDir, cateFile);//只负责刷新缓存中的数据
			}else{
				// The Handler is created on the UI thread in onCreate, so handleMessage runs there
				// and createContent may touch views.
				CommuHandlerThread comht=new CommuHandlerThread(action, new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// what of zero or less means the request failed; a positive value means
						// the JSON text is in the message bundle under "result".
						if(msg.what<=0){//结果不正常
							Toast.makeText(getBaseContext(), "请求异常", Toast.LENGTH_SHORT).show();
							findViewById(R.id.activity_information_bank_cate_proBar).setVisibility(View.GONE);
						}else{
							String jsonStr=msg.getData().getString("result");
							// A null result skips createContent, so the progress bar stays
							// visible.
							if(jsonStr!=null){
								try {
									createContent(jsonStr);//显示数据
								} catch (Exception e) {
								}
							}
						}
					}
				});
				// The request runs on its own thread so onCreate does not block the UI thread.
				new Thread(comht).start();
				UtilTools.getHtmlCopyToSDCard(action, cateActionSaveDir, cateFile);//将请求到的数据写到缓存中
			}
		}
		
		findViewById(R.id.activity_information_bank_cate_search).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), SearchActivity.class);
				Bundle b = new Bundle();
				b.putString("mgName", mgName);
				b.putString("appName", appName);
				b.putInt("type", SearchResult.TYPE_DATABASE);
				intent.putExtras(b);
				startActivity(intent);
			}
		});
		// The page path has the form client / data bank list / game name / category name.
		StatisticsHelper.page( this,  "客户端/资料库列表页/" + mgName + "/" + informationBankCateName );
	}
	/**
	 * Hides the progress bar before parsing, so it goes away even if the JSON is bad. Any
	 * exception, such as a missing "result" object, ends the method quietly without an adapter.
	 */
	protected void createContent(String jsonStr) {
		try {
			findViewById(R.id.activity_information_bank_cate_proBar).setVisibility(View.GONE);
			 JSONObject jobj=new JSONObject(jsonStr);
			 // The header is built only when at least one of filters, filters2 or orderbys is a
			 // non-empty array; if all are missing or empty, the list has no header.
			 if((jobj.getJSONObject("result").optJSONArray("filters")!=null&&(jobj.getJSONObject("result").optJSONArray("filters").length()!=0))||
					(jobj.getJSONObject("result").optJSONArray("filters2")!=null&&(jobj.getJSONObject("result").optJSONArray("filters2").length()!=0))||
					(jobj.getJSONObject("result").optJSONArray("orderbys")!=null&&(jobj.getJSONObject("result").optJSONArray("orderbys").length()!=0))){
				 View headView=getLayoutInflater().inflate(R.layout.information_bank_cate_filter, null);
				 final TextView filter_text1=(TextView)headView.findViewById(R.id.filter_text1);
				 // Tags 1 to 3 mark which tab a view is, so shared click code can tell the three
				 // tabs apart.
				 filter_text1.setTag(1);
				 final TextView filter_text2=(TextView)headView.findViewById(R.id.filter_text2);
				 filter_text2.setTag(2);
				 final TextView filter_text3=(TextView)headView.findViewById(R.id.filter_text3);
				 filter_text3.setTag(3);
				 final ImageView filter_ico1=(ImageView)headView.findViewById(R.id.filter_ico1);
				 final ImageView filter_ico2=(ImageView)headView.findViewById(R.id.filter_ico2);
				 final ImageView filter_ico3=(ImageView)headView.findViewById(R.id.filter_ico3);
				 final LinearLayout filter_content=(LinearLayout)headView.findViewById(R.id.filter_content);
				 final RelativeLayout filter_hidden=(RelativeLayout)headView.findViewById(R.id.filter_hidden);
				 // The overlay collapses an open filter panel: it resets all three icons and
				 // labels to black, empties the option container and hides itself.
				 filter_hidden.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 filter_ico1.setImageResource(R.drawable.filter2);
						 filter_ico2.setImageResource(R.drawable.filter2);
						 filter_ico3.setImageResource(R.drawable.filter2);
						 filter_text1.setTextColor(Color.parseColor("#000000"));
						 filter_text2.setTextColor(Color.parseColor("#000000"));
						 filter_text3.setTextColor(Color.parseColor("#000000"));	
						 filter_content.removeAllViews();
						 v.setVisibility(View.GONE);
					}
					
					
				});
				 
				 if(jobj.getJSONObject("result").optJSONArray("filters")!=null&&(jobj.getJSONObject("result").optJSONArray("filters").length()!=0)){
					// An empty current "filter" value is shown as the 全部 (all) label.
					if(jobj.getJSONObject("result").optString("filter","").equals("")){
						filter_text1.setText("全部");
					}else{
						filter_text1.setText(jobj.getJSONObject("result").optString("filter",""));
					}
					// The listener gets all three labels and icons plus the option container and
					// overlay so it can restyle the whole bar, and it gets the current value and
					// option array for this tab.
					filter_text1.setOnClickListener(new FilterActivityOnClick(getBaseContext(), this, mgName, appName, filter_ico1,filter_ico2,filter_ico3,filter_text1,filter_text2,filter_text3,getLayoutInflater(),filter_content,filter_hidden,jobj.getJSONObject("result").optString("filter",""),jobj.getJSONObject("result").optJSONArray("filters"),informationBankCateName));
				 }else{
					filter_text1.setText("全部");
				 }
				 
				 if(jobj.getJSONObject("result").optJSONArray("filters2")!=null&&(jobj.getJSONObject("result").optJSONArray("filters2").length()!=0)){
					filter_text2.setText(jobj.getJSONObject("result").optString("filter2",""));
					filter_text2.setOnClickListener(new FilterActivityOnClick(getBaseContext(), this, mgName, appName, filter_ico1,filter_ico2,filter_ico3,filter_text1,filter_text2,filter_text3,getLayoutInflater(),filter_content,filter_hidden,jobj.getJSONObject("result").optString("filter2",""),jobj.getJSONObject("result").optJSONArray("filters2"),informationBankCateName));
				 }else{
					// A tab with no options keeps a default label and gets no click listener.
					filter_text2.setText("全部");
				 }
				 
				 if(jobj.getJSONObject("result").optJSONArray("orderbys")!=null&&(jobj.getJSONObject("result").optJSONArray("orderbys").length()!=0)){
					 filter_text3.setText(jobj.getJSONObject("result").optString("orderby_type",""));
					 filter_text3.setOnClickListener(new FilterActivityOnClick(getBaseContext(), this, mgName, appName, filter_ico1,filter_ico2,filter_ico3,filter_text1,filter_text2,filter_text3,getLayoutInflater(),filter_content,filter_hidden,jobj.getJSONObject("result").optString("orderby_type",""),jobj.getJSONObject("result").optJSONArray("orderbys"),informationBankCateName));
				 }else{
					 filter_text3.setText("默认排序");
				 }
				 
				 // The header is added before setAdapter below; older Android versions reject
				 // addHeaderView once an adapter is set.
				 cate_item_list.addHeaderView(headView);

			 }
			cate_item_list.setAdapter(new InformationBankCateActivityListAdapter(jobj));
		} catch (Exception e) {
		}
	}
	/**
	 * Reads rows directly from result.cate_content in the parsed JSON each time, so count and
	 * content always come from the same object.
	 */
	class InformationBankCateActivityListAdapter extends BaseAdapter{
		JSONObject jsonObj;
	public InformationBankCateActivityListAdapter(JSONObject obj) {
		jsonObj=obj;
	}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v=convertView;
			try {
			// The row object is fetched by adapter position; header rows are not counted here.
			final JSONObject obj=(JSONObject)jsonObj.getJSONObject("result").getJSONArray("cate_content").get(position);
			// A fresh row is inflated on every call, so no image, color or layout rule left on a
			// recycled convertView carries over.
			v=  LayoutInflater.from(InformationBankCateActivity.this).inflate(R.layout.information_bank_cate_list, null);
			if(!obj.optString("img","").equals("")){
				SmartImageView img=(SmartImageView)v.findViewById(R.id.information_bank_cate_list_left_img);
				img.setVisibility(View.VISIBLE);
				// Rows with an image show it and use a neutral light gray side bar.
				UtilTools.setImageFileAddr(getBaseContext(), img,mgName,  obj.getString("img") );
				v.findViewById(R.id.information_bank_cate_list_left_bar).setBackgroundColor(Color.parseColor("#f3f3f3"));
			}else{
				// Rows without an image cycle through five bar colors by position; for example,
				// position 7 gives 7 % 5 = 2, which is #00aeff.
				switch(position%5){
					case 0:v.findViewById(R.id.information_bank_cate_list_left_bar).setBackgroundColor(Color.parseColor("#ff00b4"));break;
					case 1:v.findViewById(R.id.information_bank_cate_list_left_bar).setBackgroundColor(Color.parseColor("#1fe8a8"));break;
					case 2:v.findViewById(R.id.information_bank_cate_list_left_bar).setBackgroundColor(Color.parseColor("#00aeff"));break;
					case 3:v.findViewById(R.id.information_bank_cate_list_left_bar).setBackgroundColor(Color.parseColor("#e8e61f"));break;
					case 4:v.findViewById(R.id.information_bank_cate_list_left_bar).setBackgroundColor(Color.parseColor("#ff98c4"));break;
				}
				v.findViewById(R.id.information_bank_cate_list_left_img).setVisibility(View.GONE);
				// With the image gone, the name text is aligned to the left edge of the row.
				RelativeLayout.LayoutParams textParams=(RelativeLayout.LayoutParams)v.findViewById(R.id.information_bank_cate_list_left_text).getLayoutParams();
				textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}
			if(!obj.optString("attr","").equals("")){
				TextView attr_text=(TextView)v.findViewById(R.id.information_bank_cate_list_right_text);
				attr_text.setVisibility(View.VISIBLE);
				attr_text.setText(obj.getString("attr"));
			}else{
				v.findViewById(R.id.information_bank_cate_list_right_text).setVisibility(View.GONE);
			}
			TextView text=(TextView)v.findViewById(R.id.information_bank_cate_list_left_text);
			text.setText(obj.getString("name"));
			// Click target priority: a non-empty action opens a sub-category, otherwise id opens a
			// detail page, otherwise suit_detaile_id opens a detail page through the other
			// argument; a row with none of these has no click handler.
			if(!obj.optString("action","").equals("")){
				v.setOnClickListener(new OpenInformationBankCateOnClick(getBaseContext(), mgName, obj.optString("action"),  obj.optString("name"), appName));
			}else if(!obj.optString("id","").equals("")){
				v.setOnClickListener(new OpenInformationBankDetailOnClick(getBaseContext(), mgName, obj.optString("id"),informationBankCateName,null, appName));
			}else if(!obj.optString("suit_detaile_id","").equals("")){
				v.setOnClickListener(new OpenInformationBankDetailOnClick(getBaseContext(), mgName, null,informationBankCateName,obj.optString("suit_detaile_id"), appName));
			}
			} catch (Exception e) {
			}
			// If the lookup fails before inflation, the incoming convertView is returned
			// unchanged.
			return v;
			
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row's JSON object.
			return position;
		}
		@Override
		public int getCount() {
			try {
				// A missing result object or cate_content array yields zero rows instead of an
				// exception.
				return jsonObj.getJSONObject("result").getJSONArray("cate_content").length();
			} catch (Exception e) {
				return 0;
			}
		}
		
	}
	
	
}
