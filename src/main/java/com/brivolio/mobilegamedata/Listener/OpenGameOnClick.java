package com.brivolio.mobilegamedata.Listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

public class OpenGameOnClick implements View.OnClickListener {
	private Context context;
	private String packageName;

	public OpenGameOnClick(Context context, String packageName) {
		this.context = context;
		this.packageName = packageName;
	}

	@Override
	public void onClick(View v) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			Toast.makeText(context, "无法启动游戏", Toast.LENGTH_SHORT).show();
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
