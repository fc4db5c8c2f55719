/*
 * Drives MainService and its floating panels end to end under Robolectric against the stub server.
 * Each test installs a fake game, stores it as the only local game, puts it in front and creates
 * the service, whose one-second poll then shows the icon. until advances the main looper clock in
 * 100 ms steps. shown and removed read the window manager's added views, and openPanel and
 * openSection chain them so each step waits for the previous window change. Tests cover articles,
 * history, favourites, comments, database, search, settings, offline download, and hiding or
 * closing panels.
 */
package com.brivolio.mobilegamedata;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.download.FileDownLoader;
import com.brivolio.mobilegamedata.floatview.MainFloatView;
import com.brivolio.mobilegamedata.service.MainService;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating panel over a running game, from MainService's start. */
public class FloatPanelTest extends AppTestBase {
	ServiceController<MainService> service;
	/**
	 * Saved so a test that changes server.versionCode gets it restored in stopService.
	 */
	int versionCode;

	@Before
	public void startService() throws Exception {
		install("com.example.xiyou");
		// The package_name here equals the package put in front, so the service's lookup matches
		// it. mg_name "xiyou" is the key later read from the "mgZone" preferences and passed to
		// FileDownLoader.
		app.getSharedPreferences("mgMainpage", 0).edit().putString("local", "[{\"package_name\":\"com.example.xiyou\",\"mg_name\":\"xiyou\",\"name\":\"西游战记\","
				+ "\"logo\":\"http://img.gamedata.example/uploads/xiyou/logo.png\",\"data_version\":\"xiyou_2\"}]").commit();
		// Set before create because onCreate posts the first poll straight away.
		front("com.example.xiyou");
		versionCode = server.versionCode;
		service = Robolectric.buildService(MainService.class).create();
	}

	@After
	public void stopService() {
		server.versionCode = versionCode;
		// Destroying the service unregisters the receiver and stops the poll before the next test
		// builds a new service.
		service.destroy();
	}

