package com.brivolio.mobilegamedata.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brivolio.mobilegamedata.service.MainService;

import org.json.JSONObject;

/** Refreshes the cached list JSON of mgName (prefs mgZone) with a good reply. */
public class MgListDataHandler extends Handler {
	String mgName;

	public MgListDataHandler(String mgName) {
		this.mgName = mgName;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 1) {
			String result = msg.getData().getString("result");
			try {
				if (new JSONObject(result).optString("error_code").equals("0")) {
					MainService.context.getSharedPreferences("mgZone", Context.MODE_PRIVATE).edit().putString(mgName, result).commit();
				}
			} catch (Exception e) {
			}
		}
	}
}
