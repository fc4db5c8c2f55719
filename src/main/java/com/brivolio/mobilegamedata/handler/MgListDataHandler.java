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
			store(MainService.context, mgName, msg.getData().getString("result"));
		}
	}

	/** Caches a good list reply (error_code "0") in prefs mgZone; false for any other reply. */
	static boolean store(Context context, String mgName, String reply) {
		try {
			if (new JSONObject(reply).optString("error_code").equals("0")) {
				context.getSharedPreferences("mgZone", Context.MODE_PRIVATE).edit().putString(mgName, reply).commit();
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
}
