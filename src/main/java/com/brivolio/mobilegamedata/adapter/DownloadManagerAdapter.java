/*
 * Drives a two-tab download list from a FileDownLoader: getData puts unfinished items at index 0
 * and finished ones at index 1 of packages, and the static cateType picks which tab getCount,
 * getView, selectAll, initCheckMap and submit work on. getView draws each OfflinePackage by its
 * state code, and outside edit mode a row click changes the downloader's state and then calls
 * refresh, which reloads both lists and redraws. In edit mode, clicks toggle entries in checkMap
 * keyed by mg_name, while selectAllState 1 or 2 overrides the map until a row is clicked, and
 * submit deletes the selected rows.
 */
package com.brivolio.mobilegamedata.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.DownloadManagerActivity;
import com.brivolio.mobilegamedata.download.FileDownLoader;
import com.brivolio.mobilegamedata.download.FileSizeUtil;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.pojo.OfflinePackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 下载管理页面列表适配器
public class DownloadManagerAdapter extends BaseAdapter {

	/**
	 * Static, so every instance shares it, and each constructor call overwrites it for all of
	 * them.
	 */
	public static int cateType = 0; // 0 uncompleted 1 completed
	/**
	 * Index 0 holds unfinished items and index 1 finished ones, matching the values of cateType.
	 */
	private List<List<OfflinePackage>> packages = new ArrayList<List<OfflinePackage>>();
	private boolean isEdit;
	
	/**
	 * Shown only on the row in state 4 whose mg_name matches the downloader's current mg_name;
	 * cleared when a download is paused.
	 */
	public String rate;
	private ViewHolder holder;
	private Context context;
	/**
	 * 0 means each row's check comes from checkMap, 1 means all selected and 2 means none
	 * selected.
	 */
	private int selectAllState;
	private FileDownLoader downloader;
	private DownloadManagerActivity activity;
	/**
	 * Keyed by mg_name and rebuilt for the current tab only, so keys from the other tab are
	 * dropped.
	 */
	private Map<String, Boolean> checkMap = new HashMap<String, Boolean>();

	public DownloadManagerAdapter(Context context, int cateType,
			FileDownLoader downloader, DownloadManagerActivity activity) {
		this.context = context;
		DownloadManagerAdapter.cateType = cateType;
		this.downloader = downloader;
		this.activity = activity;
		// getData needs downloader and activity, so it must run after they are assigned.
		getData();
	}

	/**
	 * Replaces the lists without rebuilding checkMap or notifying the list.
	 */
	public void setDatas(List<List<OfflinePackage>> datas) {
		packages = datas;
	}

	public void setIsEdit(boolean isEdit) {
		this.isEdit = isEdit;
		notifyDataSetChanged();
	}

	/**
	 * 1 fills checkMap with true and 2 with false. Any other value keeps the map but is still
	 * stored, so later rows draw from the map only when it is 0.
	 */
	public void selectAll(int select) {
		selectAllState = select;
		if (selectAllState == 1) {
			initCheckMap(true);
		} else if (selectAllState == 2) {
			initCheckMap(false);
		}
		notifyDataSetChanged();
	}

