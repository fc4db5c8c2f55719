// Stand-in for the Baidu Mobile Statistics SDK (com.baidu.mobstat), which no public registry serves.
// It only logs events locally and never contacts a server.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

	public static void onEvent(Context context, String eventId, String label, int acc) {
		Log.d("StatService", eventId + " " + label + " " + acc);
	}
}