	void front(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Only the package name is read by the service; the class name is never looked at.
		task.topActivity = new ComponentName(pkg, "x");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	List<View> views() {
		// A copy, so the list a test holds does not change as views are added or removed later.
		return new ArrayList<View>(((ShadowWindowManagerImpl) Shadow.extract(MainService.mWindowManager)).getViews());
	}

	/** Advances the main looper's clock (polls, animations, delays) until the condition holds. */
	static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			// idleFor moves the fake clock 100 ms each pass, so one 1000 ms poll needs ten passes.
			// The sleep gives background threads real time to answer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** The window view that the code names, once it is added. */
	View shown(final Callable<View> view) throws Exception {
		final View[] v = new View[1];
		// The array lets the lambda hand out the view. The wait ends only when the static field is
		// set and that same view is in the window list.
		until(() -> (v[0] = view.call()) != null && views().contains(v[0]));
		return v[0];
	}

	void removed(View v) throws Exception {
		until(() -> !views().contains(v));
	}

	/** The tappable view in root that shows the text, once shown. */
	static View row(View root, String text) throws Exception {
		until(() -> withText(root, text) != null);
		// tappable climbs from the text to the nearest parent that has a click listener.
		return tappable(root, text);
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	View tapIcon() throws Exception {
		View icon = shown(() -> MainService.floatIcon);
		// The click clears floatIcon and builds MainFloatView. The wait then needs the new panel
		// added and the icon removed.
		icon.performClick();
		View main = shown(() -> MainFloatView.mainFloatView);
		removed(icon);
		return main;
	}

	View openPanel() throws Exception {
		View main = tapIcon();
		// The "新手攻略" row shows only once the panel's sections have loaded from the server.
		row(main, "新手攻略");
		return main;
	}

	View openSection(View main, String section) throws Exception {
		// Remembered so that a list view left from an earlier section cannot satisfy the wait.
		View old = MainFloatView.floatListView;
		row(main, section).performClick();
		View list = shown(() -> MainFloatView.floatListView != old ? MainFloatView.floatListView : null);
		// Opening a section takes the main panel out of the window.
		removed(main);
		return list;
	}

	@Test
	public void iconOpensPanelSectionAndArticleThatKeepsHistoryAndFavourite() throws Exception {
		View main = openPanel();
		List<String> t = texts(main);
		assertTrue(t.toString(), t.containsAll(asList("西游资料库", "英雄", "新手攻略", "新手入门：第一天该做什么", "副本攻略", "火焰山副本三星通关")));
		// A fresh install has no history or favourites, so neither section appears yet.
		assertFalse(t.toString(), t.contains("浏览历史") || t.contains("我的收藏"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.two_update).getVisibility());
		// The section list is saved in "mgZone" under the game's mg_name.
		assertTrue(app.getSharedPreferences("mgZone", 0).getString("xiyou", "").contains("新手攻略"));

		View list = openSection(main, "新手攻略");
		row(list, "从创建角色到第一次副本");
		assertEquals(3, ((ListView) list.findViewById(R.id.float_list_listview)).getCount());
		// The star cell is tapped first, so the article counts as a favourite before it is opened.
		row(list, "新手入门：第一天该做什么").findViewById(R.id.float_list_view_text_cell_collection).performClick();
		row(list, "新手入门：第一天该做什么").performClick();
		View detail = shown(() -> MainFloatView.floatDetailView);
		WebView web = detail.findViewById(R.id.detail_web);
		assertEquals("http://www.gamedata.example/detail/?id=1001", shadowOf(web).getLastLoadedUrl());
		// a link in the page opens outside the panel
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.gamedata.example/detail/?id=1002"));
		assertEquals("http://www.gamedata.example/detail/?id=1002", shadowOf(app).getNextStartedActivity().getDataString());
		assertEquals("3", text(detail, R.id.show_comment_num));
		click(detail, R.id.detail_web_back);
		removed(detail);

		// reopened, the panel lists the favourite and the history; a favourite taken off leaves it
		click(list, R.id.float_list_bottom_bt_back);
		// Waits for a new main panel instance, not the one that the section replaced.
		View main2 = shown(() -> MainFloatView.mainFloatView != main ? MainFloatView.mainFloatView : null);
		row(main2, "浏览历史");
		View favourites = openSection(main2, "我的收藏");
		// Tapping the star again takes the favourite off; the last check shows the section gone.
		row(favourites, "新手入门：第一天该做什么").findViewById(R.id.float_list_view_text_cell_collection).performClick();
		click(favourites, R.id.float_list_bottom_bt_back);
		View main3 = shown(() -> MainFloatView.mainFloatView != main2 ? MainFloatView.mainFloatView : null);
		View history = openSection(main3, "浏览历史");
		row(history, "新手入门：第一天该做什么");
		click(history, R.id.float_list_bottom_bt_back);
		View main4 = shown(() -> MainFloatView.mainFloatView != main3 ? MainFloatView.mainFloatView : null);
		row(main4, "浏览历史");
		assertFalse(texts(main4).contains("我的收藏"));
	}

	@Test
	public void commentsLoadPagesAndPost() throws Exception {
		View list = openSection(openPanel(), "副本攻略");
		row(list, "火焰山副本三星通关").performClick();
		View detail = shown(() -> MainFloatView.floatDetailView);
		// with the server down, the load is tried again only after a pause
		server.down = true;
		// Counted from here, so requests made earlier in the test are ignored.
		long before = requests("/getComment/?id=1004");
		click(detail, R.id.show_comment_fl);
		View comments = shown(() -> MainFloatView.floatCommentView);
		// settle keeps the looper clock held, so the retry delay cannot pass and exactly one
		// request is made.
		settle();
		assertEquals(1, requests("/getComment/?id=1004") - before);
		server.down = false;
		// Once the server is back, until advances the clock past the pause, and the retried load
		// shows the comments.
		row(comments, "灭火符在商店买");
		row(comments, "已经没有了哦");

		click(comments, R.id.float_comment_comment);
		// An empty input fails before any request, with an immediate toast.
		click(comments, R.id.float_comment_submit);
		assertEquals("评论不能为空", lastToast());
		((EditText) comments.findViewById(R.id.float_comment_input)).setText(" 芭蕉扇在哪借？ ");
		click(comments, R.id.float_comment_submit);
		until(() -> "评论发表成功".equals(lastToast()));
		// A successful post clears the input.
		assertEquals("", text(comments, R.id.float_comment_input));

		click(comments, R.id.float_comment_back);
		removed(comments);
		click(detail, R.id.show_comment_fl);
		View again = shown(() -> MainFloatView.floatCommentView != comments ? MainFloatView.floatCommentView : null);
		row(again, "灭火符在商店买");
		List<String> t = texts(again);
		// The new comment, shown trimmed, is listed above the older one.
		assertTrue(t.toString(), t.indexOf("芭蕉扇在哪借？") >= 0 && t.indexOf("芭蕉扇在哪借？") < t.indexOf("灭火符在商店买"));
	}

	@Test
	public void databaseCategoryFiltersNestedCategoryAndEntries() throws Exception {
		View list = openSection(openPanel(), "西游资料库");
		// Captured by reference; the assertions below rely on the panel code changing these same
		// list objects.
		final List<View> cates = MainFloatView.floatInformationBankCateList;
		final List<View> entries = MainFloatView.floatInformationBankDetaileList;
		row(list, "英雄").performClick();
		View hero = shown(() -> cates.isEmpty() ? null : cates.get(0));
		row(hero, "沙僧");
		assertTrue(texts(hero).containsAll(asList("英雄", "孙悟空", "战士", "猪八戒", "唐僧", "法师")));
		assertEquals(asList("全部", "全部", "默认排序"), asList(text(hero, R.id.filter_text1), text(hero, R.id.filter_text2), text(hero, R.id.filter_text3)));
		click(hero, R.id.information_bank_cate_back);
		removed(hero);
		// Going back takes the category out of the list, leaving it empty.
		assertTrue(cates.isEmpty());

		row(list, "装备").performClick();
		View equip = shown(() -> cates.isEmpty() ? null : cates.get(0));
		row(equip, "锁子黄金甲套装").performClick();
		View suit = shown(() -> entries.isEmpty() ? null : entries.get(0));
		row(suit, "防御+20%");
		assertEquals("锁子黄金甲套装", text(suit, R.id.information_bank_detail_title));
		assertEquals("部位:套装", text(suit, R.id.information_bank_detail_attr1));
		// A category without filters has no filter header at all.
		assertNull("no filters: no header", equip.findViewById(R.id.filter_text1));
		click(suit, R.id.information_bank_detail_back);
		removed(suit);

		row(equip, "武器").performClick();
		// The nested category is stacked as the second entry, above equipment.
		View weapon = shown(() -> cates.size() < 2 ? null : cates.get(1));
		row(weapon, "如意金箍棒").performClick();
		// Opening an entry leaves the category's sort label as it was.
		assertEquals("默认排序", text(weapon, R.id.filter_text3));
		View entry = shown(() -> entries.isEmpty() ? null : entries.get(0));
		row(entry, "东海龙宫副本");
		assertTrue(texts(entry).containsAll(asList("如意金箍棒", "部位:武器", "攻击:999", "可大可小的神兵。", "获取", "来源")));
	}

	@Test
	public void searchFromPanelShowsBothTabs() throws Exception {
		View main = openPanel();
		((EditText) main.findViewById(R.id.two_search_et)).setText("孙");
		click(main, R.id.two_search_cate);
		click(main, R.id.two_search_cate_2);
		// Picking the second choice switches the search category label to "资料".
		assertEquals("资料", text(main, R.id.two_search_cate));
		click(main, R.id.two_search_bt);
		View search = shown(() -> MainFloatView.floatSearchView);
		row(search, "孙悟空");
		// The database tab shows only the database hit, not the article.
		assertFalse(texts(search).contains("孙悟空连招教学"));
		click(search, R.id.float_search_tab_1);
		row(search, "孙悟空连招教学");
		assertFalse(texts(search).contains("孙悟空"));
		click(search, R.id.float_search_tab_2);
		row(search, "孙悟空").performClick();
		View entry = shown(() -> MainFloatView.floatInformationBankDetaileList.isEmpty() ? null : MainFloatView.floatInformationBankDetaileList.get(0));
		row(entry, "职业:战士");
		row(entry, "火眼金睛");
		assertTrue(text(entry, R.id.information_bank_detail_info).startsWith("齐天大圣"));
		((EditText) search.findViewById(R.id.float_search_edit)).setText("地图");
		click(search, R.id.float_search_tab_1);
		click(search, R.id.float_search_start);
		row(search, "花果山地图");
		// The list holds one hit, the only match for "地图".
		assertEquals(asList("花果山地图"), texts(search.findViewById(R.id.float_search_list)));

		server.down = true;
		click(search, R.id.float_search_start);
		until(() -> "搜索失败，请检查网络后重试".equals(lastToast()));
		server.down = false;

		// restored after back to game, the panel still searches the database; built anew, articles
		click(search, R.id.float_search_bottom_game_back);
		// The icon tap brings back the hidden panel, the same instance, instead of building one.
		shown(() -> MainService.floatIcon).performClick();
		until(() -> main.getVisibility() == View.VISIBLE);
		click(main, R.id.two_search_bt);
		// A new search view opens, and the database category chosen earlier still holds.
		row(shown(() -> MainFloatView.floatSearchView != search ? MainFloatView.floatSearchView : null), "孙悟空");
		click(main, R.id.two_bottom_bt_close);
		View fresh = openPanel();
		// A panel built after close starts again at the default "攻略" category.
		assertEquals("攻略", text(fresh, R.id.two_search_cate));
		((EditText) fresh.findViewById(R.id.two_search_et)).setText("孙");
		click(fresh, R.id.two_search_bt);
		row(shown(() -> MainFloatView.floatSearchView), "孙悟空连招教学");
	}

	@Test
	public void settingsUpdateFeedbackIconOffAndOfflinePackage() throws Exception {
		View main = openPanel();
		click(main, R.id.two_setting);
		View settings = shown(() -> MainFloatView.floatSettingView);
		removed(main);
		click(settings, R.id.float_setting_update);
		// With the server's default versionCode, the update button opens a page through
		// ACTION_VIEW.
		until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.gamedata.example/detail/glzsb?from=app", page.getDataString());
		// With the server reporting 12, the same button only toasts and starts nothing.
		server.versionCode = 12;
		click(settings, R.id.float_setting_update);
		until(() -> "没有更新".equals(lastToast()));
		assertNull(shadowOf(app).getNextStartedActivity());

		click(settings, R.id.float_setting_feedback);
		View feedback = shown(() -> MainFloatView.floatFeedbackView);
		removed(settings);
		click(feedback, R.id.feedback_submit);
		// Empty feedback is refused at once with a toast.
		assertEquals(app.getString(R.string.no_feed_content), lastToast());
		((EditText) feedback.findViewById(R.id.feed_con)).setText(" 图标:挡住按钮 ");
		click(feedback, R.id.feedback_submit);
		assertEquals(app.getString(R.string.thanks_feedback), lastToast());
		// The posted body is URL-encoded. Decoded, it shows the content trimmed and without its
		// colon, "图标挡住按钮", followed by an appended info part.
		until(() -> !server.feedback().isEmpty() && URLDecoder.decode(server.feedback().get(server.feedback().size() - 1), "UTF-8")
				.startsWith("device=1&app_name=mobilegamedata&content=图标挡住按钮 --info("));
		click(feedback, R.id.back);
		// Going back re-adds the settings panel before the feedback panel leaves.
		shown(() -> settings);
		removed(feedback);

		click(settings, R.id.float_setting_offline);
		assertEquals("已加入下载队列", lastToast());
		// The package is queued at once; finishing takes the looper time that until then gives it.
		assertTrue(FileDownLoader.getInstance(app).hasDownloaded("xiyou"));
		until(() -> FileDownLoader.getInstance(app).isFinish("xiyou"));

		// with the icon switched off, back to game hides the panel and brings no icon
		click(settings, R.id.float_setting_bt_service);
		assertFalse(MainService.xuanfu);
		click(settings, R.id.float_setting_bottom_bt_close);
		until(() -> settings.getVisibility() == View.GONE);
		// Three seconds is three poll ticks. With xuanfu off, none of them adds an icon.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(MainService.floatIcon);
		// Only the hidden settings panel is still attached.
		assertEquals(asList(settings), views());
	}

	@Test
	public void backToGameHidesAllCloseRemovesAllAndGameLeavingClosesAll() throws Exception {
		server.down = true;
		View first = tapIcon();
		// With the server down, the first load shows the error image and toasts; tapping the image
		// retries it.
		until(() -> first.findViewById(R.id.errorimg).getVisibility() == View.VISIBLE);
		assertEquals("网络错误", lastToast());
		server.down = false;
		click(first, R.id.errorimg);
		View list = openSection(first, "新手攻略");
		click(list, R.id.float_list_bottom_bt_close);
		View icon = shown(() -> MainService.floatIcon);
		// The close button on a section only hides it and shows the icon; the view stays attached.
		assertEquals(View.GONE, list.getVisibility());
		icon.performClick();
		until(() -> list.getVisibility() == View.VISIBLE);
		removed(icon);
		// After the icon tap, only the restored list is attached.
		assertEquals(asList(list), views());

		click(list, R.id.float_list_bottom_bt_back);
		View main = shown(() -> MainFloatView.mainFloatView);
		removed(list);
		// Closing from the main panel removes every panel, leaves only the icon and clears
		// mainFloatView.
		click(main, R.id.two_bottom_bt_close);
		View icon2 = shown(() -> MainService.floatIcon);
		until(() -> views().equals(asList(icon2)));
		assertNull(MainFloatView.mainFloatView);

		openPanel();
		// With the launcher in front, the next poll closes every view and removes the icon.
		front("com.android.launcher");
		until(() -> views().isEmpty());
		assertNull(MainService.floatIcon);
		assertNull(MainFloatView.mainFloatView);
		front("com.example.xiyou");
		// When the game returns, a later poll shows the icon again.
		shown(() -> MainService.floatIcon);
	}
}
