/*
 * Shows a paged comment list for the item named by the "id" extra, and lets the user write and
 * post a comment. Each page is fetched on a new thread by CommuHandlerThread, whose result comes
 * back to a loadDataHandler that appends it to arr and redraws through CommentListAdapter. The
 * isLoading and isOver flags stop the scroll listener from starting a request while one is pending
 * or after an empty page has arrived. A post goes through the same thread class to
 * CommentSubmitHandler, which on success clears and closes the input row.
 */
package com.brivolio.mobilegamedata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.adapter.CommentListAdapter;
import com.brivolio.mobilegamedata.helper.CommuHandlerThread;
import com.brivolio.mobilegamedata.helper.UtilTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends Activity {

	ListView lv;
	public JSONArray arr;
	CommentListAdapter lvAdapter;
	/**
	 * page is 1 for the first request made in onCreate, and the scroll listener raises it before
	 * each later request; num is the page size sent with every request.
	 */
	int page = 1;
	int num = 20;
	View footer;
	String id;
	/**
	 * Set when a page request starts and cleared only when a non-empty page arrives, so after an
	 * empty or failed response it stays true.
	 */
	boolean isLoading = false;
	boolean isOver = false;
	EditText et;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comment);

		Intent intent=this.getIntent();
		Bundle bun=intent.getExtras();
		// The id is read once and used in every load URL, in the post URL and in the xcode hash.
		id = bun.getString("id");
		
		findViewById(R.id.activity_comment_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						CommentActivity.this.finish();
					}
				});
		
		lv = (ListView) findViewById(R.id.activity_comment_list);
		footer = getLayoutInflater().inflate(
				R.layout.activity_comment_list_footer, null);
		// The footer is added before setAdapter, the order older ListView versions require; its
		// text view is later changed to show that no more comments exist.
		lv.addFooterView(footer);
		lvAdapter = new CommentListAdapter(getBaseContext(), CommentActivity.this);
		lv.setAdapter(lvAdapter);
		lv.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int count) {
				// count includes the footer row. With 20 comments plus the footer, count is 21, so
				// the next page is asked for once the last visible position is 20, the footer
				// itself.
				if (count == view.getLastVisiblePosition() + 1&& !isLoading && !isOver) {
					isLoading = true;
					// page is raised before the URL is built and never lowered; a failed load
					// retries with the same page number, because the retry reads page again.
					page ++;
					CommuHandlerThread comht = new CommuHandlerThread(
							"http://data.gamesite.example/getComment/?id=" + CommentActivity.this.id + "&page=" + CommentActivity.this.page + "&num=" + CommentActivity.this.num,
							new loadDataHandler());
					new Thread(comht).start();
				}
			}
		});
		
		et= (EditText) findViewById(R.id.activity_comment_input);
		findViewById(R.id.activity_comment_comment)
		.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				findViewById(R.id.activity_comment_input_rl).setVisibility(View.VISIBLE);    
				et.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		
		findViewById(R.id.activity_comment_submit)
		.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both checks use the trimmed text, so input of only spaces counts as empty. The
				// limit counts Java chars: 400 passes and 401 is rejected.
				if (et.getText().toString().trim().equals("")) {
					Toast.makeText(getBaseContext(), "评论不能为空",Toast.LENGTH_SHORT).show();
				} else if (et.getText().toString().trim().length() > 400) {
					Toast.makeText(getBaseContext(), "评论不能超过400字",Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getBaseContext(), "评论正在发送...",Toast.LENGTH_SHORT).show();
					// Uri.encode lets spaces and non-ASCII text pass through the query string;
					// xcode is the md5 of the id joined to a fixed string.
					CommuHandlerThread comht = new CommuHandlerThread(
							"http://data.gamesite.example/setComment/?id="+CommentActivity.this.id+"&con="+Uri.encode(et.getText().toString().trim())+"&xcode="+UtilTools.md5(CommentActivity.this.id + "XCODE_SALT_PLACEHOLDER"),
							new CommentSubmitHandler());
					new Thread(comht).start();	
				}
			}
		});
		
		findViewById(R.id.activity_comment_cancel)
		.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				findViewById(R.id.activity_comment_input_rl).setVisibility(View.GONE);    
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);  
			}
		});
		
		findViewById(R.id.activity_comment_speed)
		.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				findViewById(R.id.activity_comment_input_rl).setVisibility(View.VISIBLE);    
				et.requestFocus();
				UtilTools.createSpeechView(getBaseContext(), et);
			}
		});
		
		// 加载评论数据
		CommuHandlerThread comht = new CommuHandlerThread(
				"http://data.gamesite.example/getComment/?id=" + CommentActivity.this.id + "&page=" + CommentActivity.this.page + "&num=" + CommentActivity.this.num,
				new loadDataHandler());
		// The flag is set after the thread starts, but the handler was created on the main thread,
		// so its result cannot be handled before onCreate returns and the flag is already true.
		new Thread(comht).start();
		// 标志数据正在加载
		isLoading = true;
	}

	/**
	 * A positive msg.what means the response text is under the "result" key. Anything else makes
	 * the handler re-request the current page 3 s later, while the screen is open.
	 */
	public class loadDataHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what > 0) {
				JSONArray _arr = null;
				try {
					// If the text does not parse, _arr stays null and is treated like an empty
					// page below, which ends paging.
					_arr = new JSONObject(msg.getData().getString("result")).optJSONArray("result");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// A null or empty page sets isOver and changes the footer text, so the scroll
				// listener makes no more requests.
				if(_arr==null || _arr.length()==0){
					isOver =  true;
					TextView tv = (TextView) footer
							.findViewById(R.id.activity_comment_footer_text);
					tv.setText("已经没有了哦");
				}else{
					try {
						if (arr==null) {
							arr = _arr;
						} else {
							// The response text is parsed a second time here, and the array
							// returned by UtilTools.joinJSONArray replaces arr.
							arr = UtilTools.joinJSONArray(arr, new JSONObject(msg.getData().getString("result")).optJSONArray("result"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					lvAdapter.notifyDataSetChanged();
					// Clearing the flag only here lets the scroll listener ask for the next page.
					isLoading = false;
				}
			} else if (!isFinishing()) {
				// 加载失败时稍后重新请求，页面关闭后不再请求
				postDelayed(new Runnable() {
					@Override
					public void run() {
						CommuHandlerThread comht = new CommuHandlerThread(
								"http://data.gamesite.example/getComment/?id=" + CommentActivity.this.id + "&page=" + CommentActivity.this.page + "&num=" + CommentActivity.this.num,
								new loadDataHandler());
						new Thread(comht).start();
					}
				}, 3000);
			}
		}
	}
	
	public class CommentSubmitHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// On failure the text stays in the input so the user can resend it; on success the
			// steps match the cancel button plus clearing the text.
			if (msg.what <= 0) {
				Toast.makeText(getBaseContext(), "评论发表失败，请重试",Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getBaseContext(), "评论发表成功",Toast.LENGTH_SHORT).show();
				et.setText("");
				findViewById(R.id.activity_comment_input_rl).setVisibility(View.GONE);    
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);  
			}
		}
	}
}
