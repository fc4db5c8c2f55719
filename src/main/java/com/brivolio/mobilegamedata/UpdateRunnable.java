package com.brivolio.mobilegamedata;

import android.content.Context;
import android.os.Handler;

import com.brivolio.mobilegamedata.helper.CommuHandlerThread;

import org.json.JSONObject;

/**
 * Sends 1 to handler when result.version_code at url is above versionCode, else 0 (also on failure).
 */
public class UpdateRunnable implements Runnable {
	private String url;
	private Handler handler;
	private int versionCode;

	public UpdateRunnable(String url, Handler handler, Context context, int versionCode) {
		this.url = url;
		this.handler = handler;
		this.versionCode = versionCode;
	}

	@Override
	public void run() {
		int what = 0;
		try {
			JSONObject json = new JSONObject(new String(CommuHandlerThread.fetch(url), "UTF-8"));
			if (json.getJSONObject("result").getInt("version_code") > versionCode) {
				what = 1;
			}
		} catch (Exception e) {
		}
		handler.sendEmptyMessage(what);
	}
}
