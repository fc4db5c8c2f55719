package com.brivolio.mobilegamedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.download.FileDownLoader;
import com.brivolio.mobilegamedata.helper.UtilTools;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class OfflinePackageTest extends AppTestBase {

	@After
	public void resetServer() throws Exception {
		server.zipDelayMs = 0;
		server.setDataVersion("xiyou", "xiyou_2");
	}

	private FileDownLoader dl() {
		return FileDownLoader.getInstance(app);
	}

	private File file(String dir, String path) {
		return new File(UtilTools.getAppFilePath(app, dir) + path);
	}

	private ZoneActivity zone(String mg) throws Exception {
		ZoneActivity z = Robolectric.buildActivity(ZoneActivity.class, new Intent(app, ZoneActivity.class).putExtra("mgName", mg)).setup().get();
		waitFor(() -> ((android.view.ViewGroup) z.findViewById(R.id.activity_zone_content)).getChildCount() > 0);
		return z;
	}

	/** Taps the zone's offline package button; the download manager opens. */
	private DownloadManagerActivity download(ZoneActivity z) throws Exception {
		z.findViewById(R.id.activity_zone_download_offline).performClick();
		return next(z);
	}

	/** The list row of the package with the title, in the tab shown, or null. */
	private static View row(DownloadManagerActivity dm, String title) {
		return tappable(dm.findViewById(R.id.activity_download_manager_list), title);
	}

	private static String state(DownloadManagerActivity dm, String title) {
		View r = row(dm, title);
		return r == null ? null : ((TextView) r.findViewById(R.id.child_cate)).getText().toString();
	}

	@Test
	public void packageUnpacksServesZoneOfflineAndIsDeletedInEditMode() throws Exception {
		DownloadManagerActivity dm = download(zone("xiyou"));
		waitFor(() -> text(dm, R.id.activity_download_manager_downloaded).equals("已下载 (1)"));
		dm.findViewById(R.id.activity_download_manager_downloaded).performClick();
		waitFor(() -> row(dm, "西游战记") != null);
		assertEquals("下载中 (0)", text(dm, R.id.activity_download_manager_downloading));
		assertTrue(file("mgdata", "xiyou/json/list.json").exists());
		assertFalse(file("mgzip", "xiyou.zip").exists());
		assertEquals("http://downloads.example/data/xiyou/xiyou_2.zip", dl().getFinishedItems().get(0).getUrl());

		// server down and no cached list: the zone and an article come from the package
		server.down = true;
		app.getSharedPreferences("mgZone", 0).edit().clear().commit();
		ZoneActivity z = zone("xiyou");
		assertTrue(texts(z.findViewById(R.id.activity_zone_content)).contains("新手攻略"));
		assertEquals(View.INVISIBLE, z.findViewById(R.id.activity_zone_download_offline).getVisibility());
		z.findViewById(R.id.activity_zone_cate_gift).performClick();
		tap(z.findViewById(R.id.activity_zone_content), "新手礼包");
		StrategyDetailActivity detail = next(z);
		WebView wv = (WebView) detail.findViewById(R.id.activity_strategy_detail_web);
		assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("新手礼包"));
		assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().baseUrl.endsWith("/mgdata/xiyou/"));

		// edit: delete with nothing ticked keeps it; select all, delete removes it
		dm.findViewById(R.id.activity_download_manager_bt).performClick();
		dm.findViewById(R.id.activity_download_manager_submit).performClick();
		assertTrue(dl().hasDownloaded("xiyou"));
		dm.findViewById(R.id.activity_download_manager_bt).performClick();
		dm.findViewById(R.id.activity_download_manager_all_icon).performClick();
		dm.findViewById(R.id.activity_download_manager_submit).performClick();
		waitFor(() -> row(dm, "西游战记") == null);
		assertEquals("已下载 (0)", text(dm, R.id.activity_download_manager_downloaded));
		assertFalse(dl().hasDownloaded("xiyou"));
		assertFalse(file("mgdata", "xiyou").exists());
		assertEquals(View.GONE, dm.findViewById(R.id.activity_download_manager_submit).getVisibility());
	}

	@Test
	public void secondWaitsAndPausedOneResumesWithRange() throws Exception {
		server.zipDelayMs = 1000;
		download(zone("xiyou"));
		waitFor(() -> dl().getProgress("xiyou") > 0);
		DownloadManagerActivity dm = download(zone("sanguo"));
		waitFor(() -> "等待中".equals(state(dm, "三国名将")));

		// pausing the running one lets the waiting one download
		row(dm, "西游战记").performClick();
		server.zipDelayMs = 5;
		waitFor(() -> "暂停中".equals(state(dm, "西游战记")) && dl().isFinish("sanguo"));
		assertFalse(dl().isFinish("xiyou"));
		long kept = file("mgzip", "xiyou.zip").length();
		assertTrue(kept > 0);

		// resumed, then paused again as its last bytes come: the whole package unpacks all the same
		CountDownLatch paused = new CountDownLatch(1);
		dl().setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message m, long when) {
				boolean lastBytes = m.what == 1 && m.arg1 == 100;
				boolean sent = dm.handler.sendMessageAtTime(m, when);
				try {
					if (lastBytes) paused.await(15, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				return sent;
			}
		});
		row(dm, "西游战记").performClick();
		waitFor(() -> "解压中".equals(((TextView) row(dm, "西游战记").findViewById(R.id.child_percent)).getText().toString()));
		row(dm, "西游战记").performClick();
		paused.countDown();
		waitFor(() -> dl().isFinish("xiyou"));
		assertTrue(server.requests.contains("Range: bytes=" + kept + "-"));
		assertTrue(new String(Files.readAllBytes(file("mgdata", "xiyou/json/list.json").toPath()), "UTF-8").contains("新手攻略"));
	}

	@Test
	public void networkErrorRedownloadsAndNewerVersionIsTaken() throws Exception {
		ZoneActivity z = zone("xiyou");
		server.down = true;
		DownloadManagerActivity dm = download(z);
		waitFor(() -> "网络出错".equals(state(dm, "西游战记")));
		server.down = false;
		// 重下, and the server stops mid-way: the short package is a network error too
		server.zipDelayMs = 1000;
		int toasts = ShadowToast.shownToastCount();
		row(dm, "西游战记").performClick();
		waitFor(() -> dl().getProgress("xiyou") > 0);
		server.stop();
		server = null;
		startServer();
		waitFor(() -> "网络出错".equals(state(dm, "西游战记")) && dl().getAddr().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络错误，请检查网络连接", lastToast());
		assertEquals("one toast", toasts + 1, ShadowToast.shownToastCount());
		row(dm, "西游战记").performClick();
		waitFor(() -> dl().isFinish("xiyou"));

		// the launcher learns of xiyou_3; the finished row offers it
		server.setDataVersion("xiyou", "xiyou_3");
		install("com.example.xiyou");
		MainActivityLocalGames launcher = Robolectric.buildActivity(MainActivityLocalGames.class).setup().get();
		waitFor(() -> app.getSharedPreferences("mgMainpage", 0).getString("local", "").contains("xiyou_3"));
		launcher.findViewById(R.id.malg_offline_package_manages).performClick();
		DownloadManagerActivity dm2 = next(launcher);
		dm2.findViewById(R.id.activity_download_manager_downloaded).performClick();
		waitFor(() -> row(dm2, "西游战记") != null);
		ImageView mark = (ImageView) row(dm2, "西游战记").findViewById(R.id.child_status);
		assertEquals(R.drawable.dm_item_update, shadowOf(mark.getDrawable()).getCreatedFromResId());

		row(dm2, "西游战记").performClick();
		waitFor(() -> dl().isFinish("xiyou"));
		assertTrue(server.requests.stream().anyMatch(r -> r.endsWith("/data/xiyou/xiyou_3.zip")));
		assertTrue(new String(Files.readAllBytes(file("mgdata", "xiyou/json/list.json").toPath()), "UTF-8").contains("xiyou_3"));
		waitFor(() -> row(dm2, "西游战记") != null && ((ImageView) row(dm2, "西游战记").findViewById(R.id.child_status)).getDrawable() == null);
	}
}
