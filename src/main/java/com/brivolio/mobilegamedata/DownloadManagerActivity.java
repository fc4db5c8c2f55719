/*
 * Lists offline packages through DownloadManagerAdapter, with a tab per category, an edit mode
 * with select-all and submit, and live download progress. It takes the shared FileDownLoader from
 * getInstance, sets its handler and registers a receiver for FileDownLoader.ACTION, and both the
 * handler and the receiver act on the adapter in the same way. The cateType and isEdit fields held
 * here are pushed into the adapter whenever they change. setDownloadCount puts the sizes of the
 * two package lists into the tab labels.
 */
package com.brivolio.mobilegamedata;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.adapter.DownloadManagerAdapter;
import com.brivolio.mobilegamedata.download.FileDownLoader;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;
import com.brivolio.mobilegamedata.pojo.OfflinePackage;

import java.util.List;

/**
 * Manages offline packages in two tabs: 0 is downloading and 1 is downloaded. Progress events
 * reach it through the handler given to FileDownLoader, or through a broadcast while no handler is
 * set; both paths use the same codes.
 */
@SuppressLint("NewApi")
public class DownloadManagerActivity extends Activity {
	private FileDownLoader downloader;
	ListView list;
	DownloadManagerAdapter listAdapter;
	MyReceiver receiver;
	/**
	 * Last transfer rate given by code 3 and passed on to the adapter; code 5 clears it to an
	 * empty string.
	 */
	String rate;
	/**
	 * Starts at -1 so that the first changeCate(0) differs from it and runs the styling branch.
	 */
	int cateType = -1;
	boolean isEdit = false;

	// 接收下载进度等消息
	public Handler handler = new Handler() {
		private int percent;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				percent = msg.arg1;
				// Only a finished download (percent 100) calls listAdapter.getData before the
				// redraw; any other percent just redraws.
				if (percent == 100)
					listAdapter.getData();
				listAdapter.notifyDataSetChanged();
				break;
			case 2:
				listAdapter.refresh();
				break;
			case 3:
				// The cast means senders of code 3 must put a String in msg.obj, or a
				// ClassCastException is thrown.
				rate = (String) msg.obj;
				listAdapter.setRate(rate);
				listAdapter.notifyDataSetChanged();
				break;
			case 4:
				Toast.makeText(DownloadManagerActivity.this, "网络错误，任务添加失败", Toast.LENGTH_SHORT).show();
				listAdapter.notifyDataSetChanged();
				break;
			case 5:
				rate = "";
				Toast.makeText(DownloadManagerActivity.this, "网络错误，请检查网络连接", Toast.LENGTH_SHORT).show();
				listAdapter.notifyDataSetChanged();
				break;
			case 6:
				listAdapter.refresh();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_download_manager);

		// 初始化下载管理器
		downloader = FileDownLoader.getInstance(this);
		// 告诉DownloadManager，你的Handler
		downloader.setHandler(handler);
		// 注册广播接收器
		receiver = new MyReceiver();
		registerReceiver(receiver, new IntentFilter(
				FileDownLoader.ACTION));

