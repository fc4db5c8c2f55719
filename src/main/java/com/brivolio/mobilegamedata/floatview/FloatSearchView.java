/*
 * Shows a search overlay that sends the typed keyword to a remote search endpoint for the game
 * whose package matches MainService.curr_task, and lets the user switch between article and
 * database results. startSearch passes each response to a new SearchHandler, which is given this
 * view and this object. showList rebinds the list to the static articleList or databaseList chosen
 * by the static type. Since type and both lists are static, they outlive an instance and are
 * shared by every search view; the back button clears both lists. A non-empty keyword passed to
 * the constructor starts a search at once.
 */
package com.brivolio.mobilegamedata.floatview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.Listener.FeedBackClick;
import com.brivolio.mobilegamedata.adapter.SearchFloatListAdapter;
import com.brivolio.mobilegamedata.handler.SearchHandler;
import com.brivolio.mobilegamedata.helper.CommuHandlerThread;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.pojo.SearchResult;
import com.brivolio.mobilegamedata.reciever.MainServiceReciever;
import com.brivolio.mobilegamedata.service.MainService;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FloatSearchView {
	View searchView;
	EditText edit;
	/**
	 * Set from the constructor argument and by the tab clicks; being static, one value is shared
	 * by all instances.
	 */
	public static int type=SearchResult.TYPE_ARTICLE;
	/**
	 * Per-tab result lists, static; null until filled and reset to null by back, and showList
	 * passes whatever is here, null included.
	 */
	public static List<SearchResult> articleList;
	public static List<SearchResult> databaseList;
	/**
	 * type is assigned first, so the tab backgrounds set below follow _type.
	 */
	public FloatSearchView(String keyword,int _type) {
		type=_type;
		StatisticsHelper.floatView(MainService.context, MainService.mgName, "showSearch");
		// 百度统计
		StatService.onEvent(MainService.context, "showSearch",
				MainService.curr_AppName, 1);
		LayoutInflater inflater = LayoutInflater.from(MainService.context);
		searchView = inflater.inflate(R.layout.float_search_view, null);
		MainFloatView.floatSearchView=searchView;
		searchView.findViewById(R.id.float_search_start).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startSearch();
				
			}
		});
		
		edit = (EditText) searchView.findViewById(R.id.float_search_edit);
		
		// The keyword goes into the field before startSearch because the request reads edit's
		// text; this search starts before the view is added to the window.
		if(keyword!=null&&!keyword.isEmpty())
		{
			edit.setText(keyword);

			startSearch();
		}
		
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			// IME action buttons deliver a null event, so the null check lets the keyboard's
			// search key start one search.
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// A key sends its down and its up; one search each press.
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
					startSearch();
				// Returning false leaves the action unconsumed, so the system's default handling
				// still runs.
				return false;
			}
		});
		
        searchView.findViewById(R.id.float_search_speech)
        		.setOnClickListener(new  View.OnClickListener() {

					@Override
					public void onClick(View v) {
		            	// Broadcasts a speech-view request tagged with the float-search type
		            	// constant.
		            	Intent i = new Intent(MainServiceReciever.CREATSPEECHVIEW_ACTION);
		            	Bundle bundle = new Bundle();
		            	bundle.putInt("type",MainServiceReciever.CREATSPEECHVIEW_TYPE_FLOATSEARCHVIEW);
		            	i.putExtras(bundle);
		            	MainService.context.sendBroadcast(i);
					}
				});
		
		//返回游戏
		searchView.findViewById(R.id.float_search_bottom_game_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UtilTools.viewCannotQuicklyClick(v);
				MainFloatView.gameBack();
			}
		});
		//返回
		searchView.findViewById(R.id.float_search_bottom_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UtilTools.viewCannotQuicklyClick(v);
				// Back removes only this view and clears the shared lists, so showList before a
				// new search binds null.
				MainService.mWindowManager.removeView(searchView);
				articleList=null;
				databaseList=null;
			}
		});
		//反馈
		ImageView feed = (ImageView) searchView
				.findViewById(R.id.float_search_bottom_feedback);
		feed.setOnClickListener(new FeedBackClick(searchView,true,4));

		final TextView leftTab=(TextView) searchView.findViewById(R.id.float_search_tab_1);
		final TextView rightTab=(TextView) searchView.findViewById(R.id.float_search_tab_2);

		// The selected tab gets search_tab1 and the other search_tab2; any other type leaves the
		// layout's own backgrounds.
		if(type==SearchResult.TYPE_ARTICLE)
		{
			leftTab.setBackgroundResource(R.drawable.search_tab1);
			rightTab.setBackgroundResource(R.drawable.search_tab2);

		}

		else if(type==SearchResult.TYPE_DATABASE)
		{
			leftTab.setBackgroundResource(R.drawable.search_tab2);
			rightTab.setBackgroundResource(R.drawable.search_tab1);
		}
		leftTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				leftTab.setBackgroundResource(R.drawable.search_tab1);
				rightTab.setBackgroundResource(R.drawable.search_tab2);
				
				// Switching tabs only rebinds from the stored results; no new search is sent.
				type=SearchResult.TYPE_ARTICLE;

				showList();
			}
		});
		rightTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				leftTab.setBackgroundResource(R.drawable.search_tab2);
				rightTab.setBackgroundResource(R.drawable.search_tab1);
				
				type=SearchResult.TYPE_DATABASE;
				
				showList();
			}
		});
		MainService.addView(searchView, true);

	}

	
	/**
	 * Makes a new adapter from the current static list on each call; types other than article and
	 * database leave the list as it is.
	 */
	public void showList()
	{

		 if(type==SearchResult.TYPE_ARTICLE)
		 {
			ListView list=(ListView) searchView.findViewById(R.id.float_search_list);
			list.setAdapter(new SearchFloatListAdapter(articleList));

		 }
		 else if(type==SearchResult.TYPE_DATABASE)
		 {
			 ListView list=(ListView) searchView.findViewById(R.id.float_search_list);
			 list.setAdapter(new SearchFloatListAdapter(databaseList));

		 }
	}
	
	public void startSearch()
	{
		
		// A fresh SearchHandler for each search, bound to this view and this object.
		SearchHandler sh = new SearchHandler(searchView,this);
		try {
			// Reads the JSON array stored under local in the mgMainpage preferences; with no
			// stored value JSONArray parsing throws, and the outer catch ends the search with no
			// request.
			String localStr=MainService.context.getSharedPreferences("mgMainpage", Context.MODE_PRIVATE).getString("local", "");
			
			JSONArray local=new JSONArray(localStr);
			for(int i=0;i<local.length();i++)
			{
				JSONObject jobj=local.getJSONObject(i);
				// Only the first entry whose package_name equals MainService.curr_task is used;
				// its mg_name is sent as the game, and the method returns after one request. If
				// nothing matches, nothing is sent.
				if(jobj.optString("package_name").equals(MainService.curr_task))
				{
					// Keyword and xcode are URL-encoded, e.g. a space in the keyword becomes + in
					// k; xcode is the md5 of a fixed prefix followed by the untrimmed keyword, so
					// it changes with every keyword.
					CommuHandlerThread com1 = new CommuHandlerThread("http://api.mobilegame.example/search/?mg_name="+jobj.optString("mg_name")+"&k="+ URLEncoder.encode(edit.getText().toString(),"UTF-8")+"&xcode="+URLEncoder.encode(UtilTools.md5("SEARCH_XCODE_SALT"+edit.getText().toString()),"UTF-8"),sh);
					try {
						new Thread(com1).start();
					} catch (Exception e1) {
					
					}					
					return;
				}
			}
			
		} catch (Exception e) {
		
		}

	}


}
