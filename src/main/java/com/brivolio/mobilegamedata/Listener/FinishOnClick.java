package com.brivolio.mobilegamedata.Listener;

import android.app.Activity;
import android.view.View;

public class FinishOnClick implements View.OnClickListener {
	private Activity activity;

	public FinishOnClick(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