	public void setRate(String rate) {
		this.rate = rate;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are inflated once per recycled cell and cached in a ViewHolder stored as the
		// view's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.download_manager_list_cell, null);
			holder = new ViewHolder();
			holder.mChildCheck = (ImageView) convertView
					.findViewById(R.id.child_check);
			holder.mChildStatus = (ImageView) convertView
					.findViewById(R.id.child_status);
			holder.mChildTitle = (TextView) convertView
					.findViewById(R.id.child_item_title);
			holder.mChildPercent = (TextView) convertView
					.findViewById(R.id.child_percent);
			holder.mChildSize = (TextView) convertView
					.findViewById(R.id.child_size);
			holder.mChildRate = (TextView) convertView
					.findViewById(R.id.child_cate);
			holder.mChildProgressBar = (ProgressBar) convertView
					.findViewById(R.id.child_progressbar);
			holder.mChildIcon = (SmartImageView) convertView
					.findViewById(R.id.child_app_img);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final OfflinePackage op = packages.get(cateType).get(position);
		final String mg_name = op.getMgName();

		// A stored data version newer than the number in the item's URL makes newAddr differ from
		// addr, which marks a completed row as updatable.
		String dataVersion = UtilTools.getDataVersionByMgName(context, mg_name);
		final String addr = op.getUrl();
		final String newAddr = getNewAddr(addr, dataVersion);
		final int status = op.getState();

		holder.mChildTitle.setText(op.getAppName());

		holder.mChildSize.setText(op.getfSize() > 0 ? FileSizeUtil
						.FormatFileSize(op.getfSize()) : "");

		// A progress of 100 means the download is done but still unpacking, so that label replaces
		// the percentage.
		int tempPercent = downloader.getProgress(mg_name);
		if (status == -1) {
			holder.mChildPercent.setText("重下");
		} else {
			holder.mChildPercent
					.setText(tempPercent == 100 ? "解压中" : tempPercent + "%");
		}
		// A recycled row may come from a completed one, which hides the label.
		holder.mChildPercent.setVisibility(View.VISIBLE);
		holder.mChildProgressBar.setProgress(downloader
				.getProgress(mg_name));

		if (!TextUtils.isEmpty(op.getImageUrl())) {
			// An image URL starting with http is loaded remotely. Anything else is taken as an
			// installed package name, and a missing package only logs the exception.
			if (op.getImageUrl().startsWith("http")) {
				holder.mChildIcon.setImageUrl(op.getImageUrl());
			} else {
				try {
					holder.mChildIcon.setImageDrawable(context
							.getPackageManager().getApplicationIcon(
									op.getImageUrl()));
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}

		}

		// State codes are 1 completed, 4 downloading, 3 waiting, 2 paused, -1 unpacking error and
		// -2 network error; any other state leaves the status icon and rate text as the recycled
		// view had them.
		switch (status) {
		case 1: // completed
			if (newAddr.equals(addr))
				holder.mChildStatus.setImageDrawable(null);
			else
				holder.mChildStatus.setImageResource(R.drawable.dm_item_update);
			holder.mChildRate
					.setText(TextUtils.isEmpty(op.getCompleteDate()) ? "" : op
							.getCompleteDate() + "下载");
			holder.mChildPercent.setVisibility(View.GONE);
			holder.mChildProgressBar.setVisibility(View.GONE);
			break;
		case 4: // downloading
			holder.mChildStatus.setImageResource(R.drawable.dm_pause);
			if (mg_name.equals(downloader.getMg_name()))
				holder.mChildRate.setText(rate);
			holder.mChildProgressBar.setVisibility(View.VISIBLE);

			// A downloader with no address yet gets this row's address and is started, so merely
			// binding a downloading row can start the transfer.
			if (TextUtils.isEmpty(downloader.getAddr())) {
				downloader.setAddr(addr);
				downloader.setTitle(op.getAppName());
				downloader.setCsize(0);
				downloader.setPause(false);
				downloader.startNext();
			}
			break;
		case 3: // waiting
			holder.mChildStatus.setImageResource(R.drawable.dm_wait);
			holder.mChildRate.setText("等待中");
			holder.mChildProgressBar.setVisibility(View.VISIBLE);
			break;
		case 2: // paused
			holder.mChildStatus.setImageResource(R.drawable.dm_downloading);
			holder.mChildRate.setText("暂停中");
			holder.mChildProgressBar.setVisibility(View.VISIBLE);
			break;
		case -1: // unpacking error
			holder.mChildStatus.setImageResource(R.drawable.redownload);
			holder.mChildRate.setText("解压出错");
			holder.mChildProgressBar.setVisibility(View.VISIBLE);
			break;
		case -2: // network error
			holder.mChildStatus.setImageResource(R.drawable.redownload);
			holder.mChildRate.setText("网络出错");
			holder.mChildProgressBar.setVisibility(View.VISIBLE);
			break;
		}

		// A new listener is set on each bind so that it captures this row's name, addresses and
		// state.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles this row. A checked row becomes unchecked, and anything else becomes
				// checked. With select-all (1) the map is all true, so the click unchecks. With
				// none (2) it checks. Resetting selectAllState to 0 makes rows draw from checkMap
				// again.
				if (isEdit) {
					Boolean flag = checkMap.get(mg_name);
					if (selectAllState != 2 && flag != null && flag) {
						if (selectAllState == 1 || flag) {
							checkMap.put(mg_name, false);
						}
					} else {
						checkMap.put(mg_name, true);
					}
					selectAllState = 0;
					notifyDataSetChanged();
				} else {
					switch (status) {
					case 1: // completed.
						// Clicking a completed row acts only when a newer data file exists: the
						// item is pointed at newAddr and queued again.
						if (!addr.equals(newAddr)) {
							downloader.updateItem(mg_name,
									newAddr);
							downloader.startNext();
							refresh();
						}
						break;
					// Marks the item paused (2) and sets the pause flag before startNext, then
					// clears rate so the stale speed is not shown.
					case 4: // pause
						downloader.updateStatus(mg_name, 2);
						rate = "";
						downloader.setPause(true);
						downloader.startNext();
						refresh();
						break;
					case 3: // wait
						downloader.updateStatus(mg_name, 2);
						refresh();
						break;
					case -1: // unpacking error
						downloader.reloadItem(mg_name);
						downloader.startNext();
						refresh();
						break;
					case -2: // network error
						downloader.reloadItem(mg_name);
						downloader.startNext();
						refresh();
						break;
					case 2: // paused
						rate = "";
						// If another item is already downloading, this one is queued as waiting
						// (3). Otherwise it becomes downloading (4), and the downloader is loaded
						// with this row's address and started at once.
						if (downloader.hasDownloading(mg_name)) {
							downloader.updateStatus(mg_name, 3);
						} else {
							downloader.updateStatus(mg_name, 4);
							downloader.setAddr(addr);
							downloader.setTitle(op.getAppName());
							downloader.setCsize(0);
							downloader.setMg_name(mg_name);
							downloader.setPause(false);
							downloader.directDown();
						}
						refresh();
						break;
					}
				}
			}
		});

		// The check icon shows only in edit mode. A select-all state overrides checkMap, and a row
		// with no map entry draws as unchecked.
		if (!isEdit) {
			holder.mChildCheck.setVisibility(View.GONE);
		} else {
			holder.mChildCheck.setVisibility(View.VISIBLE);
			if (selectAllState == 1) {
				holder.mChildCheck.setImageResource(R.drawable.float_manager_2);
			} else if (selectAllState == 2) {
				holder.mChildCheck.setImageResource(R.drawable.float_manager_1);
			} else if (selectAllState == 0) {
				Boolean flag = checkMap.get(mg_name);
				if (flag == null) {
					holder.mChildCheck.setImageResource(R.drawable.float_manager_1);
				} else {
					if (flag) {
						holder.mChildCheck.setImageResource(R.drawable.float_manager_2);
					} else {
						holder.mChildCheck.setImageResource(R.drawable.float_manager_1);
					}
				}
			}

		}

		return convertView;
	}

	class ViewHolder {
		private ImageView mChildCheck;
		private ImageView mChildStatus;
		private TextView mChildTitle;
		private TextView mChildPercent;
		private TextView mChildSize;
		private TextView mChildRate;
		private ProgressBar mChildProgressBar;
		private SmartImageView mChildIcon;
	}

	/**
	 * Toggles a check image by its Integer tag, with null or 0 checking it, 1 unchecking it and
	 * other values changing nothing, and resets selectAllState so rows draw from checkMap.
	 */
	public class checkOnClick implements View.OnClickListener {
		String packageName;

		public checkOnClick(String name) {
			this.packageName = name;
		}

		@Override
		public void onClick(View v) {
			ImageView check = (ImageView) v;
			selectAllState = 0;
			if (check.getTag() == null || (Integer) check.getTag() == 0) {
				checkMap.put(packageName, true);
				check.setImageResource(R.drawable.float_manager_2);
			} else if ((Integer) check.getTag() == 1) {
				checkMap.put(packageName, false);
				check.setImageResource(R.drawable.float_manager_1);
			}
		}

	}

	@Override
	public int getCount() {
		// Counts only the tab chosen by cateType.
		return packages.get(cateType).size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Deletes the selected rows of the current tab and does nothing when selectAllState is 2. A row
	 * in state 4 pauses the downloader before it is deleted.
	 */
	public void submit() {
		if (selectAllState != 2) {
			for (int i = 0; i < packages.get(cateType).size(); i++) {
				OfflinePackage op = packages.get(cateType).get(i);

				// In the select-all state every row of the tab is deleted whatever checkMap holds.
				if (selectAllState == 1 || Boolean.TRUE.equals(checkMap.get(op.getMgName()))) {
					if (op.getState() == 4) {
						downloader.setPause(true);
						rate = "";
						downloader.startNext();
					}
					downloader.deleteItem(op.getMgName());
				}
			}
			// Reloads the lists, which also resets checkMap, so no selection outlives a delete.
			refresh();
		}

	}

	/**
	 * Example: oldAddr ".../a_3.zip" with dataVersion "a_5" gives addrNumber 3 (between the last
	 * "_" and the last ".") and versionNumber 5. Since 5 > 3, the name "a_3.zip" is replaced by
	 * "a_5.zip". An empty dataVersion returns oldAddr unchanged, and non-numeric parts throw
	 * NumberFormatException.
	 */
	public String getNewAddr(String oldAddr, String dataVersion) {
		String addr = oldAddr;
		if (!TextUtils.isEmpty(dataVersion)) {
			int addrNumber = Integer.parseInt(addr.substring(
					addr.lastIndexOf("_") + 1, addr.lastIndexOf(".")));
			int versionNumber = Integer.parseInt(dataVersion.substring(dataVersion
					.lastIndexOf("_") + 1));
			if (versionNumber > addrNumber) {
				String newname = dataVersion + ".zip";
				int nameStart = addr.lastIndexOf("/") + 1;
				String oldName = addr.substring(nameStart);
				// String.replace swaps every occurrence of the old file name, not just the one at
				// the end.
				addr = addr.replace(oldName, newname);
			}
		}
		return addr;
	}

	/**
	 * Reloads both tabs from the downloader, reports them to the activity for its counts and
	 * clears all selections.
	 */
	public void getData() {
		packages.clear();
		packages.add(downloader.getUnfinishedItems());
		packages.add(downloader.getFinishedItems());
		activity.setDownloadCount(packages);
		initCheckMap(false);
	}

	private void initCheckMap(boolean value) {
		checkMap.clear();
		for (int i = 0; i < packages.get(cateType).size(); i++) {
			checkMap.put(packages.get(cateType).get(i).getMgName(), value);
		}
	}

	/**
	 * The path every state-changing action takes to reload data and redraw the rows.
	 */
	public void refresh() {
		getData();
		notifyDataSetChanged();
	}
}
