package com.brivolio.mobilegamedata.handler;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.floatview.FloatSearchView;
import com.brivolio.mobilegamedata.pojo.SearchResult;
import com.brivolio.mobilegamedata.service.MainService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fills FloatSearchView.articleList and databaseList from a /search/ reply and shows the list.
 */
public class SearchHandler extends Handler {
	View searchView;
	FloatSearchView fsv;

	public SearchHandler(View searchView, FloatSearchView fsv) {
		this.searchView = searchView;
		this.fsv = fsv;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		searchView.findViewById(R.id.float_search_loadding).setVisibility(View.GONE);
		if (msg.what == 1 && fill(msg.getData().getString("result"))) {
			fsv.showList();
		} else {
			Toast.makeText(MainService.context, "搜索失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
		}
	}

	/** Parses the reply into the two lists; false when it is not a good reply. */
	private boolean fill(String reply) {
		try {
			JSONObject job = new JSONObject(reply);
			if (!job.optString("error_code").equals("0")) {
				return false;
			}
			JSONObject result = job.getJSONObject("result");
			List<SearchResult> articles = new ArrayList<SearchResult>();
			JSONArray arr = result.optJSONArray("article");
			for (int i = 0; arr != null && i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				SearchResult sr = new SearchResult();
				sr.setType(SearchResult.TYPE_ARTICLE);
				sr.setId(obj.optString("id"));
				sr.setTitle(obj.optString("con"));
				sr.setBrief(obj.optString("brief"));
				sr.setCommentCount(obj.optInt("c_count", 0));
				articles.add(sr);
			}
			List<SearchResult> database = new ArrayList<SearchResult>();
			arr = result.optJSONArray("database");
			for (int i = 0; arr != null && i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				SearchResult sr = new SearchResult();
				sr.setType(SearchResult.TYPE_DATABASE);
				sr.setTitle(obj.optString("name"));
				sr.setId(obj.optString("id"));
				sr.setAction(obj.optString("action"));
				sr.setSuitDetaileId(obj.optString("suit_detaile_id"));
				database.add(sr);
			}
			FloatSearchView.articleList = articles;
			FloatSearchView.databaseList = database;
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
