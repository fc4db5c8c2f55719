package com.brivolio.mobilegamedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivolio.mgd.ltzj2.R;

import org.junit.Test;

public class LauncherTest extends ScreensBase {

	@Test
	public void listsInstalledGamesAndOpensZone() throws Exception {
		launcher();
		// only the installed game is listed; its entry is kept for the float panel and the zone
		assertNull(withText(root(launcher), "三国名将"));
		assertTrue(app.getSharedPreferences("mgMainpage", 0).getString("local", "").contains("com.example.xiyou"));
		assertEquals("启动游戏", text(zone(), R.id.activity_zone_download_game_text));
	}
}
