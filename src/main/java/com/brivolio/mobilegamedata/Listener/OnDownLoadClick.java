package com.brivolio.mobilegamedata.Listener;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.download.FileDownLoader;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.service.MainService;

/**
 * Queues the offline package of the game in the floating settings; its icon is the game's
 * package name, so the download manager shows the app icon.
 */
public class OnDownLoadClick implements View.OnClickListener {
	String dataVersion;
	String mgName;

	public OnDownLoadClick(String dataVersion, String mgName) {
		this.dataVersion = dataVersion;
		this.mgName = mgName;
	}

	@Override
	public void onClick(View v) {
		Context context = MainService.context;
		FileDownLoader downloader = FileDownLoader.getInstance(context);
		if (downloader.hasDownloaded(mgName)) {
			Toast.makeText(context, "已在下载队列中", Toast.LENGTH_SHORT).show();
		} else if (UtilTools.checkNetworkInfo(context) == 0) {
			Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		} else {
			// startDownload only touches the database on this thread.
			downloader.startDownload("http://downloads.example/data/" + mgName + "/" + dataVersion + ".zip",
					MainService.curr_AppName, MainService.curr_task, mgName);
			Toast.makeText(context, "已加入下载队列", Toast.LENGTH_SHORT).show();
		}
	}
}
