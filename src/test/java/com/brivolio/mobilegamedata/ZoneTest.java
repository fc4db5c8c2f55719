package com.brivolio.mobilegamedata;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.View;

import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.helper.CommuHandlerThread;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

public class ZoneTest extends ScreensBase {

	@Test
	public void tabsListStrategyDatabaseAndGifts() throws Exception {
		ZoneActivity zone = zone();
		View content = zone.findViewById(R.id.activity_zone_content);
		assertEquals(Arrays.asList("新手攻略", "新手入门：第一天该做什么", "副本攻略", "火焰山副本三星通关"), texts(content));
		tap(root(zone), "资料");
		assertEquals(Arrays.asList("英雄", "装备"), texts(content));
		tap(root(zone), "礼包");
		assertEquals(Arrays.asList("新手礼包", "登录即领：元宝x100", "周年庆礼包", "限时：坐骑碎片x10"), texts(content));
		tap(content, "周年庆礼包");
		Intent i = started();
		assertEquals(StrategyDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1902", i.getStringExtra("id"));
	}

	@Test
	public void startGameOpensTheGamesLaunchActivity() throws Exception {
		ZoneActivity zone = zone();
		tap(root(zone), "启动游戏");
		assertEquals("无法启动游戏", lastToast());
		ComponentName main = new ComponentName("com.example.xiyou", "com.example.xiyou.Main");
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);
		tap(root(zone), "启动游戏");
		assertEquals(main, started().getComponent());
	}

	@Test
	public void uninstalledGameOffersItsDownload() throws Exception {
		launcher();
		shadowOf(app.getPackageManager()).deletePackage("com.example.xiyou");
		ZoneActivity zone = zone();
		tap(root(zone), "下载游戏");
		Intent i = started();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://www.gamedata.example/download/xiyou.apk", i.getDataString());
	}

	@Test
	public void listCacheShownFirstAndRefreshedBrokenCacheIgnored() throws Exception {
		launcher();
		SharedPreferences prefs = app.getSharedPreferences("mgZone", 0);
		String fresh = new String(CommuHandlerThread.fetch("http://data-api.example/list/?mg_name=xiyou&channel=3"), "UTF-8");
		prefs.edit().putString("xiyou", fresh.replace("西游战记", "西游旧名")).commit();
		assertEquals("西游旧名", text(openZone(), R.id.activity_zone_text1));
		waitFor(() -> prefs.getString("xiyou", "").equals(fresh));
		prefs.edit().putString("xiyou", "Array").commit();
		zone();
		assertEquals(fresh, prefs.getString("xiyou", ""));
		prefs.edit().clear().commit();
		server.down = true;
		openZone();
		waitFor(() -> "请求异常".equals(lastToast()));
	}

	@Test
	public void aboutShowsVersionsAndSite() throws Exception {
		tap(root(launcher()), "关于");
		AboutActivity about = next(launcher);
		assertEquals("当前版本：1.2.0", text(about, R.id.activity_about_ver1));
		assertEquals("内部版本：1.2.0.1206", text(about, R.id.activity_about_ver2));
		tap(root(about), "访问官网 www.gamesite.example");
		assertEquals("http://www.gamesite.example/", started().getDataString());
	}
}
