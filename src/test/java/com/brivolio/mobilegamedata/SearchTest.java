package com.brivolio.mobilegamedata;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.brivolio.mgd.ltzj2.R;

import java.util.Arrays;

import org.junit.Test;

public class SearchTest extends ScreensBase {

	static ListView search(SearchActivity search, String k, String shown) throws Exception {
		((EditText) search.findViewById(R.id.activity_search_edit)).setText(k);
		search.findViewById(R.id.activity_search_start).performClick();
		ListView lv = search.findViewById(R.id.activity_search_list);
		waitShown(lv, shown);
		return lv;
	}

	@Test
	public void zoneSearchFindsArticlesAndEntries() throws Exception {
		ZoneActivity zone = zone();
		tap(root(zone), "搜索");
		SearchActivity search = next(zone);
		assertEquals(Arrays.asList("花果山地图"), texts(search(search, "地图", "花果山地图")));
		ListView lv = search(search, "孙悟空", "孙悟空连招教学");
		assertEquals(Arrays.asList("孙悟空连招教学", "视频演示三段连招"), texts(lv));
		tap(lv, "孙悟空连招教学");
		assertEquals("1003", started().getStringExtra("id"));
		tap(root(search), "资料库");
		waitShown(lv, "孙悟空");
		assertEquals(Arrays.asList("孙悟空"), texts(lv));
		tap(lv, "孙悟空");
		Intent entry = started();
		assertEquals(InformationBankDetailActivity.class.getName(), entry.getComponent().getClassName());
		assertEquals("x101", entry.getStringExtra("informationBankDetaileID"));
	}

	@Test
	public void databaseListSearchesEntriesAndCategories() throws Exception {
		ZoneActivity zone = zone();
		tap(root(zone), "资料");
		tap(zone.findViewById(R.id.activity_zone_content), "英雄");
		InformationBankCateActivity cate = next(zone);
		tap(root(cate), "搜索");
		SearchActivity search = next(cate);
		ListView lv = search(search, "武器", "武器");
		tap(lv, "武器");
		Intent i = started();
		assertEquals(InformationBankCateActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("http://api.gamedata.example/databaseCate/?mg_name=xiyou&cate=weapon", i.getStringExtra("action"));
		tap(search(search, "套装", "锁子黄金甲套装"), "锁子黄金甲套装");
		assertEquals("x201", started().getStringExtra("informationBankSuitDetaileID"));
		server.down = true;
		search.findViewById(R.id.activity_search_start).performClick();
		waitFor(() -> "网络错误".equals(lastToast()));
	}
}
