package com.brivolio.mobilegamedata;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;
import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.helper.CommuHandlerThread;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;
import com.brivolio.mobilegamedata.service.MainService;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Launcher: asks the server which installed packages are supported games and lists them.
 */
@SuppressLint("HandlerLeak")
public class MainActivityLocalGames extends Activity {
	public static JSONArray updateArr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_activity_local_games);
		startService(new Intent(this, MainService.class));

		findViewById(R.id.malg_strategy_more).setOnClickListener(new OpenOnClick(StrategyUpdateActivity.class));
		findViewById(R.id.malg_offline_package_manages).setOnClickListener(new OpenOnClick(DownloadManagerActivity.class));
		findViewById(R.id.malg_setting).setOnClickListener(new OpenOnClick(AboutActivity.class));

		StringBuilder packages = new StringBuilder();
		List<PackageInfo> infos = getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < infos.size(); i++) {
			if (i > 0)
				packages.append(",");
			packages.append(infos.get(i).packageName);
		}
		try {
			String url = "http://data-api.example/local/?channel=3&packages=" + URLEncoder.encode(packages.toString(), "UTF-8");
			new Thread(new CommuHandlerThread(url, new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					try {
						if (msg.what <= 0)
							throw new Exception("request failed");
						JSONObject result = new JSONObject(msg.getData().getString("result")).getJSONObject("result");
						JSONArray local = result.optJSONArray("local");
						if (local == null)
							local = new JSONArray();
						updateArr = result.optJSONArray("update");
						getSharedPreferences("mgMainpage", MODE_PRIVATE).edit().putString("local", local.toString()).commit();
						showGames(local);
					} catch (Exception e) {
						Toast.makeText(getBaseContext(), "网络错误", Toast.LENGTH_SHORT).show();
						try {
							showGames(new JSONArray(getSharedPreferences("mgMainpage", MODE_PRIVATE).getString("local", "")));
						} catch (Exception e1) {
						}
					}
				}

			})).start();
		} catch (Exception e) {
		}
		StatisticsHelper.page(this, "客户端/首页");
	}

	void showGames(JSONArray local) {
		LinearLayout games = (LinearLayout) findViewById(R.id.malg_local_games);
		games.removeAllViews();
		for (int i = 0; i < local.length(); i++) {
			final JSONObject game = local.optJSONObject(i);
			View cellView = LayoutInflater.from(this).inflate(R.layout.main_activity_zone_content_list_cell, games, false);
			((SmartImageView) cellView.findViewById(R.id.maz_cell_icon)).setImageUrl(game.optString("logo"));
			((TextView) cellView.findViewById(R.id.maz_cell_text1)).setText(game.optString("name"));
			cellView.findViewById(R.id.maz_cell_text2).setVisibility(View.GONE);
			cellView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(getBaseContext(), ZoneActivity.class);
					i.putExtra("mgName", game.optString("mg_name"));
					i.putExtra("appName", game.optString("name"));
					startActivity(i);
				}

			});
			games.addView(cellView);
		}
	}

	class OpenOnClick implements OnClickListener {
		Class<?> cls;

		public OpenOnClick(Class<?> cls) {
			this.cls = cls;
		}

		@Override
		public void onClick(View v) {
			startActivity(new Intent(getBaseContext(), cls));
		}
	}
}
