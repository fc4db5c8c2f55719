/*
 * Builds a floating comment panel for the item whose id is passed in, adds it to the window
 * through MainService, and pages comments from a remote getComment endpoint into a ListView. The
 * constructor inflates the layout, wires the back, compose, submit, cancel and speech buttons, and
 * starts the first page request. loadDataHandler receives each page, merges it into the public arr
 * field and notifies FloatCommentListAdapter, which was given this object. Scrolling to the footer
 * asks for the next page only while isLoading and isOver are both false. Submitting sends the
 * trimmed text to setComment, and CommentSubmitHandler clears and hides the input on success.
 */
package com.brivolio.mobilegamedata.floatview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.adapter.FloatCommentListAdapter;
import com.brivolio.mobilegamedata.helper.CommuHandlerThread;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.reciever.MainServiceReciever;
import com.brivolio.mobilegamedata.service.MainService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloatCommentView {
	View floatCommentView;
	FloatCommentListAdapter lvAdapter;
	ListView lv;
	View footer;
	EditText et;
	String id;
	/**
	 * Comment objects gathered from the loaded pages; null until the first non-empty page arrives.
	 */
	public JSONArray arr;
	/**
	 * Page number of the latest request: 1 for the constructor's request, and raised before each
	 * scroll request, so the first scroll asks for page 2.
	 */
	int page=1;
	/**
	 * Page size sent as num with every getComment request.
	 */
	int num=20;
	/**
	 * Keeps page requests from overlapping: set true before each request and cleared only after a
	 * non-empty page is merged.
	 */
	boolean isLoading=false;
	/**
	 * Set once a page comes back empty or unparsable; from then on scrolling starts no request.
	 */
	boolean isOver=false;

	public FloatCommentView(View previous,String cid) {
		id=cid;
		

		StatisticsHelper.floatView(MainService.context, MainService.mgName, "showComment");
	// 百度统计
			StatService.onEvent(MainService.context, "showComment",
					MainService.curr_AppName, 1);
		LayoutInflater inflater=LayoutInflater.from(MainService.context);
		floatCommentView=inflater.inflate(R.layout.float_comment_view, null);
		// Stores this panel in MainFloatView's static field, replacing any earlier reference.
		MainFloatView.floatCommentView=floatCommentView;
		floatCommentView.findViewById(R.id.float_comment_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UtilTools.viewCannotQuicklyClick(v);
				// Back removes only this panel. A request already running still reports to its
				// handler, but the retry path stops because the view is no longer attached.
				MainService.mWindowManager.removeView(floatCommentView);
			}
		});
		lv=(ListView) floatCommentView.findViewById(R.id.float_comment_list);
		//footer
		footer=inflater.inflate(R.layout.activity_comment_list_footer, null);
		// The footer is added before setAdapter, which older Android versions require for footers
		// to show.
		lv.addFooterView(footer);
		lvAdapter=new FloatCommentListAdapter(MainService.context,this);
		lv.setAdapter(lvAdapter);
		lv.setOnScrollListener(new AbsListView.OnScrollListener()
		{
		    //滑动状态改变时调用
		    @Override
		    public void onScrollStateChanged(AbsListView view, int scrollState) {}
		 
		    /**
		     * 滑动时调用   firstVisibleItem:当前第一个可见的item的位置  visibleItemCount:当前能看见的列表项个数
		     * **/
		    @Override
		    public void onScroll(AbsListView view, int firstVisibleItem,
		            int visibleItemCount, int totalItemCount) {
		        //可以在这里进行 上拉加载数据
		        if((totalItemCount==view.getLastVisiblePosition()+1))  //加载更多
		        {
		            // Reached when the footer row is on screen: with 20 comments plus the footer,
		            // totalItemCount is 21 and last visible position 20 passes the check. onScroll
		            // also fires on layout and repeatedly while scrolling, so these flags are what
		            // stop duplicate requests.
		            if(!isLoading&&!isOver)
		            {
		                isLoading=true;
		            	// page is raised before the request, and the failure retry reuses the same
		            	// value, so a failed page is asked for again rather than skipped.
		            	page++;
		    			// CommuHandlerThread runs on a new thread and reports through the handler;
		    			// the handler is made here on the UI thread, so its messages arrive there.
		    			CommuHandlerThread comht = new CommuHandlerThread("http://api.mobilegame.example/getComment/?id="+id+"&page="+page+"&num="+num,new loadDataHandler());
		    			new Thread(comht).start();
		            }
		        
		        }
		    }
		});
		et=(EditText) floatCommentView.findViewById(R.id.float_comment_input);
		floatCommentView.findViewById(R.id.float_comment_comment).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {


				// Shows the input row and adds ALIGN_PARENT_TOP so it sits at the top of the
				// panel.
				floatCommentView.findViewById(R.id.float_comment_input_rl).setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)floatCommentView.findViewById(R.id.float_comment_input_rl).getLayoutParams();
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				floatCommentView.findViewById(R.id.float_comment_input_rl).setLayoutParams(lp);
				et.requestFocus();
				// toggleSoftInput flips the keyboard state, so it shows the keyboard only if it is
				// hidden at that moment; the focus request gives it the EditText as target.
				InputMethodManager imm = (InputMethodManager) MainService.context.getSystemService(Context.INPUT_METHOD_SERVICE);  
	            //显示键盘  
	            imm.toggleSoftInput(0,  
	                    InputMethodManager.HIDE_NOT_ALWAYS);  
			}
		});
		floatCommentView.findViewById(R.id.float_comment_submit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks use the trimmed text: whitespace-only input counts as empty, and more
				// than 400 characters after trimming is refused; either case only shows a toast.
				if(et.getText().toString().trim().equals(""))
	            {
	                Toast.makeText(MainService.context, "评论不能为空", Toast.LENGTH_SHORT).show();
	            }
				else if(et.getText().toString().trim().length()>400)
				{
					Toast.makeText(MainService.context, "评论不能超过400字", Toast.LENGTH_SHORT).show();
				}
	            else
	            {
	    			Toast.makeText(MainService.context, "评论正在发送...", Toast.LENGTH_SHORT).show();
	    			String con;
	    			try {
	    				// Encoding keeps spaces, & and non-ASCII text intact in the query; Java
	    				// always supports UTF-8, so the raw-text fallback does not run in
	    				// practice.
	    				con=URLEncoder.encode(et.getText().toString().trim(),"UTF-8");
	    			} catch (UnsupportedEncodingException e) {
	    				con=et.getText().toString().trim();
	    			}
	    			// xcode is the md5 of the id followed by a fixed suffix, so it depends only on
	    			// the id and not on the comment text.
	    			CommuHandlerThread comht = new CommuHandlerThread("http://api.mobilegame.example/setComment/?id="+id+"&con="+con+"&xcode="+UtilTools.md5(id+"COMMENT_XCODE_SALT"),new CommentSubmitHandler());
	    			new Thread(comht).start();
	            }
			}
		});
		floatCommentView.findViewById(R.id.float_comment_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel hides the input row and keyboard but keeps the typed text for the next
				// time the row opens.
				floatCommentView.findViewById(R.id.float_comment_input_rl).setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) MainService.context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0); //强制隐藏键盘

		}
		});
		floatCommentView.findViewById(R.id.float_comment_speed).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens and focuses the input row, then broadcasts a speech-view request tagged
				// with the float-comment type constant.
				floatCommentView.findViewById(R.id.float_comment_input_rl).setVisibility(View.VISIBLE);
				et.requestFocus();
            	Intent i = new Intent(MainServiceReciever.CREATSPEECHVIEW_ACTION);
            	Bundle bundle = new Bundle();
            	bundle.putInt("type",MainServiceReciever.CREATSPEECHVIEW_TYPE_FLOATCOMMENTVIEW);
            	i.putExtras(bundle);
            	MainService.context.sendBroadcast(i);			}
		});
	// The first page is requested before the view is added; isLoading is set true so scroll events
	// from the first layout cannot start a second request. The handler runs on this same UI
	// thread, so it cannot clear the flag before this line.
	CommuHandlerThread comht = new CommuHandlerThread("http://api.mobilegame.example/getComment/?id="+id+"&page="+page+"&num="+num,new loadDataHandler());
	new Thread(comht).start();
	isLoading=true;
	MainService.addView(floatCommentView, true);

	}
	
	/**
	 * Handles page responses on the UI thread: a non-positive msg.what means failure, otherwise
	 * the JSON body is in the message data under result.
	 */
	public class loadDataHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// On failure the same page is asked for again after 3000 ms, but only while the panel
			// is attached, so closing it ends the retries; isLoading stays true meanwhile.
			if (msg.what <= 0) {
				// 加载失败时稍后重新请求，评论页移除后不再请求
				if (floatCommentView.isAttachedToWindow()) postDelayed(new Runnable() {
					@Override
					public void run() {
						CommuHandlerThread comht = new CommuHandlerThread("http://api.mobilegame.example/getComment/?id="+id+"&page="+page+"&num="+num,new loadDataHandler());	
						new Thread(comht).start();
					}
				}, 3000);
			} else {
				JSONArray _arr = null;
				try {
					// Expects a JSON object whose result field is an array; a parse failure leaves
					// _arr null, which is then treated as an empty page.
					_arr = new JSONObject(msg.getData().getString("result")).optJSONArray("result");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// An empty or missing page marks the list finished and changes the footer text;
				// isLoading is also left true here.
				if (_arr==null||_arr.length() == 0) {
					isOver=true;
					TextView tv=((TextView) footer.findViewById(R.id.activity_comment_footer_text));
					tv.setText("已经没有了哦");
				}else{
				try {
					if(arr==null)
					{
						arr=_arr;
					}
					else
					{
						// Later pages are combined with arr through UtilTools.joinJSONArray,
						// parsing the response body again rather than reusing _arr.
						arr=UtilTools.joinJSONArray(arr, new JSONObject(msg.getData().getString("result")).optJSONArray("result"));
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The adapter is refreshed and isLoading cleared only on this path, which lets the
				// scroll check start the next page.
				lvAdapter.notifyDataSetChanged();					
				isLoading=false;
				

	}
				
			}
			
		}
	}
	
	/**
	 * Reports the submit result on the UI thread: failure keeps the text for another try, success
	 * clears it and hides the input row and keyboard. It does not refresh the comment list.
	 */
	public class CommentSubmitHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what <= 0) {
				Toast.makeText(MainService.context, "评论发表失败，请重试", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MainService.context, "评论发表成功", Toast.LENGTH_SHORT).show();
				et.setText("");
				floatCommentView.findViewById(R.id.float_comment_input_rl).setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) MainService.context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0); //强制隐藏键盘
			}
		}
	}


}
