/*
 * Polls the foreground task once a second and drives the floating icon from it. onCreate stores
 * the service and the WindowManager in statics, registers MainServiceReciever and posts watchTask
 * on the main looper. Each tick reads the top package and looks it up in the local game list. On a
 * match it records curr_task, mgName and curr_AppName, and shows the icon unless a panel is
 * attached. When the tracked game leaves the front, it closes all floating views and removes the
 * icon. addView and showIcon are static so panels and the receiver can call them, and both need
 * onCreate to have run first.
 */
package com.brivolio.mobilegamedata.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.floatview.MainFloatView;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.reciever.MainServiceReciever;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Watches the foreground task; while a supported game is in front it shows the floating icon,
 * whose tap opens MainFloatView. All floating views go to the WindowManager through addView.
 */
public class MainService extends Service {
	/**
	 * Set in onCreate. showIcon builds the icon view from it, and the receiver passes it to the
	 * speech view.
	 */
	public static Context context;
	public static WindowManager mWindowManager;
	public static String mgName;
	public static String curr_AppName;
	public static String curr_task;
	// the floating icon is on; FloatSettingView flips it
	public static boolean xuanfu = true;
	/**
	 * Non-null only while the icon is added to the window. showIcon and removeIcon keep the two in
	 * step.
	 */
	public static View floatIcon;
	/**
	 * True from the tick that first matches a game until it leaves the front or the service is
	 * destroyed.
	 */
	private static boolean inGame = false;

	private MainServiceReciever reciever;
	private Handler handler;

	private Runnable watchTask = new Runnable() {
		@Override
		public void run() {
			// topPackage returns null when the task lookup throws.
			String top = topPackage();
			JSONObject game = UtilTools.findLocalGame(MainService.this, "package_name", top);
			// A switch between two supported games also lands here. With game A tracked and game B
			// in front, top B differs from curr_task A, so A's views and icon go first, and the
			// block below then records B and shows a fresh icon.
			if (inGame && (game == null || !top.equals(curr_task))) {
				// the game left the front
				MainFloatView.closeAllView();
				removeIcon();
				inGame = false;
			}
			if (game != null) {
				inGame = true;
				curr_task = top;
				mgName = game.optString("mg_name");
				curr_AppName = game.optString("name");
				// A panel, even a hidden one, keeps the icon away. showIcon also returns early if
				// the icon is already set.
				if (!panelShown()) {
					showIcon();
				}
			}
			// Rescheduled at the end of each run, giving one check per second until onDestroy
			// removes the callback.
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Null means clients cannot bind; the service only does work through onCreate and the
		// broadcasts it registers.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		// Set after context. showIcon's null check on mWindowManager therefore also covers a
		// context that is not yet set.
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		reciever = new MainServiceReciever();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MainServiceReciever.CREATVIEW_ACTION);
		filter.addAction(MainServiceReciever.CREATSPEECHVIEW_ACTION);
		registerReceiver(reciever, filter);
		// Uses the main looper so the view changes made in watchTask run on the UI thread.
		handler = new Handler(Looper.getMainLooper());
		handler.post(watchTask);
	}

	@Override
	public void onDestroy() {
		// The receiver and the poll stop before the views are torn down, so neither can re-add the
		// icon during the teardown.
		unregisterReceiver(reciever);
		handler.removeCallbacks(watchTask);
		MainFloatView.closeAllView();
		removeIcon();
		inGame = false;
		super.onDestroy();
	}

	/** Adds a panel: full screen, or the lower three quarters so part of the game stays in sight. */
	public static void addView(View view, boolean isFull) {
		// Integer arithmetic, multiply first: a 1920-pixel display gives 1920*3/4 = 1440, and 1921
		// also gives 5763/4 = 1440.
		int height = isFull ? WindowManager.LayoutParams.MATCH_PARENT
				: UtilTools.getDefaultDisplayHeight(mWindowManager) * 3 / 4;
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, height, overlayType(),
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
		// Anchors a partial-height panel to the screen bottom, so the top quarter stays uncovered.
		lp.gravity = Gravity.BOTTOM;
		mWindowManager.addView(view, lp);
		// The list is created on first use. Each panel added here is recorded so that panelShown
		// can scan it.
		if (MainFloatView.allFloatView == null) {
			MainFloatView.allFloatView = new ArrayList<View>();
		}
		MainFloatView.allFloatView.add(view);
	}

	/** Shows the floating icon when it is switched on and not already shown. */
	public static void showIcon() {
		// Returns when the icon is switched off, already shown, or the service has not been
		// created yet.
		if (!xuanfu || floatIcon != null || mWindowManager == null) {
			return;
		}
		ImageView icon = new ImageView(context);
		icon.setImageResource(R.drawable.float_beigin);
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilTools.viewCannotQuicklyClick(v);
				// MainFloatView removes the icon itself
				floatIcon = null;
				new MainFloatView(v, true);
			}
		});
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				overlayType(), WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
		lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		mWindowManager.addView(icon, lp);
		// Assigned only after addView returns, so a throw from addView leaves floatIcon null and a
		// later call tries again.
		floatIcon = icon;
	}

	private static void removeIcon() {
		if (floatIcon != null) {
			// A failed removal, for example of a view already detached, is swallowed. floatIcon is
			// cleared either way so showIcon can add a new one.
			try {
				mWindowManager.removeView(floatIcon);
			} catch (Exception e) {
			}
			floatIcon = null;
		}
	}

	private static int overlayType() {
		// Android 8.0 (API 26) and later need TYPE_APPLICATION_OVERLAY for such windows; older
		// versions use TYPE_PHONE.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
	}

	/** True while a floating panel is attached, shown or hidden by gameBack. */
	private static boolean panelShown() {
		if (MainFloatView.allFloatView != null) {
			for (View v : MainFloatView.allFloatView) {
				// A view still in the list but already removed from the window does not count.
				if (v.isAttachedToWindow()) {
					return true;
				}
			}
		}
		return false;
	}

	private String topPackage() {
		try {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			// An empty task list makes get(0) throw, which ends in null like any other failure.
			return am.getRunningTasks(1).get(0).topActivity.getPackageName();
		} catch (Exception e) {
			return null;
		}
	}
}
