/*
 * Opens the article list overlay for the section now selected in MainFloatView, choosing a
 * landscape or portrait layout from the current orientation. The adapter is given listobj's entry
 * at selectedSection, so that state must be set before construction. Bottom buttons open an
 * article search, return to a new MainFloatView, or play the hide animation that goes back to the
 * game. After the new view is added, a one-shot Timer removes the previous view 300 ms later.
 */
package com.brivolio.mobilegamedata.floatview;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.adapter.FloatListAdapter;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.pojo.SearchResult;
import com.brivolio.mobilegamedata.service.MainService;

import java.util.Timer;
import java.util.TimerTask;

public class FloatListView {
	View floatListView;

	public FloatListView(View previous) {
		StatisticsHelper.floatView(MainService.context, MainService.mgName, "showList");
		// 百度统计
		StatService.onEvent(MainService.context, "showList",
				MainService.curr_AppName, 1);
		// 定义LayoutInflater
		LayoutInflater inflater = LayoutInflater.from(MainService.context);
		// 选横竖屏布局,创建布局
		if (MainService.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			floatListView = inflater.inflate(R.layout.float_list_view_landscape,
					null);
		} else {
			floatListView = inflater.inflate(R.layout.float_list_view,
					null);
		}
		MainFloatView.floatListView=floatListView;
		ListView lv = (ListView) floatListView
				.findViewById(R.id.float_list_listview);
		// listobj.get(selectedSection) must already hold this section's data; the adapter receives
		// that element directly.
		lv.setAdapter(new FloatListAdapter(
				MainFloatView.listobj.get(MainFloatView.selectedSection)));
		// 搜索
		ImageView searchImg = (ImageView) floatListView
				.findViewById(R.id.float_list_bottom_bt_search);
			searchImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UtilTools.viewCannotQuicklyClick(v);
					// Search opens with no keyword and the article tab chosen; this list view
					// stays in the window beneath it.
					new FloatSearchView(null,SearchResult.TYPE_ARTICLE);
				}
			});
		// 返回
		ImageView back = (ImageView) floatListView
				.findViewById(R.id.float_list_bottom_bt_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UtilTools.viewCannotQuicklyClick(v);
				// Back passes this view to MainFloatView as the previous one.
				new MainFloatView(floatListView, false);
			}
		});
		// 关闭
		ImageView close = (ImageView) floatListView
				.findViewById(R.id.float_list_bottom_bt_close);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UtilTools.viewCannotQuicklyClick(v);
				UtilTools.floatAnimation(floatListView, UtilTools.animTypeHide,UtilTools.animCallbackTypeGameBack);
			}
		});

		// 横屏与竖屏以不同方式添加
		if (MainService.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Orientation is read again here; the boolean passed to addView differs between
			// landscape and portrait.
			MainService.addView(floatListView, true);
		} else {
			MainService.addView(floatListView, false);
		}
		try {
			// The Timer runs the task once on its own thread after 300 ms, then cancels itself;
			// any exception from removeView, e.g. when previous is null or already removed, is
			// swallowed.
			final Timer timer = new Timer();
			// 延时移除上一个页面
			TimerTask task = new TimerTask() {

				@Override
				public void run() {

					try {
						MainService.mWindowManager.removeView(previous);
					} catch (Exception e) {

					}
					timer.cancel();
				}
			};
			timer.schedule(task, 300);
		} catch (Exception e) {

		}

	}


}
