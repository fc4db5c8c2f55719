/*
 * Shows an about screen with a back button, the installed version name, an "InternalVersion" value
 * read from the manifest meta-data, and a tap target that opens a web page through an ACTION_VIEW
 * intent. Opening the screen also records a page view through StatisticsHelper.
 */
package com.brivolio.mobilegamedata;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageSwitcher;
import android.widget.TextView;

import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;

public class AboutActivity extends Activity {

	ImageSwitcher imgs;
	int num = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);

		findViewById(R.id.activity_about_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						AboutActivity.this.finish();
					}
				});

		String versionname = "";
		String internalVersion = "";
		// Both strings start empty, so if a package lookup throws NameNotFoundException the value
		// it would have read stays empty and its label shows only the prefix ("current version:" /
		// "internal version:").
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionname = info.versionName;
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			internalVersion = appInfo.metaData.get("InternalVersion").toString();
		} catch (NameNotFoundException ex) {
		}
		TextView tv1 = (TextView) findViewById(R.id.activity_about_ver1);
		tv1.setText("当前版本：" + versionname);
		TextView tv2 = (TextView) findViewById(R.id.activity_about_ver2);
		tv2.setText("内部版本：" + internalVersion);

		// 跳转到官网首页
		findViewById(R.id.activity_about_1006).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://www.gamesite.example/")));
					}
				});

		StatisticsHelper.page(this, "客户端/关于");
	}
}
