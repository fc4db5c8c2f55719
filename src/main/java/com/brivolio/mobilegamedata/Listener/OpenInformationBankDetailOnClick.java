/*
 * A click listener that opens InformationBankDetailActivity, passing the detail ID, suit detail
 * ID, category name, mgName and appName as string extras. The keys keep the "Detaile" spelling,
 * and any reader must use the same keys. With the Activity constructor, that Activity is finished
 * first, so the detail screen replaces it; otherwise act is null and nothing is finished. NEW_TASK
 * lets the launch run from a non-Activity context.
 */
package com.brivolio.mobilegamedata.Listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.brivolio.mobilegamedata.InformationBankDetailActivity;

public class OpenInformationBankDetailOnClick implements OnClickListener {

	Context context;
	String mgName;
	String informationBankDetaileID;
	String informationBankSuitDetaileID;
	String informationBankCateName;
	String appName;
	Activity act = null;

	public OpenInformationBankDetailOnClick(Context context, Activity act,
			String mgName, String informationBankDetaileID,
			String informationBankCateName,
			String informationBankSuitDetaileID, String appName) {
		this.context = context;
		this.mgName = mgName;
		this.appName = appName;
		this.informationBankDetaileID = informationBankDetaileID;
		this.informationBankCateName = informationBankCateName;
		this.informationBankSuitDetaileID = informationBankSuitDetaileID;
		this.act = act;
	}
	
	public OpenInformationBankDetailOnClick(Context context, String mgName,
			String informationBankDetaileID,
			String informationBankCateName,
			String informationBankSuitDetaileID, String appName) {
		this.context = context;
		this.mgName = mgName;
		this.appName = appName;
		this.informationBankDetaileID = informationBankDetaileID;
		this.informationBankCateName = informationBankCateName;
		this.informationBankSuitDetaileID = informationBankSuitDetaileID;
	}

	@Override
	public void onClick(View v) {
		// Runs only when the constructor that takes an Activity was used.
		if (act != null) {
			act.finish();
		}
		Intent i = new Intent(context, InformationBankDetailActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle b = new Bundle();
		b.putString("informationBankDetaileID", informationBankDetaileID);
		b.putString("mgName", mgName);
		b.putString("appName", appName);
		b.putString("informationBankCateName", informationBankCateName);
		b.putString("informationBankSuitDetaileID", informationBankSuitDetaileID);
		i.putExtras(b);
		context.startActivity(i);
	}
}
