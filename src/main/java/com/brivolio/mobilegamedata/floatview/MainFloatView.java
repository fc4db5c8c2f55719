/*
 * Builds the main floating strategy panel and keeps static references to every floating panel, so
 * they can be hidden, shown again or removed as a group. The constructor removes the view it is
 * given after 300 ms. If any tracked panel is hidden, it only makes the hidden panels visible
 * again and returns. Otherwise it inflates a layout that matches the orientation, wires the update
 * check, the setting, close, search and speech controls, calls loadData and adds the panel to the
 * window. loadData reads the list JSON from a downloaded file, a SharedPreferences cache or the
 * network; CreateFloatWindowAdapter parses it into the parallel lists listtab and listobj and sets
 * the list adapter.
 */
package com.brivolio.mobilegamedata.floatview;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.Listener.MainFloatViewSearchCateCellOnClick;
import com.brivolio.mobilegamedata.Listener.MainFloatViewSearchCateOnClick;
import com.brivolio.mobilegamedata.UpdateRunnable;
import com.brivolio.mobilegamedata.adapter.MainFloatViewListAdapter;
import com.brivolio.mobilegamedata.download.FileDownLoader;
import com.brivolio.mobilegamedata.handler.ComHandler;
import com.brivolio.mobilegamedata.handler.MgListDataHandler;
import com.brivolio.mobilegamedata.helper.CommuHandlerThread;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.pojo.SearchResult;
import com.brivolio.mobilegamedata.pojo.Strategy;
import com.brivolio.mobilegamedata.pojo.Title;
import com.brivolio.mobilegamedata.reciever.MainServiceReciever;
import com.brivolio.mobilegamedata.service.MainService;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFloatView {
	
	
	/**
	 * One list of entries per section, kept index-aligned with listtab: every section adds its
	 * Title and its list together, in the order database, favourites, history, then article
	 * categories.
	 */
	public static List<List<Strategy>> listobj;
	public static List<Title> listtab;
	/**
	 * The list view that receives the adapter once every section has been parsed.
	 */
	public static ListView left;
	public ImageView img1,img2,img3;
	/**
	 * Static so that the constructor's show-again check, gameBack and closeAllView can reach it
	 * without an instance; closeAllView sets it back to null.
	 */
	public static View mainFloatView;
	public static View floatListView;
	public static View floatDetailView;
	public static View floatFeedbackView;
	public static View floatSearchView;
	public static View floatSettingView;
	public static View floatFilterView;
	public static View floatCommentView;
	/**
	 * Each of these two lists can hold several panels. gameBack hides every entry and the
	 * constructor shows every entry again, but the hidden check looks only at the last entry.
	 */
	public static List<View> floatInformationBankCateList;
	public static List<View> floatInformationBankDetaileList;
	/**
	 * Reset to 0 on every construction, including the show-again path.
	 */
	public static int selectedSection=0;
	/**
	 * The search type passed to each FloatSearchView this panel opens.
	 */
	public static int type = SearchResult.TYPE_ARTICLE;
	/**
	 * Created once and never replaced; closeAllView removes each entry from the window and then
	 * empties the list.
	 */
	public static List<View> allFloatView;
	
	
	public MainFloatView(final View view,Boolean isAnim){

		Log.e("aa", "call window 2");
		// The passed-in view is removed on the Timer's thread 300 ms later, even when this
		// constructor returns early. A failed removal is ignored, and the timer cancels itself
		// after its single run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					MainService.mWindowManager.removeView(view);
				} catch (Exception e1) {
					
				}
				timer.cancel();
			}
		}, 300);
		
		// Reset before either return path, so a reshown panel also starts at section 0.
		selectedSection=0;
		
		try {
			// && binds tighter than ||, so each null check guards only its own getVisibility call.
			// Any tracked panel left GONE, as gameBack leaves them, makes this call only bring
			// panels back instead of building a second main panel.
			if(floatDetailView!=null && floatDetailView.getVisibility() == View.GONE ||
				mainFloatView!=null && mainFloatView.getVisibility() == View.GONE ||
				floatListView!=null && floatListView.getVisibility() == View.GONE || 
				floatFeedbackView!=null && floatFeedbackView.getVisibility() == View.GONE || 
				floatSettingView!=null && floatSettingView.getVisibility() == View.GONE ||
				floatSearchView!=null && floatSearchView.getVisibility() == View.GONE ||
				floatFilterView!=null && floatFilterView.getVisibility() == View.GONE ||
				floatCommentView!=null && floatCommentView.getVisibility() == View.GONE ||
				floatInformationBankCateList!=null && 
				floatInformationBankCateList.size()>0 &&
				floatInformationBankCateList.get(floatInformationBankCateList.size()-1).getVisibility() == View.GONE ||
				floatInformationBankDetaileList!=null && 
				floatInformationBankDetaileList.size()>0 &&
				floatInformationBankDetaileList.get(floatInformationBankDetaileList.size()-1).getVisibility() == View.GONE
				){
					if(mainFloatView!=null && mainFloatView.getVisibility() == View.GONE){
						mainFloatView.setVisibility(View.VISIBLE);
					}
					if(floatListView!=null && floatListView.getVisibility() == View.GONE){
						floatListView.setVisibility(View.VISIBLE);
					}
					if(floatDetailView!=null && floatDetailView.getVisibility() == View.GONE){
						floatDetailView.setVisibility(View.VISIBLE);
					}
					if(floatFeedbackView!=null && floatFeedbackView.getVisibility() == View.GONE){
						floatFeedbackView.setVisibility(View.VISIBLE);
					}
					if(floatSettingView!=null && floatSettingView.getVisibility() == View.GONE){
						floatSettingView.setVisibility(View.VISIBLE);
					}
					if(floatSearchView!=null && floatSearchView.getVisibility() == View.GONE){
						floatSearchView.setVisibility(View.VISIBLE);
					}
					if(floatFilterView!=null && floatFilterView.getVisibility() == View.GONE){
						floatFilterView.setVisibility(View.VISIBLE);
					}
					if(floatCommentView!=null && floatCommentView.getVisibility() == View.GONE){
						floatCommentView.setVisibility(View.VISIBLE);
					}
					if(floatInformationBankCateList!=null){
						for(int i=0;i<floatInformationBankCateList.size();i++){
							floatInformationBankCateList.get(i).setVisibility(View.VISIBLE);
						}
					}
					if(floatInformationBankDetaileList!=null){
						for(int i=0;i<floatInformationBankDetaileList.size();i++){
							floatInformationBankDetaileList.get(i).setVisibility(View.VISIBLE);
						}
					}
					return ;
			}
		} catch (Exception e) {
			// An exception during the check also returns, and no new panel is built.
			return;
		}
		// A freshly built panel searches articles, as its search label shows.
		type = SearchResult.TYPE_ARTICLE;
		StatisticsHelper.floatView(MainService.context, MainService.mgName, "showStrategyList");
		StatService.onEvent(MainService.context, "showStrategyList", MainService.curr_AppName, 1);
		// Fresh lists on each build, so sections parsed for an earlier panel are not shown in this
		// one.
		listtab=new ArrayList<Title>();
		listobj=new ArrayList<List<Strategy>>();
		if(allFloatView==null){
			allFloatView=new ArrayList<View>();
		}
		// Created only when null, so views from earlier panels stay listed until closeAllView sets
		// these to null.
		if(floatInformationBankCateList==null) floatInformationBankCateList=new ArrayList<View>();
		if(floatInformationBankDetaileList==null) floatInformationBankDetaileList=new ArrayList<View>();

		LayoutInflater inflater = LayoutInflater.from(MainService.context);  
		// The same orientation test is repeated before addView, which receives true for landscape.
		if(MainService.context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
			mainFloatView = inflater.inflate(R.layout.two_landscape, null);
		}else{
			mainFloatView = inflater.inflate(R.layout.two, null);
		}
		// The spinner stays up and the error image stays hidden until CreateFloatWindowAdapter
		// takes one of its branches.
		mainFloatView.findViewById(R.id.proBar_detail).setVisibility(View.VISIBLE);
		mainFloatView.findViewById(R.id.errorimg).setVisibility(View.GONE);
		
		//版本更新
		final RelativeLayout update=(RelativeLayout)mainFloatView.findViewById(R.id.two_update);
		// The check runs on its own thread with the installed version code. The Handler is created
		// on the constructor's thread, so handleMessage runs there. A positive msg.what shows the
		// update bar; any other value hides it.
		UpdateRunnable up=new UpdateRunnable("http://api.gamedata.example/version/?channel=3",new Handler(){
			@Override
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				if(msg.what>0){
					update.setVisibility(View.VISIBLE);
					update.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Uri uri = Uri.parse("http://www.gamedata.example/detail/glzsb?from=app");  
				            Intent it = new Intent(Intent.ACTION_VIEW, uri);  
				            // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from
				            // a context that is not an Activity.
				            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				            MainService.context.startActivity(it);
						}
					});
				}else{
					update.setVisibility(View.GONE);
				}
			}
		},MainService.context,getCurrentVersion());
		new Thread(up).start();
		
		
		ImageView setting =(ImageView)mainFloatView.findViewById(R.id.two_setting);
		setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilTools.viewCannotQuicklyClick(v);
				new FloatSettingView(mainFloatView);
			}
		});
		
		ImageView close =(ImageView)mainFloatView.findViewById(R.id.two_bottom_bt_close);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilTools.viewCannotQuicklyClick(v);
				// Close only plays the hide animation, with the close callback type.
				UtilTools.floatAnimation(mainFloatView, UtilTools.animTypeHide, UtilTools.animCallbackTypeClose);
			}
		});
		
		// The category label and its triangle share one kind of listener; the two category cells
		// share another. Each listener is given this panel.
		mainFloatView.findViewById(R.id.two_search_cate).setOnClickListener(new MainFloatViewSearchCateOnClick(mainFloatView));
		mainFloatView.findViewById(R.id.two_search_triangle).setOnClickListener(new MainFloatViewSearchCateOnClick(mainFloatView));
		mainFloatView.findViewById(R.id.two_search_cate_1).setOnClickListener(new MainFloatViewSearchCateCellOnClick(mainFloatView));
		mainFloatView.findViewById(R.id.two_search_cate_2).setOnClickListener(new MainFloatViewSearchCateCellOnClick(mainFloatView));
		
		mainFloatView.findViewById(R.id.two_search_speech).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The speech view is built by the broadcast receiver; the bundle type tells it
				// that the speech input is for this panel's search box.
				Intent i = new Intent(MainServiceReciever.CREATSPEECHVIEW_ACTION);
				Bundle bundle = new Bundle();
				bundle.putInt("type", MainServiceReciever.CREATSPEECHVIEW_TYPE_MAINFLOATVIEWSEARCH);
				i.putExtras(bundle);
				MainService.context.sendBroadcast(i);
			}
		});
		
		final EditText edit =(EditText)mainFloatView.findViewById(R.id.two_search_et);
		edit.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The search key or Enter runs a search, at most
				// once per 5000 ms. searchClickTime starts at 0, so the first search always runs.
				// Returning false leaves the default editor handling in place.
				if(EditorInfo.IME_ACTION_SEARCH == actionId || (event!=null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER)){
					if(System.currentTimeMillis()-searchClickTime>5000){
						searchClickTime =System.currentTimeMillis();
						new FloatSearchView(edit.getText().toString(),type);
					}
				}
				return false;
			}
		});
		
		// The search button has no 5000 ms limit, unlike the keyboard action; it only blocks quick
		// repeat clicks.
		mainFloatView.findViewById(R.id.two_search_bt).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilTools.viewCannotQuicklyClick(v);
				// Every search uses the current static type, which the constructor resets to
				// articles.
				new FloatSearchView(edit.getText().toString(),type);
			}
		});

		// Data loads before the panel is attached, so the file or cache path can fill the list
		// before the panel appears.
		loadData();
		if(MainService.context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
			MainService.addView(mainFloatView,true);
		}else{
			MainService.addView(mainFloatView,false);
		}
		// Without animation the panel appears as soon as addView returns.
		if(isAnim){
			UtilTools.floatAnimation(mainFloatView, UtilTools.animTypeShow, UtilTools.animCallbackTypeNone);
		}
	
	}
	
	/**
	 * A null or empty result, or the literal "error access...", shows the error image with a
	 * tap-to-retry. A JSONException after the spinner is hidden shows the error image too, and
	 * the lists keep whatever sections were added before the exception.
	 */
	public void CreateFloatWindowAdapter(String result,View mainFloatView,String curr_AppName){
		// The spinner is hidden only after the string passes these checks; the JSON parse comes
		// after that.
		if (result != null && !result.equals("error access...") && !result.equals("")) {
				try {
					mainFloatView.findViewById(R.id.errorimg).setVisibility(View.GONE);
					mainFloatView.findViewById(R.id.proBar_detail).setVisibility(View.GONE);
					JSONObject job = new JSONObject(result);

					// A missing "result" object throws and takes the catch branch; "database" is
					// optional, and without it no database section is added.
					JSONObject db=job.getJSONObject("result").optJSONObject("database");
					if(db!=null){
						JSONArray dbContent=db.getJSONArray("content");
						List<Strategy> list= new ArrayList<Strategy>();
						String subTit="";
						for(int j=0;j<dbContent.length();j++){
							JSONObject objj = dbContent.getJSONObject(j);
							Strategy xf = new Strategy();
							xf.setType(objj.optString("type"));
							xf.setInformationBankAction(objj.optString("action"));
							xf.setId(objj.optString("id"));
							xf.setCon(objj.optString("con"));
							// subTit stays "" until an item has non-empty con text, so the section
							// subtitle is the first non-empty con. For example, cons "", "Boss
							// guide" and "Map" give "Boss guide".
							if(subTit.equals("")){
								subTit=objj.optString("con");
							}
							xf.setAppName(curr_AppName);
							xf.setCateName(db.optString("cate"));
							list.add(xf);
						}
						Title title = new Title();
						title.setTitle(db.optString("name"));
						title.setSubTitle(subTit);
						title.setImg("http://img.gamedata.example/uploads/manage/6c/ee/c88ed33338c2ec7bd3f49b8455895f0e051e.png");
						listtab.add(title);
						listobj.add(list);
					}

					// Favourites are keyed by entry id. Each value set holds tagged strings, and
					// the title and subtitle are found by their flag prefix. replace strips every
					// occurrence of the flag, not only the leading one.
					Map<String, Set<String>> map=UtilTools.getCollections(MainService.context, MainService.mgName);
					if(map.size()>0){
						Title title = new Title();
						title.setTitle("我的收藏");
						title.setSubTitle("这里是你所需攻略的归纳箱");
						title.setImg("http://img.gamedata.example/uploads/manage/32/85/da821eb316c222268f95770f611663d679f5.png");
						listtab.add(title);
						List<Strategy> list= new ArrayList<Strategy>();
						// keySet().toArray() is rebuilt on every pass and indexed by j, so id and
						// value both follow the map's iteration order.
						for(int j=0;j<map.size();j++){
							Set<String> set=map.get(map.keySet().toArray()[j]);
							String tit="";
							String subTit="";
							String[] data=set.toArray(new String[set.size()]);
							for(int k=0;k<data.length;k++){
								if(data[k].startsWith(UtilTools.FLAG_TITLE)){
									tit=data[k].replace(UtilTools.FLAG_TITLE, "");
								}else if(data[k].startsWith(UtilTools.FLAG_SUBTITLE)){
									subTit=data[k].replace(UtilTools.FLAG_SUBTITLE, "");
								}
							}
							Strategy xf = new Strategy();
							if(tit.startsWith("http://")){
								xf.setType("1");
							}else{
								xf.setType("0");
							}
							
							xf.setId((String)map.keySet().toArray()[j]);
							xf.setCon(tit);
							xf.setSubTitle(subTit);
							xf.setAppName(curr_AppName);
							xf.setCateName("我的收藏");
							xf.setCommentCount(0);
							list.add(xf);
						}
						listobj.add(list);
					}
					
					// History entries carry the same tags plus a time. A time that is not numeric
					// throws NumberFormatException, which this method's JSONException catch does
					// not handle.
					Map<String, Set<String>> historyMap=UtilTools.getHistory(MainService.context, MainService.mgName);
					if(historyMap.size()>0){
						Title title = new Title();
						title.setTitle("浏览历史");
						title.setSubTitle("查阅您看过的攻略");
						title.setImg("http://img.gamedata.example/uploads/manage/50/a5/714a432c7868c8117b3f49c9530137b3cbb7.png");
						listtab.add(title);
						ArrayList<Strategy> arr= new ArrayList<Strategy>();
						for(int j=0;j<historyMap.size();j++){
							Set<String> set=historyMap.get(historyMap.keySet().toArray()[j]);
							String tit="";
							String subTit="";
							long time=0;
							String[] data=set.toArray(new String[set.size()]);
							for(int k=0;k<data.length;k++){
								if(data[k].startsWith(UtilTools.FLAG_TITLE)){
									tit=data[k].replace(UtilTools.FLAG_TITLE, "");
								}else if(data[k].startsWith(UtilTools.FLAG_SUBTITLE)){
									subTit=data[k].replace(UtilTools.FLAG_SUBTITLE, "");
								}else if(data[k].startsWith(UtilTools.FLAG_TIME)){
									time=Long.parseLong(data[k].replace(UtilTools.FLAG_TIME, ""));
								}
							}
							Strategy xf = new Strategy();
							if(tit.startsWith("http://")){
								xf.setType("1");
							}else{
								xf.setType("0");
							}
							
							xf.setId((String)historyMap.keySet().toArray()[j]);
							xf.setCon(tit);
							xf.setSubTitle(subTit);
							xf.setAppName(curr_AppName);
							xf.setCateName("浏览历史");
							xf.setHistoryTime(time);
							xf.setCommentCount(0);
							arr.add(xf);
						}
						
						// newest first
						Collections.sort(arr, new Comparator<Strategy>() {
				            @Override
				            public int compare(Strategy lhs, Strategy rhs) {
				               if(lhs.getHistoryTime()>rhs.getHistoryTime()){
				            	   return -1;
				               }else if(lhs.getHistoryTime()<rhs.getHistoryTime()){
				            	   return 1;
				               }else{
				            	   return 0;
				               }
				            }
				        });
				 
						listobj.add(arr);
					}
					
					// "article" is required. Each element becomes one section, titled by its
					// "cate" and shown with its "img".
					JSONArray jarr = job.getJSONObject("result").getJSONArray("article");
					for (int i = 0, loopj = jarr.length(); i < loopj; i++) {
						JSONObject obj = jarr.getJSONObject(i);
						JSONArray arr = obj.getJSONArray("content");
						List<Strategy> list= new ArrayList<Strategy>();
						String subTit="";
						
						for(int j=0;j<arr.length();j++){
							JSONObject objj = arr.getJSONObject(j);
							Strategy xf = new Strategy();
							xf.setType(objj.optString("type"));
							xf.setId(objj.optString("id"));
							xf.setCon(objj.optString("con"));
							// Here the subtitle is the first non-empty con that is not a link.
							if(subTit.equals("")&&!objj.optString("con").startsWith("http://")){
								subTit=objj.optString("con");
							}
							xf.setAppName(curr_AppName);
							xf.setCateName(obj.optString("cate"));
							xf.setSubTitle(objj.optString("brief"));
							// Missing comment counts and times default to 0.
							xf.setCommentCount(objj.optInt("c_count", 0));
							xf.setTime(objj.optInt("time", 0));
							list.add(xf);
						}

						Title title = new Title();
						title.setTitle(obj.optString("cate"));
						title.setSubTitle(subTit);
						title.setImg(obj.optString("img"));
						listtab.add(title);
						listobj.add(list);
					}
					
					left = (ListView) mainFloatView.findViewById(R.id.two_listview);
					// The adapter is given the panel and is set only after every section has been
					// added to the static lists.
					left.setAdapter(new MainFloatViewListAdapter(mainFloatView));
				} catch (JSONException e) {
					e.printStackTrace();
					// The error image becomes a retry button through Refresh.
					mainFloatView.findViewById(R.id.errorimg).setVisibility(View.VISIBLE);
					mainFloatView.findViewById(R.id.errorimg).setOnClickListener(new Refresh(this));
				}
			} else {
				// Reached for null, empty or "error access..." input; the spinner is hidden here
				// because the parse branch never ran.
				Toast.makeText(MainService.context, "网络错误", Toast.LENGTH_SHORT).show();
				mainFloatView.findViewById(R.id.proBar_detail).setVisibility(View.GONE);
				mainFloatView.findViewById(R.id.errorimg).setVisibility(View.VISIBLE);
				mainFloatView.findViewById(R.id.errorimg).setOnClickListener(new Refresh(this));
			}
	}
	
	/**
	 * Tapping retry runs the outer panel's loadData again; the stored view field is not read by
	 * onClick.
	 */
	class Refresh implements OnClickListener{
		MainFloatView view;
		private Refresh(MainFloatView mainView){
			this.view=mainView;
		}
		@Override
		public void onClick(View v) {
			loadData();
		}
	}
	
	/**
	 * A finished download takes priority, then a cached list string, then a network fetch.
	 */
	private void loadData(){
		boolean hasDown = FileDownLoader.getInstance(MainService.context).isFinish(MainService.mgName);
		if(hasDown){
			Log.e("aa", "window call 1");
			String data = "";
			String file_name=MainService.mgName+"/json/"+"list.json";
			try {
				
				// The whole file is read with one read call sized by available(). On any exception
				// data stays "", so CreateFloatWindowAdapter takes its error branch.
				FileInputStream input_steam = new FileInputStream(UtilTools.getAppFilePath(MainService.context,"mgdata") + file_name);
				byte[] b = new byte[input_steam.available()];
				input_steam.read(b);
				input_steam.close();
				data = new String(b);
			} catch (Exception e) {
				e.printStackTrace();
			}
			CreateFloatWindowAdapter(data,mainFloatView,MainService.curr_AppName);
		}else{
			// The cache lives in the private "mgZone" preferences, keyed by the game name.
			SharedPreferences sp = MainService.context.getSharedPreferences("mgZone", MainService.context.MODE_PRIVATE);
			String currListData =sp.getString(MainService.mgName, "");
			if(!currListData.equals("")){
				Log.e("aa", "call 2");
				// The cached list is shown at once. The fresh fetch goes to MgListDataHandler,
				// which receives only the game name and not this panel.
				CreateFloatWindowAdapter(currListData,mainFloatView,MainService.curr_AppName);
				String url = "http://api.gamedata.example/list/?mg_name="+MainService.mgName+"&channel=3";
				CommuHandlerThread comht = new CommuHandlerThread(url,new MgListDataHandler(MainService.mgName));
				new Thread(comht).start();
			}else{
				Log.e("aa", "call 3");
				String url = "http://api.gamedata.example/list/?mg_name="+MainService.mgName+"&channel=3";
				// With nothing cached, ComHandler receives the panel, the names and this instance.
				CommuHandlerThread comht = new CommuHandlerThread(url,new ComHandler(MainService.context,mainFloatView,MainService.curr_AppName,MainService.mgName,this));
				new Thread(comht).start();
			}
		}
	}
	
	/**
	 * Time in ms of the last keyboard search; 0 lets the first one run.
	 */
	protected long searchClickTime=0;
	
	protected String speechStr;
	
	/**
	 * 获取当前本地apk的版本
	 * @return
	 */
	private int getCurrentVersion(){
		int versionCode=0;
		try {
			//获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = MainService.context.getPackageManager().getPackageInfo(MainService.context.getPackageName(),0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Each removal has its own try, so one panel that is not attached does not stop the removal of
	 * the others.
	 */
	public static void closeAllView(){
		
		try {
			if(mainFloatView!=null){
				MainService.mWindowManager.removeView(mainFloatView);
			}
		} catch (Exception e) {
		}
		try {
			if(floatListView!=null){
				MainService.mWindowManager.removeView(floatListView);
			}
		} catch (Exception e) {
		}
		try {
			if(floatDetailView!=null){
				MainService.mWindowManager.removeView(floatDetailView);
			}
		} catch (Exception e) {
		}
		try {
			if(floatSettingView!=null){
				MainService.mWindowManager.removeView(floatSettingView);
			}
		} catch (Exception e) {
		}
		try {
			if(floatFeedbackView!=null){
				MainService.mWindowManager.removeView(floatFeedbackView);
			}
		} catch (Exception e) {
		}
		try {
			if(floatSearchView!=null){
				MainService.mWindowManager.removeView(floatSearchView);
			}
		} catch (Exception e) {
		}
		try {
			if(floatFilterView!=null){
				MainService.mWindowManager.removeView(floatFilterView);
			}
		} catch (Exception e) {
		}
		try {
			if(floatCommentView!=null){
				MainService.mWindowManager.removeView(floatCommentView);
			}
		} catch (Exception e) {
		}
		try {
			if(floatInformationBankCateList!=null){
				// An exception inside this loop skips the remaining entries of this list only.
				for(int i=0;i<floatInformationBankCateList.size();i++){
					MainService.mWindowManager.removeView(floatInformationBankCateList.get(i));
				}
			}
		} catch (Exception e) {
		}
		try {
			if(floatInformationBankDetaileList!=null){
				for(int i=0;i<floatInformationBankDetaileList.size();i++){
					MainService.mWindowManager.removeView(floatInformationBankDetaileList.get(i));
				}
			}
		} catch (Exception e) {
		}
		
		try {
			// With the references null, the next constructor builds a new panel instead of showing
			// old ones again.
			mainFloatView=null;
			floatListView=null;
			floatDetailView=null;
			floatSettingView=null;
			floatFeedbackView=null;
			floatSearchView=null;
			floatFilterView=null;
			floatCommentView=null;
			floatInformationBankCateList=null;
			floatInformationBankDetaileList=null;
		} catch (Exception e) {
		}
		
		try {
			// FloatSearchView's cached result lists are cleared along with the panels.
			FloatSearchView.articleList=null;
			FloatSearchView.databaseList=null;
		} catch (Exception e) {
		}
		if(allFloatView!=null){
			for(int i=0;i<allFloatView.size();i++){
					try {
						MainService.mWindowManager.removeView(allFloatView.get(i));
					} catch (Exception e) {
					}
			}
			// The list is emptied but kept, so later panels can still be added to it.
			allFloatView.clear();
		}
	}

	/**
	 * Hides rather than removes every panel, so the constructor's show-again branch can restore
	 * them. Each step has its own try, and the broadcast is sent after all of them.
	 */
	public static void gameBack() {
		try {
			if(mainFloatView!=null){
				mainFloatView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
		
		try {
			if(floatListView!=null){
				floatListView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
		try {
			if(floatDetailView!=null){
				floatDetailView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
		try {
			if(floatFeedbackView!=null){
				floatFeedbackView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
		try {
			if(floatSettingView!=null){
				floatSettingView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
		try {
			if(floatSearchView!=null){
				floatSearchView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
		try {
			if(floatFilterView!=null){
				floatFilterView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
		try {
			if(floatCommentView!=null){
				floatCommentView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
		try {
			if(floatInformationBankCateList!=null){
				for(int i=0;i<floatInformationBankCateList.size();i++){
					floatInformationBankCateList.get(i).setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
		}
		try {
			if(floatInformationBankDetaileList!=null){
				for(int i=0;i<floatInformationBankDetaileList.size();i++){
					floatInformationBankDetaileList.get(i).setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
		}
		MainService.context.sendBroadcast(new Intent(MainServiceReciever.CREATVIEW_ACTION));
	}

	

}
