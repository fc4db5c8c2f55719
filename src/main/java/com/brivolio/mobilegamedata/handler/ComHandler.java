package com.brivolio.mobilegamedata.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.brivolio.mobilegamedata.floatview.MainFloatView;


/**
 * Receives the list JSON for the main floating panel: caches a good reply in prefs mgZone under
 * mgName and draws it; a failed request shows the panel's error image.
 */
public class ComHandler extends Handler {
	Context context;
	View view;
	String appName;
	String mgName;
	MainFloatView mainFloatView;

	public ComHandler(Context context, View view, String appName, String mgName, MainFloatView mainFloatView) {
		this.context = context;
		this.view = view;
		this.appName = appName;
		this.mgName = mgName;
		this.mainFloatView = mainFloatView;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		String result = null;
		if (msg.what == 1 && MgListDataHandler.store(context, mgName, msg.getData().getString("result"))) {
			result = msg.getData().getString("result");
		}
		mainFloatView.CreateFloatWindowAdapter(result, view, appName);
	}
}
