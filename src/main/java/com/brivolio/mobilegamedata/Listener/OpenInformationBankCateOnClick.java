/*
 * A click listener that opens InformationBankCateActivity, passing action, mgName, appName and
 * informationBankCateName as string extras. The constructor that takes an Activity finishes that
 * Activity before the launch, so the new screen replaces it; the other constructor leaves act
 * null, and the current screen stays. NEW_TASK lets the launch run from a non-Activity context.
 */
package com.brivolio.mobilegamedata.Listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.brivolio.mobilegamedata.InformationBankCateActivity;

public class OpenInformationBankCateOnClick implements OnClickListener {

	Context context;
	String mgName;
	String action;
	String informationBankCateName;
	String appName;
	Activity act = null;

	public OpenInformationBankCateOnClick(Context context, Activity act,
			String mgName, String action, String informationBankCateName,
			String appName) {
		this.context = context;
		this.mgName = mgName;
		this.action = action;
		this.appName = appName;
		this.informationBankCateName = informationBankCateName;
		this.act = act;
	}
	
	public OpenInformationBankCateOnClick(Context context, String mgName,
			String action, String informationBankCateName, String appName) {
		this.context = context;
		this.mgName = mgName;
		this.action = action;
		this.appName = appName;
		this.informationBankCateName = informationBankCateName;
	}
	

	@Override
	public void onClick(View v) {
		// Finishing before startActivity closes the calling screen; act is null when the shorter
		// constructor was used.
		if (act != null) {
			act.finish();
		}
		Intent i = new Intent(context, InformationBankCateActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle b = new Bundle();
		b.putString("action", action);
		b.putString("mgName", mgName);
		b.putString("appName", appName);
		b.putString("informationBankCateName", informationBankCateName);
		i.putExtras(b);
		context.startActivity(i);
	}
}
