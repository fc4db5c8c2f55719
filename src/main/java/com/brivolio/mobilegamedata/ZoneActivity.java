/*
 * Shows a zone screen for the game named by the "mgName" extra: a resizable header, three category
 * tabs and a list of cells, all built from one JSON document. onCreate picks where that JSON comes
 * from: a finished offline package on disk, else a response cached in the "mgZone" preferences
 * (shown at once and refreshed quietly), else a network request whose reply is shown and cached.
 * setData parses the JSON into jsonData, fills the header and the launch/download and offline-data
 * buttons, then calls addContentView. addContentView rebuilds the list for cateType, and
 * changeCate switches cateType and redraws. moveHeaderBG and comebackHeaderBG resize the header
 * for callers such as the scroll view that is handed this activity.
 */
package com.brivolio.mobilegamedata;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;
import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.Listener.OpenGameOnClick;
import com.brivolio.mobilegamedata.Listener.OpenInformationBankCateOnClick;
import com.brivolio.mobilegamedata.Listener.OpenStrategyDetailOnClick;
import com.brivolio.mobilegamedata.download.FileDownLoader;
import com.brivolio.mobilegamedata.helper.CommuHandlerThread;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;
import com.brivolio.mobilegamedata.helper.UtilTools;

import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoneActivity extends Activity {
	/**
	 * Key for the list request, the offline file path, the cache entry and every child screen.
	 */
	String mgName;
	/**
	 * Starts as the "appName" extra and is replaced by the JSON "name" once setData reads an
	 * attribute block.
	 */
	String appName;
	/**
	 * Set by setData and read by addContentView on every redraw, so addContentView needs a prior
	 * successful parse.
	 */
	JSONObject jsonData;
	LinearLayout zoneContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zone);
		Intent i = getIntent();
		Bundle b = i.getExtras();
		mgName = b.getString("mgName");
		appName = b.getString("appName");
		ZoneScrollView zsv = (ZoneScrollView) findViewById(R.id.activity_zone_scroll);
		zsv.zoneAct = this;
		
		SmartImageView headerView = (SmartImageView) findViewById(R.id.activity_zone_header_bg);
		
		// The saved "zhuti" index (default 0) selects the header image and must lie inside
		// WallpaperActivity.imgList, or onCreate throws.
		headerView.setImageResource(WallpaperActivity.imgList[getSharedPreferences("ZhuTi",MODE_PRIVATE).getInt("zhuti", 0)]);
		try {
			// When there is no meta-data or no "ExtMgName" entry, get returns null and toString
			// throws; the catch below then hides the mask, exactly as for an empty name.
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// Builds with an extension game name show an enlarged header with a mask that collapses it on tap
			if (!appInfo.metaData.get("ExtMgName").toString().equals("")){
				FrameLayout.LayoutParams rlp = (FrameLayout.LayoutParams) headerView.getLayoutParams();
				// Header and title block get the same height, three quarters of the display: a
				// 1920 px screen gives 1440 px for each.
				rlp.height = (int) (UtilTools.getDefaultDisplayHeight(getWindowManager())*0.75f);
				headerView.setLayoutParams(rlp);
				RelativeLayout titleView = (RelativeLayout) findViewById(R.id.activity_zone_scroll_top);
				LinearLayout.LayoutParams rlptr = (LinearLayout.LayoutParams) titleView.getLayoutParams();
				rlptr.height = (int) (UtilTools.getDefaultDisplayHeight(getWindowManager())*0.75f);
				titleView.setLayoutParams(rlptr);
				findViewById(R.id.activity_zone_mask).setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						// Tapping the mask removes it and sets both heights to 180dp converted to
						// pixels, 540 px at density 3, the same base size moveHeaderBG and
						// comebackHeaderBG use.
						v.setVisibility(View.GONE);
						SmartImageView headerView = (SmartImageView)findViewById(R.id.activity_zone_header_bg);
						FrameLayout.LayoutParams rlp = (FrameLayout.LayoutParams) headerView.getLayoutParams();
						rlp.height = UtilTools.dipTopx(getBaseContext(), 180f);
						headerView.setLayoutParams(rlp);
						RelativeLayout titleView = (RelativeLayout) findViewById(R.id.activity_zone_scroll_top);
						LinearLayout.LayoutParams rlptr = (LinearLayout.LayoutParams) titleView.getLayoutParams();
						rlptr.height = UtilTools.dipTopx(getBaseContext(), 180f);
						titleView.setLayoutParams(rlptr);
					}
					
				});
			}else{
				findViewById(R.id.activity_zone_mask).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			findViewById(R.id.activity_zone_mask).setVisibility(View.GONE);
		}
		findViewById(R.id.activity_zone_back).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				ZoneActivity.this.finish();
			}
			
		});
		zoneContent = (LinearLayout) findViewById(R.id.activity_zone_content);
		
		findViewById(R.id.activity_zone_cate_strategy).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				changeCate(0);
			}
			
		});
		findViewById(R.id.activity_zone_cate_information_bank).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				changeCate(1);
			}
			
		});
		findViewById(R.id.activity_zone_cate_gift).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				changeCate(2);
			}
			
		});
		// One list URL serves both network branches below; mgName is inserted as it stands.
		String url = "http://data-api.example/list/?mg_name="+mgName+"&channel=3";
		// A finished offline package takes priority over the cache and the network, and no request
		// is made in this branch.
		if(FileDownLoader.getInstance(getBaseContext()).isFinish(mgName)){
			String jsonString = "";
			try {
				FileInputStream fis = new FileInputStream(UtilTools.getAppFilePath(getBaseContext(), "mgdata")+mgName+"/json/list.json");
	            // available() sizes the buffer for the whole file and a single read fills it; if
	            // opening or reading fails, jsonString stays empty and setData shows the no-data
	            // view.
	            byte[] buffer = new byte[fis.available()];
	            fis.read(buffer);
	            fis.close();
	            jsonString = new String(buffer);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			findViewById(R.id.activity_zone_pro_bar).setVisibility(View.GONE);
			setData(jsonString);
			
		}else{
			String temp = getSharedPreferences("mgZone", MODE_PRIVATE).getString(mgName, "");
			// "Array" is a broken cached response and is treated like no cache
			if(temp.equals("")||temp.equals("Array")){
				// The Handler is made on the main thread, so handleMessage runs there and may
				// touch views; a what of zero or less counts as a failed request.
				new Thread(new CommuHandlerThread(url,new Handler(){

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						findViewById(R.id.activity_zone_pro_bar).setVisibility(View.GONE);
						if(msg.what<=0){
							Toast.makeText(getBaseContext(), "请求异常", Toast.LENGTH_SHORT).show();
						}else{
							String result = msg.getData().getString("result");
							try {
								JSONObject temp = new JSONObject(result);
								// The reply is shown even when error_code is not "0", but only a
								// "0" reply is written to the cache.
								setData(result);
								if(temp.optString("error_code").equals("0")){
									getSharedPreferences("mgZone", MODE_PRIVATE).edit().putString(mgName, result).commit();
								}
							} catch (JSONException e) {
								Toast.makeText(getBaseContext(), "请求异常", Toast.LENGTH_SHORT).show();
							}
						}
					}
					
				})).start();
			}else{
				// The cached JSON is shown at once; the refresh below only updates the cache, so
				// new data appears the next time the screen opens.
				findViewById(R.id.activity_zone_pro_bar).setVisibility(View.GONE);
				setData(temp);
				new Thread(new CommuHandlerThread(url,new Handler(){

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						
						
						if(msg.what>0){
							String result = msg.getData().getString("result");
							try {
								JSONObject temp = new JSONObject(result);
								
								if(temp.optString("error_code").equals("0")){
									getSharedPreferences("mgZone", MODE_PRIVATE).edit().putString(mgName, result).commit();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					
				})).start();
			}
		}
		// Reports a view of this game; xcode is the MD5 of a fixed prefix joined to the trimmed
		// mgName, and the plain Handler discards the reply.
		new Thread(new CommuHandlerThread("http://data-api.example/bin/set_mgd_view.php?mg_name="+mgName+"&xcode="+UtilTools.md5("SALT_PLACEHOLDER"+mgName.trim()),new Handler())).start();
		// In the offline and cached branches setData has already run, so appName here may be the
		// JSON name, not the extra.
		StatisticsHelper.page(this,"客户端/游戏专区/"+appName);
	}
	/**
	 * dataVersion, dataPath and iconUrl are set by setData and read later by the offline-download
	 * click handler.
	 */
	String dataVersion;
	String dataPath;
	String iconUrl;
	/**
	 * A missing "result" object raises NullPointerException, which the second catch turns into the
	 * no-data view; a missing "attribute" only skips the header work, and addContentView still
	 * runs.
	 */
	public void setData(String jsonString) {
		try {
			jsonData = new JSONObject(jsonString);
			if(jsonData.optJSONObject("result").optJSONObject("attribute")!=null){
				if(!jsonData.optJSONObject("result").optJSONObject("attribute").optString("header_bg","").equals("")){
					SmartImageView siv = (SmartImageView) findViewById(R.id.activity_zone_header_bg);
					siv.setImageUrl(jsonData.optJSONObject("result").optJSONObject("attribute").optString("header_bg",""));
				}
				SmartImageView icon = (SmartImageView) findViewById(R.id.activity_zone_icon);
				icon.setImageUrl(jsonData.optJSONObject("result").optJSONObject("attribute").optString("logo",""));
				iconUrl = jsonData.optJSONObject("result").optJSONObject("attribute").optString("logo","");
				appName = jsonData.optJSONObject("result").optJSONObject("attribute").optString("name","");
				TextView tv1 = (TextView) findViewById(R.id.activity_zone_text1);
				tv1.setText(appName);
				
				findViewById(R.id.activity_zone_search).setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						Intent i = new Intent(getBaseContext(),SearchActivity.class);
						Bundle b = new Bundle();
						b.putString("mgName", mgName);
						b.putString("appName", appName);
						i.putExtras(b);
						startActivity(i);
					}
					
				});
				// An empty package name is what this code takes as "game not installed", giving a
				// download button; otherwise the button launches the game.
				String packageName = UtilTools.getPackageNameWithMgName(getBaseContext(), mgName);
				if(packageName.equals("")){
					final String downloadUrl = jsonData.optJSONObject("result").optJSONObject("attribute").optString("download_addr","");
					// The download button appears only when the "ext" preferences hold no mgName
					// and the JSON gives a download address; otherwise it stays INVISIBLE, keeping
					// its space.
					if(getSharedPreferences("ext",MODE_PRIVATE).getString("mgName", "").equals("")&&downloadUrl!=null&&!downloadUrl.equals("")){
						
						findViewById(R.id.activity_zone_download_game).setVisibility(View.VISIBLE);
						findViewById(R.id.activity_zone_download_game).setOnClickListener(new OnClickListener(){
					
							@Override
							public void onClick(View v) {
								try{
									// The address opens through ACTION_VIEW; any failure, such as
									// no app to handle it, is swallowed and the tap does nothing.
									Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(downloadUrl));
									startActivity(intent);
								}catch(Exception e){
								
								}
							}
					
						});
					}else{
						findViewById(R.id.activity_zone_download_game).setVisibility(View.INVISIBLE);
					}
				}else{
					// The same button is reused as a launcher: its icon is shrunk to 21dp square
					// and its picture and label are swapped.
					findViewById(R.id.activity_zone_download_game).setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams lp = findViewById(R.id.activity_zone_download_game_icon).getLayoutParams();
					lp.width = UtilTools.dipTopx(getBaseContext(), 21f);
					lp.height = UtilTools.dipTopx(getBaseContext(), 21f);
					findViewById(R.id.activity_zone_download_game_icon).setLayoutParams(lp);
					((ImageView)findViewById(R.id.activity_zone_download_game_icon)).setImageResource(R.drawable.open_game);
					((TextView)findViewById(R.id.activity_zone_download_game_text)).setText("启动游戏");
					findViewById(R.id.activity_zone_download_game).setOnClickListener(new OpenGameOnClick(getBaseContext(), packageName));
				}
				dataVersion = jsonData.optJSONObject("result").optJSONObject("attribute").optString("data_version","");
				// For mgName "abc" and data_version "12" the package path ends in
				// "/data/abc/12.zip".
				dataPath = "http://downloads.example/data/" + mgName + "/" + dataVersion + ".zip";
				// A finished earlier download marks isDownloading so a tap never starts a second
				// one.
				if(FileDownLoader.getInstance(getApplicationContext()).hasDownloaded(mgName)&&FileDownLoader.getInstance(getApplicationContext()).isFinish(mgName)){
					isDownloading = true;
				}
				// The offline button appears only when the server gives a data version and nothing
				// has been downloaded for this game.
				if(!dataVersion.equals("")&&!FileDownLoader.getInstance(this).hasDownloaded(mgName)){
					findViewById(R.id.activity_zone_download_offline).setVisibility(View.VISIBLE);
					findViewById(R.id.activity_zone_download_offline).setOnClickListener(new OnClickListener(){
			
						@Override
						public void onClick(View v) {
							// A network state of 0 is treated as offline and the tap only shows a
							// toast.
							if(UtilTools.checkNetworkInfo(getApplicationContext())==0){
								Toast.makeText(getApplicationContext(), "无网络，请检查您的网络", Toast.LENGTH_SHORT).show();
							}else{
								// isDownloading lives in this activity instance, so repeated taps
								// start at most one download here; every tap with a network still
								// opens the download manager.
								if (!isDownloading) {
									if(dataVersion.equals("")){
										Toast.makeText(getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
										return;
									}
									new Thread(new Runnable() {
						
										@Override
										public void run() {
											// The worker thread gets its own message loop for the
											// downloader; loop() blocks, so the thread outlives
											// startDownload until that looper is quit.
											Looper.prepare();
											FileDownLoader.getInstance(getApplicationContext()).startDownload(dataPath,appName,iconUrl,mgName);
											Looper.loop();
										}
									}).start();
									isDownloading = true;
						
								}
								Intent intent = new Intent(getApplicationContext(), DownloadManagerActivity.class);
								startActivity(intent);
							}
						}
			
					});
				}else{
					findViewById(R.id.activity_zone_download_offline).setVisibility(View.INVISIBLE);
				}
			}
			addContentView();
		} catch (JSONException e1) {
			e1.printStackTrace();
			findViewById(R.id.activity_zone_nodata).setVisibility(View.VISIBLE);
		} catch (Exception e){
			e.printStackTrace();
			findViewById(R.id.activity_zone_nodata).setVisibility(View.VISIBLE);
		}
	}
	boolean isDownloading = false;
	/**
	 * Always clears the no-data view and old cells before drawing, so a tab switch never mixes
	 * lists; an empty or missing array, or any exception partway, shows the no-data view over
	 * whatever cells were already added.
	 */
	public void addContentView(){
		findViewById(R.id.activity_zone_nodata).setVisibility(View.GONE);
		zoneContent.removeAllViews();
		try{
			switch (cateType) {
			case 0:
				// Strategy tab: one cell per article category, with title from "cate" and an
				// optional image.
				JSONArray arr1 = jsonData.optJSONObject("result").optJSONArray("article");
				if(arr1!=null&&arr1.length()>0){
					JSONObject jobj;
					View cellView;
					TextView tv;
					for (int i = 0; i < arr1.length(); i++) {
						cellView = LayoutInflater.from(getBaseContext()).inflate(R.layout.activity_zone_content_cell, null);
						SmartImageView siv = (SmartImageView) cellView.findViewById(R.id.activity_zone_content_cell_icon);
						if(arr1.optJSONObject(i).optString("img","").equals("")){
							siv.setVisibility(View.GONE);
						}else{
							siv.setImageUrl(arr1.optJSONObject(i).optString("img",""));
						}
						
						tv = (TextView) cellView.findViewById(R.id.activity_zone_content_cell_text1);
						tv.setText(arr1.optJSONObject(i).optString("cate",""));
						String subTitle = "";
						for (int j = 0; j < arr1.optJSONObject(i).optJSONArray("content").length(); j++) {
							jobj = arr1.optJSONObject(i).optJSONArray("content").optJSONObject(j);
							if(!jobj.optString("con", "").startsWith("http://")){
								subTitle = jobj.optString("con");
								break;
							}
						}
						tv = (TextView) cellView.findViewById(R.id.activity_zone_content_cell_text2);
						tv.setText(subTitle);
						// The whole content array for this category goes to the list screen, not
						// just the subtitle entry.
						cellView.setOnClickListener(new OpenStrategyListOnClick(mgName,arr1.optJSONObject(i).optJSONArray("content")));
						zoneContent.addView(cellView);
					}
				}else{
					findViewById(R.id.activity_zone_nodata).setVisibility(View.VISIBLE);
				}
				
				break;
			case 1:
				// Information-bank tab reads result.database.content; a missing "database" object
				// throws and shows the no-data view.
				JSONArray arr2 = jsonData.optJSONObject("result").optJSONObject("database").optJSONArray("content");
				if(arr2!=null&&arr2.length()>0){
					View cellView;
					TextView tv;
					for (int i = 0; i < arr2.length(); i++) {
						
						cellView = LayoutInflater.from(getBaseContext()).inflate(R.layout.activity_zone_content_cell, null);
						SmartImageView siv = (SmartImageView) cellView.findViewById(R.id.activity_zone_content_cell_icon);
						siv.setVisibility(View.GONE);
						tv = (TextView) cellView.findViewById(R.id.activity_zone_content_cell_text1);
						tv.setText(arr2.optJSONObject(i).optString("con",""));
						tv = (TextView) cellView.findViewById(R.id.activity_zone_content_cell_text2);
						tv.setVisibility(View.GONE);
						// Each cell passes its "action" and "con" along with the game's current
						// appName to the category screen.
						cellView.setOnClickListener(new OpenInformationBankCateOnClick(getBaseContext(), mgName, arr2.optJSONObject(i).optString("action",""), arr2.optJSONObject(i).optString("con",""),appName));
						zoneContent.addView(cellView);
					}
				}else{
					findViewById(R.id.activity_zone_nodata).setVisibility(View.VISIBLE);
				}
				
				break;
			case 2:
				// Gift tab: title from "con", subtitle from "brief", and the detail screen gets
				// "id" with "c_count" defaulting to 0.
				JSONArray arr3 = jsonData.optJSONObject("result").optJSONArray("gift");
				if(arr3!=null&&arr3.length()>0){
					View cellView;
					TextView tv;
					for (int i = 0; i < arr3.length(); i++) {
						
						cellView = LayoutInflater.from(getBaseContext()).inflate(R.layout.activity_zone_content_cell, null);
						SmartImageView siv = (SmartImageView) cellView.findViewById(R.id.activity_zone_content_cell_icon);
						if(arr3.optJSONObject(i).optString("img","").equals("")){
							siv.setVisibility(View.GONE);
						}else{
							siv.setImageUrl(arr3.optJSONObject(i).optString("img",""));
						}
						tv = (TextView) cellView.findViewById(R.id.activity_zone_content_cell_text1);
						tv.setText(arr3.optJSONObject(i).optString("con",""));
						tv = (TextView) cellView.findViewById(R.id.activity_zone_content_cell_text2);
						tv.setText(arr3.optJSONObject(i).optString("brief",""));
						cellView.setOnClickListener(new OpenStrategyDetailOnClick(getBaseContext(), mgName, arr3.optJSONObject(i).optString("id",""),arr3.optJSONObject(i).optInt("c_count", 0)));
						zoneContent.addView(cellView);
					}
					
				}else{
					findViewById(R.id.activity_zone_nodata).setVisibility(View.VISIBLE);
				}
				break;

			default:
				break;
			}
		}catch(Exception e){
			findViewById(R.id.activity_zone_nodata).setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Opens StrategyListActivity for one category; the JSONArray travels as its string form in
	 * "data" because a Bundle cannot hold it directly.
	 */
	class OpenStrategyListOnClick implements OnClickListener{

		JSONArray arr;
		String mgName;
		public OpenStrategyListOnClick(String mgName,JSONArray arr){
			this.arr = arr;
			this.mgName = mgName;
		}
		@Override
		public void onClick(View v) {
			Intent i = new Intent(getBaseContext(),StrategyListActivity.class);
			Bundle b = new Bundle();
			b.putString("data", arr.toString());
			b.putString("mgName", mgName);
			i.putExtras(b);
			startActivity(i);
			
		}
		
	}
	/**
	 * 0 is strategy, 1 is information bank and 2 is gift, the same numbers addContentView switches
	 * on.
	 */
	int cateType = 0;
	public void changeCate(int toCateType){
		// Choosing the current tab does nothing; otherwise all three tabs are reset to grey before
		// the chosen one is highlighted, and a value outside 0–2 leaves every tab grey and an
		// empty list.
		if(cateType!=toCateType){
			((ImageView)findViewById(R.id.activity_zone_cate_strategy_icon)).setImageResource(R.drawable.zone_stra_1);
			((ImageView)findViewById(R.id.activity_zone_cate_information_bank_icon)).setImageResource(R.drawable.zone_db_1);
			((ImageView)findViewById(R.id.activity_zone_cate_gift_icon)).setImageResource(R.drawable.zone_pack_1);
			((TextView)findViewById(R.id.activity_zone_cate_strategy_text)).setTextColor(Color.parseColor("#a3a3a3"));
			((TextView)findViewById(R.id.activity_zone_cate_information_bank_text)).setTextColor(Color.parseColor("#a3a3a3"));
			((TextView)findViewById(R.id.activity_zone_cate_gift_text)).setTextColor(Color.parseColor("#a3a3a3"));
			switch (toCateType) {
			case 0:
				((ImageView)findViewById(R.id.activity_zone_cate_strategy_icon)).setImageResource(R.drawable.zone_stra_2);
				((TextView)findViewById(R.id.activity_zone_cate_strategy_text)).setTextColor(Color.parseColor("#47a1e2"));
				break;
			case 1:
				((ImageView)findViewById(R.id.activity_zone_cate_information_bank_icon)).setImageResource(R.drawable.zone_db_2);
				((TextView)findViewById(R.id.activity_zone_cate_information_bank_text)).setTextColor(Color.parseColor("#47a1e2"));
				break;
			case 2:
				((ImageView)findViewById(R.id.activity_zone_cate_gift_icon)).setImageResource(R.drawable.zone_pack_2);
				((TextView)findViewById(R.id.activity_zone_cate_gift_text)).setTextColor(Color.parseColor("#47a1e2"));
				break;

			default:
				break;
			}
			cateType = toCateType;
			addContentView();
		}
	}
	
	/**
	 * Height is 180dp plus twice len pixels: with 180dp at 540 px, len 50 gives 640 px, while len
	 * -300 gives -60, so the old height is kept.
	 */
	public void moveHeaderBG(int len){
		SmartImageView iv = (SmartImageView) findViewById(R.id.activity_zone_header_bg);
		FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) iv.getLayoutParams();
		if(UtilTools.dipTopx(getBaseContext(), 180f)+len*2>0){
			linearParams.height = UtilTools.dipTopx(getBaseContext(), 180f)+len*2;
		}
		iv.setLayoutParams(linearParams);
	}
	// Shrinks the header back to 180dp in steps of 40px
	@SuppressLint("HandlerLeak")
	public void comebackHeaderBG(){
		// The Handler binds to the calling thread's looper, so this must be called from a thread
		// that has one, normally the UI thread; each step's timer message comes back there.
		final SmartImageView iv = (SmartImageView) findViewById(R.id.activity_zone_header_bg);
		final FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) iv.getLayoutParams();
		final Handler handler1 = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Tracing from 640 px with a 540 px base: 600, 560, 520, then the next tick
					// sees 520 at or below 540 and clamps it to 540.
					if(linearParams.height<=UtilTools.dipTopx(getBaseContext(), 180f)){
						linearParams.height = UtilTools.dipTopx(getBaseContext(), 180f);
						iv.setLayoutParams(linearParams);
						break;
					}else{
						linearParams.height = linearParams.height - 40;
						iv.setLayoutParams(linearParams);
						// Each step uses a fresh daemon Timer firing after 1 ms, so the shrink
						// advances about once per main-thread message turn.
						Timer timer = new Timer(true);
						timer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								Message message = new Message();
								message.what = 1;
								sendMessage(message);
							}
						}, 1);
					}
				default:
					super.handleMessage(msg);
					break;
				}
			}
		};
		
		// The first step is posted from a timer thread, so this method returns at once and all
		// resizing happens later in handler1.
		Timer timer = new Timer(true);
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler1.sendMessage(message);
			}
		}, 1);
		
	}
}
