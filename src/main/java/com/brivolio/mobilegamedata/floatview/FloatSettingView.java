/*
 * Builds and shows the floating settings panel over the game. It inflates a landscape or portrait
 * layout to match the current orientation, wires the panel's buttons, adds it to the window
 * through MainService, and removes the previous float view 300 ms later. All state it reads or
 * changes lives in MainService statics and in MainFloatView.floatSettingView. The offline-data row
 * is shown only when the current task's package has a data version stored in preferences. The
 * update row checks for updates on a background thread and reports back through a Handler.
 */
package com.brivolio.mobilegamedata.floatview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.Listener.FeedBackClick;
import com.brivolio.mobilegamedata.Listener.OnDownLoadClick;
import com.brivolio.mobilegamedata.UpdateRunnable;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.service.MainService;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FloatSettingView {

	View settingView;

	/**
	 * The view parameter is the float view shown before this panel; the timer at the end removes
	 * it once this panel has been added.
	 */
	public  FloatSettingView(final View view) {

		StatisticsHelper.floatView(MainService.context,MainService.mgName,"showSetting");
		StatService.onEvent(MainService.context, "showSetting", MainService.curr_AppName, 1 );
		LayoutInflater inflater = LayoutInflater.from(MainService.context);

		if (MainService.context.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
			settingView = inflater.inflate(R.layout.float_setting_view_landscape, null);
		} else {
			settingView = inflater.inflate(R.layout.float_setting_view, null);
		}

		// Publishing the inflated panel here lets MainFloatView code reach the settings panel that
		// is currently showing.
		MainFloatView.floatSettingView = settingView;

		// 本地下载
		final String d_version = getDataVersionByPackageName(MainService.context, MainService.curr_task);
		// A null result means no entry matched or the stored JSON failed to parse. An empty string
		// means an entry matched but had no data_version, because optString returns "" for a
		// missing key. Either case hides the row.
		if (d_version == null || d_version.equals("")) {
			settingView.findViewById(R.id.float_setting_offline).setVisibility(View.GONE);

		} else {
			settingView.findViewById(R.id.float_setting_offline).setOnClickListener(new OnDownLoadClick(d_version, MainService.mgName));
		}

		// 图标悬浮
		final ImageView serviceBT = (ImageView) settingView.findViewById(R.id.float_setting_bt_service);
		// The icon is set from MainService.xuanfu here, and the click handler flips the flag and
		// the icon together so the two stay in step.
		if (MainService.xuanfu) {
			serviceBT.setImageResource(R.drawable.off1);
		} else {
			serviceBT.setImageResource(R.drawable.off0);
		}
		serviceBT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MainService.xuanfu) {
					((ImageView) v).setImageResource(R.drawable.off0);
					MainService.xuanfu = false;
				} else {
					((ImageView) v).setImageResource(R.drawable.off1);
					MainService.xuanfu = true;
				}

			}
		});

		// 反馈
		RelativeLayout feed = (RelativeLayout) settingView.findViewById(R.id.float_setting_feedback);
		feed.setOnClickListener(new FeedBackClick(settingView, true,1 ));

		// 更新
		settingView.findViewById(R.id.float_setting_update).setOnClickListener(new OnClickListener() {
			@SuppressLint("HandlerLeak")
			@Override
			public void onClick(View v) {
				// A result of 0 is treated as no connection, so a toast is shown and no update
				// thread is started.
				if (UtilTools.checkNetworkInfo(MainService.context) == 0) {
					Toast.makeText(MainService.context, MainService.context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				} else {

					// The Handler is created inside the click callback, so handleMessage runs on
					// the UI thread. A positive msg.what opens the page; zero or less shows the
					// no-update toast.
					new Thread(new UpdateRunnable("http://mgd.data.gamedata.example/version/?channel=3", new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if (msg.what > 0) {

								Uri uri = Uri.parse("http://www.gamedata.example/detail/glzsb?from=app");
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								// This flag is required when starting an activity from a context
								// that is not an Activity.
								it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								MainService.context.startActivity(it);
							} else {
								// 无需更新
								Toast.makeText(MainService.context, "没有更新", Toast.LENGTH_LONG).show();
							}
						}

					}, MainService.context, getCurrentVersion())).start();
				}
			}
		});

		// 返回
		final ImageView back = (ImageView) settingView.findViewById(R.id.float_setting_bottom_bt_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blocks quick repeat taps before this panel is handed to a new MainFloatView.
				UtilTools.viewCannotQuicklyClick(v);
				new MainFloatView(settingView, false);

			}
		});

		// 关闭
		final ImageView close = (ImageView) settingView.findViewById(R.id.float_setting_bottom_bt_close);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				UtilTools.viewCannotQuicklyClick(v);
				UtilTools.floatAnimation(settingView, UtilTools.animTypeHide, UtilTools.animCallbackTypeGameBack);

			}
		});

		if (MainService.context.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {

			MainService.addView(settingView, true);
		} else {

			MainService.addView(settingView, false);
		}

		// Remove the previous float view shortly after this one is shown
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					MainService.mWindowManager.removeView(view);
				} catch (Exception e) {
				}
				timer.cancel();
			}
		}, 300);

	}

	/** 根据包名获取数据版本 */
	private String getDataVersionByPackageName(Context cxt, String p_name) {

		// A missing "local" key defaults to "", which makes the JSONArray constructor throw; the
		// exception is caught and the method returns null. For example,
		// [{"package_name":"a","data_version":"3"}] with p_name "a" returns "3". The first
		// matching entry wins.
		SharedPreferences sp1 = cxt.getSharedPreferences("mgMainpage", Context.MODE_PRIVATE);
		String local = sp1.getString("local", "");
		try {
			JSONArray loc = new JSONArray(local);
			for (int i = 0; i < loc.length(); i++) {
				JSONObject jobj = loc.getJSONObject(i);
				String serv_p_name = jobj.optString("package_name");
				if (p_name.equals(serv_p_name)) {
					return jobj.optString("data_version");

				}
			}
		} catch (JSONException e) {
		}

		return null;
	}

	/** 获得当前版本号 */
	private int getCurrentVersion() {
		// Stays 0 if the package lookup throws, so the update check then receives 0 as the current
		// version.
		int versionCode = 0;
		try {
			PackageInfo packageInfo = MainService.context.getPackageManager().getPackageInfo(MainService.context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;

	}
}
