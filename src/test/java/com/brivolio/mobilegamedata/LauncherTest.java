package com.brivolio.mobilegamedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.brivolio.mgd.ltzj2.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LauncherTest extends AppTestBase {

	@Test
	public void listsInstalledGamesAndOpensZone() throws Exception {
		install("com.example.xiyou");
		final MainActivityLocalGames launcher = Robolectric.buildActivity(MainActivityLocalGames.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return withText(launcher.findViewById(R.id.malg_local_games), "西游战记") != null;
			}
		});
		// only the installed game is listed; its entry is kept for the float panel and the zone
		assertTrue(withText(launcher.getWindow().getDecorView(), "三国名将") == null);
		assertTrue(app.getSharedPreferences("mgMainpage", 0).getString("local", "").contains("com.example.xiyou"));
		tap(launcher.findViewById(R.id.malg_local_games), "西游战记");
		final ZoneActivity zone = next(launcher);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "西游战记".equals(((TextView) zone.findViewById(R.id.activity_zone_text1)).getText().toString());
			}
		});
		assertEquals("启动游戏", ((TextView) zone.findViewById(R.id.activity_zone_download_game_text)).getText().toString());
	}
}
