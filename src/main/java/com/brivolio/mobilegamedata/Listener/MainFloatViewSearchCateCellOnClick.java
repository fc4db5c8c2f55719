/*
 * Handles a tap on a search-category cell: tag "1" selects the article type and tag "2" the
 * database type, updating the search button image, the category label and the shared
 * MainFloatView.type. The tapped cell is highlighted grey. After 500 ms a daemon Timer posts to a
 * Handler made on the UI thread, which restores the cell background and hides the category popup.
 */
package com.brivolio.mobilegamedata.Listener;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.floatview.MainFloatView;
import com.brivolio.mobilegamedata.pojo.SearchResult;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class MainFloatViewSearchCateCellOnClick implements OnClickListener
{
	View view;

	public MainFloatViewSearchCateCellOnClick(View view)
	{
		this.view = view;
	}

	@Override
	public void onClick(final View v)
	{

		TextView tv = (TextView) view.findViewById(R.id.two_search_cate);
		// Any other tag only gets the highlight and the delayed popup close; a null tag makes
		// getTag().equals throw.
		if (v.getTag().equals("1"))
		{
			view.findViewById(R.id.two_search_bt).setBackgroundResource(
					R.drawable.search_bt1);
			tv.setText("攻略");
			MainFloatView.type = SearchResult.TYPE_ARTICLE;
		}
		else if (v.getTag().equals("2"))
		{
			view.findViewById(R.id.two_search_bt).setBackgroundResource(
					R.drawable.search_bt2);
			tv.setText("资料");
			MainFloatView.type = SearchResult.TYPE_DATABASE;
		}
		v.setBackgroundColor(Color.parseColor("#cecece"));

		Handler handler = new Handler()
		{
			public void handleMessage(Message msg)
			{

				switch (msg.what)
				{
				// 恢复背景并隐藏分类浮层
				case 1:

					v.setBackgroundResource(R.drawable.menu_center);
					view.findViewById(R.id.two_search_cate_float).setVisibility(
							View.GONE);
					break;
				}
				super.handleMessage(msg);
			}
		};

		// 设置定时器
		final Timer timer = new Timer(true);
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				// 发送异步信息
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
				timer.cancel();
			}
		}, 500);
	}

}
