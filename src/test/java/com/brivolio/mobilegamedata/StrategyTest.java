package com.brivolio.mobilegamedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.helper.CommuHandlerThread;

import java.lang.reflect.Method;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class StrategyTest extends ScreensBase {
	static final String VIDEO = "http://media.gamedata.example/v/xiyou_combo.mp4";

	@Test
	public void listOpensDetailsWithCommentCountAndPlaysVideo() throws Exception {
		ZoneActivity zone = zone();
		tap(zone.findViewById(R.id.activity_zone_content), "新手攻略");
		StrategyListActivity list = next(zone);
		ListView lv = list.findViewById(R.id.activity_strategy_list_listview);
		waitShown(lv, "新手入门：第一天该做什么", "从创建角色到第一次副本", "孙悟空连招教学");
		assertEquals(3, lv.getChildCount());
		tap(lv, "新手入门：第一天该做什么");
		StrategyDetailActivity detail = next(list);
		assertEquals("http://www.gamedata.example/detail/?id=1001", shadowOf(web(detail)).getLastLoadedUrl());
		assertEquals("3", text(detail, R.id.activity_strategy_detail_show_comment_num));
		app.getSharedPreferences("setting", 0).edit().putBoolean("saveTraffic", true).commit();
		tap(lv, "孙悟空连招教学");
		detail = next(list);
		assertEquals("http://www.gamedata.example/detail/?simple=1&id=1003", shadowOf(web(detail)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.activity_strategy_detail_show_comment1).getVisibility());
		// the page's script calls mgd.playVideo; a WebView exposes only @JavascriptInterface methods
		Object mgd = shadowOf(web(detail)).getJavascriptInterface("mgd");
		Method play = mgd.getClass().getMethod("playVideo", String.class);
		assertTrue(play.isAnnotationPresent(JavascriptInterface.class));
		play.invoke(mgd, VIDEO);
		waitFor(() -> true); // runs what playVideo posted
		VideoViewPlayingActivity video = next(detail);
		assertEquals(VIDEO, video.getIntent().getDataString());
		assertEquals(VIDEO, shadowOf((VideoView) video.findViewById(R.id.video_view)).getVideoURIString());
	}

	@Test
	public void commentsCheckedPostedAndPagedOnScroll() throws Exception {
		ZoneActivity zone = zone();
		tap(root(zone), "礼包");
		tap(zone.findViewById(R.id.activity_zone_content), "周年庆礼包");
		StrategyDetailActivity detail = next(zone);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.activity_strategy_detail_show_comment1).getVisibility());
		// with the server down, the load is tried again only after a pause
		server.down = true;
		long before = requests("/getComment/?id=1902");
		tap(root(detail), "评论");
		CommentActivity comments = next(detail);
		settle();
		assertEquals(1, requests("/getComment/?id=1902") - before);
		server.down = false;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitShown(comments.findViewById(R.id.activity_comment_list), "已经没有了哦");
		EditText input = comments.findViewById(R.id.activity_comment_input);
		tap(root(comments), "写评论...");
		input.setText("   ");
		tap(root(comments), "发送");
		assertEquals("评论不能为空", lastToast());
		input.setText(" " + "好".repeat(400) + "! ");
		tap(root(comments), "发送");
		assertEquals("评论不能超过400字", lastToast());
		String text = "碎片 100% 到手 & 好评";
		input.setText(text);
		tap(root(comments), "发送");
		waitFor(() -> "评论发表成功".equals(lastToast()));
		assertEquals(text, page("1902", 1).getJSONObject(0).getString("con"));
		for (int i = 1; i <= 20; i++) CommuHandlerThread.fetch("http://comments.example/setComment/?id=1902&con=c" + i + "&xcode=x");
		new Instrumentation().setInTouchMode(true); // as on a phone: the list opens at its top
		tap(root(detail), "评论");
		CommentActivity paged = next(detail);
		ListView lv = paged.findViewById(R.id.activity_comment_list);
		waitFor(() -> paged.arr != null && paged.arr.length() == 20);
		lv.setSelection(20);
		waitFor(() -> paged.arr.length() == 21);
		assertEquals(text, paged.arr.getJSONObject(20).getString("con"));
		lv.setSelection(21);
		waitShown(lv, "已经没有了哦");
	}

	@Test
	public void updatesFromLauncherOpenTheirDetail() throws Exception {
		tap(root(launcher()), "攻略更新");
		StrategyUpdateActivity updates = next(launcher);
		ListView lv = updates.findViewById(R.id.activity_strategy_update_list);
		waitShown(lv, "西游战记", "天宫Boss打法详解", "火焰山副本三星通关", "孙悟空连招教学");
		tap(lv, "火焰山副本三星通关");
		StrategyDetailActivity detail = next(updates);
		assertEquals("http://www.gamedata.example/detail/?id=1004", shadowOf(web(detail)).getLastLoadedUrl());
		assertEquals("1", text(detail, R.id.activity_strategy_detail_show_comment_num));
	}

	static JSONArray page(String id, int page) throws Exception {
		return new JSONObject(new String(CommuHandlerThread.fetch("http://comments.example/getComment/?id=" + id + "&page=" + page + "&num=20"), "UTF-8")).getJSONArray("result");
	}

	static WebView web(StrategyDetailActivity detail) {
		return detail.findViewById(R.id.activity_strategy_detail_web);
	}
}
