/*
 * Robolectric tests of database browsing through activities. category opens the zone screen, taps
 * the "资料" tab and then a category, and checks that the next started InformationBankCateActivity
 * carries that title. list waits for a row text to show. filter picks an option and returns the
 * relaunched activity. The tests compare the flat order of visible texts: a header of three filter
 * labels, then rows that give a class before a name. They cover entry pages, a nested category, a
 * suit entry, and a category reloaded from its cached JSON file while the stub server is down.
 */
package com.brivolio.mobilegamedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.helper.UtilTools;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class DatabaseTest extends ScreensBase {

	InformationBankCateActivity category(String name) throws Exception {
		ZoneActivity zone = zone();
		tap(root(zone), "资料");
		tap(zone.findViewById(R.id.activity_zone_content), name);
		InformationBankCateActivity cate = next(zone);
		// The category screen's title must equal the tapped name.
		assertEquals(name, text(cate, R.id.activity_information_bank_cate_title));
		return cate;
	}

	static ListView list(InformationBankCateActivity cate, String shown) throws Exception {
		ListView lv = cate.findViewById(R.id.activity_information_bank_cate_list);
		waitShown(lv, shown);
		return lv;
	}

	/** Opens filter slot (filter_text1..3) showing label, then picks option; the category reloads. */
	static InformationBankCateActivity filter(InformationBankCateActivity cate, int slot, String label, String option) throws Exception {
		tap(cate.findViewById(slot), label);
		tap(cate.findViewById(R.id.filter_content), option);
		// Picking an option finishes this activity and starts a new one. Later steps must use the
		// returned activity, not the old reference.
		assertTrue(cate.isFinishing());
		return next(cate);
	}

	@Test
	public void categoryWithFiltersOpensEntry() throws Exception {
		InformationBankCateActivity cate = category("英雄");
		// Three filter labels come first, then each hero row gives its class before its name.
		assertEquals(Arrays.asList("全部", "全部", "默认排序", "战士", "孙悟空", "战士", "猪八戒", "法师", "唐僧", "法师", "沙僧"), texts(list(cate, "沙僧")));
		tap(list(cate, "孙悟空"), "孙悟空");
		InformationBankDetailActivity entry = next(cate);
		waitShown(root(entry), "孙悟空", "职业:战士", "品质:紫色", "等级:60");
		assertEquals(Arrays.asList("技能", "主动技", "如意金箍棒：对前方敌人造成三次伤害", "技能表", "技能", "图标", "火眼金睛", "筋斗云", "立绘"),
				texts(entry.findViewById(R.id.activity_information_bank_detail_layout)));
		// Opening slot 1 lists its options: "全部" plus one option per class.
		tap(cate.findViewById(R.id.filter_text1), "全部");
		assertEquals(Arrays.asList("全部", "战士", "法师"), texts(cate.findViewById(R.id.filter_content)));
		cate = filter(cate, R.id.filter_text1, "全部", "法师");
		// After the filter, slot 1 shows "法师" and only the two 法师 rows remain.
		assertEquals(Arrays.asList("法师", "全部", "默认排序", "法师", "唐僧", "法师", "沙僧"), texts(list(cate, "唐僧")));
		cate = filter(cate, R.id.filter_text3, "默认排序", "攻击");
		// The class filter survives the reload. With the sort set to "攻击", each row shows its
		// value first, and 510 comes before 450.
		assertEquals(Arrays.asList("法师", "全部", "攻击", "510", "沙僧", "450", "唐僧"), texts(list(cate, "唐僧")));
	}

	@Test
	public void nestedCategoryAndSuitEntryThenCachedCategory() throws Exception {
		InformationBankCateActivity equip = category("装备");
		assertEquals(Arrays.asList("武器", "套装", "锁子黄金甲套装"), texts(list(equip, "锁子黄金甲套装")));
		tap(list(equip, "武器"), "武器");
		InformationBankCateActivity weapon = next(equip);
		assertEquals("武器", text(weapon, R.id.activity_information_bank_cate_title));
		assertEquals(Arrays.asList("全部", "全部", "默认排序", "武器", "如意金箍棒", "武器", "九齿钉耙"), texts(list(weapon, "九齿钉耙")));
		// The equipment screen is still alive after the weapon category opened from it, so its row
		// can be tapped again.
		tap(list(equip, "锁子黄金甲套装"), "锁子黄金甲套装");
		InformationBankDetailActivity suit = next(equip);
		waitShown(root(suit), "锁子黄金甲套装", "部位:套装");
		assertEquals(Arrays.asList("套装属性", "套装表", "件数", "效果", "2件", "防御+10%", "4件", "防御+20%"),
				texts(suit.findViewById(R.id.activity_information_bank_detail_layout)));
		// The cache file name is the md5 of the category's action under database/json, so the same
		// action always maps to the same file.
		File cache = new File(UtilTools.getAppFilePath(app, "mgdata") + "/database/json/" + UtilTools.md5(equip.action) + ".json");
		waitFor(cache::exists);
		// With the server down, the category can only load from the cached file, so the suit row
		// showing proves the cache is read.
		server.down = true;
		equip = category("装备");
		list(equip, "锁子黄金甲套装");
	}
}