		findViewById(R.id.activity_download_manager_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						DownloadManagerActivity.this.finish();
					}
				});

		// This runs before listAdapter exists, so it only styles the tabs and sets cateType to 0
		// for the adapter constructor below.
		changeCate(0);

		findViewById(R.id.activity_download_manager_downloading)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						changeCate(0);
					}
				});
		findViewById(R.id.activity_download_manager_downloaded)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						changeCate(1);
					}
				});

		findViewById(R.id.activity_download_manager_bt).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isEdit) {
							hideEdit();
						} else {
							showEdit();
						}
					}
				});

		// 初始化ListView控制器
		ListView lv = (ListView) findViewById(R.id.activity_download_manager_list);
		// cateType is 0 here, set by the changeCate(0) call above.
		listAdapter = new DownloadManagerAdapter(this, cateType, downloader,
				this);
		lv.setAdapter(listAdapter);

		ImageView all = (ImageView) findViewById(R.id.activity_download_manager_all_icon);
		// The tag holds the select-all state, 0 for not selected and 1 for selected. selectAll
		// unboxes it as an Integer, so it must be set before the first click.
		all.setTag(0);
		all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAll();
			}
		});

		findViewById(R.id.activity_download_manager_all_text).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAll();
			}
		});
		
		TextView submit = (TextView) findViewById(R.id.activity_download_manager_submit);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// submit runs while the adapter is still in edit mode; hideEdit then leaves edit
				// mode and resets select-all.
				listAdapter.submit();
				hideEdit();
			}
		});
		
		StatisticsHelper.page(this, "客户端/攻略包管理页");
	}

	public void changeCate(int cateType) {
		// Choosing the tab already shown does nothing. Going from 0 to 1 closes edit mode,
		// restyles both tabs, stores 1 and refreshes the adapter.
		if (this.cateType != cateType) {
			// On the first call from onCreate isEdit is still false, so hideEdit, which needs
			// listAdapter, is not reached before the adapter exists.
			if (isEdit) {
				hideEdit();
			}
			switch (cateType) {
			case 0:
				// 改变下载中样式
				TextView tv1 = (TextView) findViewById(R.id.activity_download_manager_downloading);
				tv1.setTextColor(Color.parseColor("#ffffff"));
				tv1.setBackgroundResource(R.drawable.activity_float_manager_style1);
				// 改变已下载样式
				TextView tv2 = (TextView) findViewById(R.id.activity_download_manager_downloaded);
				tv2.setTextColor(Color.parseColor("#47a1e2"));
				tv2.setBackgroundResource(R.drawable.activity_float_manager_style4);
				break;
			case 1:
				// 改变下载中样式
				TextView tv3 = (TextView) findViewById(R.id.activity_download_manager_downloading);
				tv3.setTextColor(Color.parseColor("#47a1e2"));
				tv3.setBackgroundResource(R.drawable.activity_float_manager_style2);
				// 改变已下载样式
				TextView tv4 = (TextView) findViewById(R.id.activity_download_manager_downloaded);
				tv4.setTextColor(Color.parseColor("#ffffff"));
				tv4.setBackgroundResource(R.drawable.activity_float_manager_style3);
				break;
			}
			this.cateType = cateType;
			if (listAdapter != null) {
				// The category is a static field on the adapter, so it is shared by every adapter
				// instance. refresh rebuilds the selection map for the new tab.
				DownloadManagerAdapter.cateType = cateType;
				listAdapter.refresh();
			}
		}
	}
	
	public void showEdit() {
		isEdit = true;
		((ImageView) findViewById(R.id.activity_download_manager_bt)).setImageResource(R.drawable.float_manager_bt_2);
		findViewById(R.id.activity_download_manager_all_icon).setVisibility(View.VISIBLE);
		findViewById(R.id.activity_download_manager_all_text).setVisibility(View.VISIBLE);
		findViewById(R.id.activity_download_manager_submit).setVisibility(View.VISIBLE);
		// The adapter gets the same flag, so it always matches the button state held here.
		listAdapter.setIsEdit(isEdit);
	}
	
	public void hideEdit() {
		isEdit = false;
		((ImageView) findViewById(R.id.activity_download_manager_bt)).setImageResource(R.drawable.float_manager_bt_1);
		findViewById(R.id.activity_download_manager_all_icon).setVisibility(View.GONE);
		findViewById(R.id.activity_download_manager_all_text).setVisibility(View.GONE);
		findViewById(R.id.activity_download_manager_submit).setVisibility(View.GONE);
		listAdapter.setIsEdit(isEdit);
		// 设置全选按钮
		ImageView all = (ImageView) findViewById(R.id.activity_download_manager_all_icon);
		// Going back to tag 0 means the next selectAll selects all rows and does not clear them.
		all.setTag(0);
		all.setImageResource(R.drawable.float_manager_1);
		((TextView) findViewById(R.id.activity_download_manager_all_text)).setText("全选");
	}

	/**
	 * 改变下载总数
	 */
	public void setDownloadCount(List<List<OfflinePackage>> list) {
		TextView tv1 = (TextView) findViewById(R.id.activity_download_manager_downloading);
		// The list must hold at least two entries, downloading at index 0 and downloaded at index
		// 1, or get throws. Three downloading packages give the label "下载中 (3)".
		tv1.setText("下载中 (" + list.get(0).size() + ")");
		TextView tv2 = (TextView) findViewById(R.id.activity_download_manager_downloaded);
		tv2.setText("已下载 (" +  list.get(1).size() + ")");
	}
	
	/**
	 * 全选
	 */
	public void selectAll() {
		ImageView all = (ImageView) findViewById(R.id.activity_download_manager_all_icon);
		TextView text = (TextView) findViewById(R.id.activity_download_manager_all_text);
		// The tag toggles: from 0 it becomes 1 and the adapter gets selectAll(1); from 1 it
		// becomes 0 and the adapter gets selectAll(2).
		int tag = (Integer) all.getTag();
		if(tag==0){
			all.setTag(1);
			all.setImageResource(R.drawable.float_manager_2);
			text.setText("取消全选");
			listAdapter.selectAll(1);
		}else{
			all.setTag(0);
			all.setImageResource(R.drawable.float_manager_1);
			text.setText("全选");
			listAdapter.selectAll(2);
		}
	}

	protected void onResume() {
		super.onResume();
		// The downloader is a shared instance, so the handler is set again on each resume, not
		// only in onCreate; resuming also refreshes the list, including the first time right after
		// onCreate.
		downloader.setHandler(handler);
		listAdapter.refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Events go out as broadcasts again, so the downloader keeps no closed screen.
		downloader.setHandler(null);
		// This pairs with the register call in onCreate, so the receiver stays active for the
		// screen's whole life, also while it is paused.
		unregisterReceiver(receiver);
	}

	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "what" extra reads as 0, which matches no case, so that intent is ignored;
			// a missing percent reads as 0 and only redraws.
			switch (intent.getIntExtra("what", 0)) {
			case 1:
				int percent = intent.getIntExtra("percent", 0);
				if (percent == 100)
					listAdapter.getData();
				listAdapter.notifyDataSetChanged();
				break;
			case 2:
				listAdapter.refresh();
				break;
			case 3:
				rate = intent.getStringExtra("rate");
				listAdapter.setRate(rate);
				listAdapter.notifyDataSetChanged();
				break;
			case 4:
				Toast.makeText(DownloadManagerActivity.this, "网络错误，任务添加失败", Toast.LENGTH_SHORT).show();
				listAdapter.notifyDataSetChanged();
				break;
			case 5:
				rate = "";
				Toast.makeText(DownloadManagerActivity.this, "网络错误，请检查网络连接", Toast.LENGTH_SHORT).show();
				listAdapter.notifyDataSetChanged();
				break;
			case 6:
				listAdapter.refresh();
				break;
			}
		}
	}
}
