package com.brivolio.mobilegamedata.helper;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobstat.StatService;

public class StatisticsHelper {

	public static void page(Activity activity, String page) {
		StatService.onEvent(activity, "page", page, 1);
	}

	public static void floatView(Context context, String mgName, String event) {
		StatService.onEvent(context, "float_" + event, mgName, 1);
	}
}
