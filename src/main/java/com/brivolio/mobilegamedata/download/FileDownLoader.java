package com.brivolio.mobilegamedata.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.pojo.OfflinePackage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The offline package queue. Packages live in SQLite; one package downloads at a time on a worker
 * thread, the others wait. States: 1 finished, 2 paused, 3 waiting, 4 downloading, -1 unzip error,
 * -2 network error. Events go to the handler, or out as a broadcast while none is set, with the
 * same codes: 1 percent, 2 and 6 refresh, 3 rate, 4 task not added (no network), 5 network error.
 */
public class FileDownLoader {
	public static final String ACTION = "com.brivolio.android.mobilegamedata.DownloadService";
	private static FileDownLoader instance;

	private Context context;
	private DBHelper dbHelper;
	private volatile Handler handler;
	private volatile String addr = "";
	private volatile String mg_name = "";
	private volatile String title = "";
	private volatile long csize;
	private volatile boolean pause;
	// The task started last; guarded by this.
	private Task current;

	private FileDownLoader(Context context) {
		this.context = context;
		dbHelper = new DBHelper(context);
	}

	public static synchronized FileDownLoader getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new FileDownLoader(app);
		}
		return instance;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public String getMg_name() {
		return mg_name;
	}

	public void setMg_name(String mg_name) {
		this.mg_name = mg_name;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCsize(long csize) {
		this.csize = csize;
	}

	/**
	 * true stops the running download after its current buffer; its bytes are kept.
	 */
	public synchronized void setPause(boolean pause) {
		this.pause = pause;
		if (pause && current != null) {
			current.stopped = true;
		}
	}

	/**
	 * Records the package and starts it, or leaves it waiting while another one downloads. Only
	 * the database is touched on the calling thread.
	 */
	public synchronized void startDownload(String url, String appName, String iconUrl, String mgName) {
		if (UtilTools.checkNetworkInfo(context) == 0) {
			send(4, 0, null);
			return;
		}
		if (getItem(mgName) == null) {
			ContentValues cv = new ContentValues();
			cv.put("mg_name", mgName);
			cv.put("app_name", appName);
			cv.put("url", url);
			cv.put("icon", iconUrl);
			cv.put("state", hasDownloading(mgName) ? 3 : 4);
			cv.put("fsize", 0);
			cv.put("progress", 0);
			dbHelper.getWritableDatabase().insert(DBHelper.TABLE, null, cv);
			send(6, 0, null);
		}
		startNext();
	}

	/**
	 * Starts the next package when none is downloading: one left in state 4 (e.g. after a
	 * restart), else the first waiting one.
	 */
	public synchronized void startNext() {
		if (current != null && !current.stopped && !current.done) {
			return;
		}
		String skip = "";
		if (pause) {
			// The current one was paused (or is being deleted): it is not resumed here.
			skip = mg_name;
			addr = "";
			mg_name = "";
		}
		List<OfflinePackage> next = query("state=4 AND mg_name<>?", new String[] { skip });
		if (next.isEmpty()) {
			next = query("state=3", null);
		}
		if (next.isEmpty()) {
			addr = "";
			mg_name = "";
		} else {
			start(next.get(0));
		}
	}

	/**
	 * Starts the package named by setMg_name now.
	 */
	public synchronized void directDown() {
		OfflinePackage op = getItem(mg_name);
		if (op == null) {
			return;
		}
		if (current != null) {
			current.stopped = true;
		}
		start(op);
	}

	private void start(OfflinePackage op) {
		updateStatus(op.getMgName(), 4);
		addr = op.getUrl();
		mg_name = op.getMgName();
		title = op.getAppName();
		csize = 0;
		pause = false;
		current = new Task(op, current);
		current.start();
		send(2, 0, null);
	}

	/**
	 * Whether a package other than mgName is downloading.
	 */
	public boolean hasDownloading(String mgName) {
		return !query("state=4 AND mg_name<>?", new String[] { mgName }).isEmpty();
	}

	public void updateStatus(String mgName, int state) {
		ContentValues cv = new ContentValues();
		cv.put("state", state);
		update(mgName, cv);
	}

	/**
	 * Downloads the package again from newAddr (a newer data version).
	 */
	public void updateItem(String mgName, String newAddr) {
		ContentValues cv = new ContentValues();
		cv.put("url", newAddr);
		restart(mgName, cv);
	}

	/**
	 * Downloads the package again after an error.
	 */
	public void reloadItem(String mgName) {
		restart(mgName, new ContentValues());
	}

	private void restart(String mgName, ContentValues cv) {
		cv.put("state", hasDownloading(mgName) ? 3 : 4);
		cv.put("progress", 0);
		cv.put("fsize", 0);
		update(mgName, cv);
		zipFile(mgName).delete();
	}

	/**
	 * Removes the record, its zip and its unpacked folder; a running download of it stops and the
	 * next package starts.
	 */
	public void deleteItem(String mgName) {
		boolean wasCurrent = false;
		synchronized (this) {
			if (current != null && !current.done && current.op.getMgName().equals(mgName)) {
				current.stopped = true;
				wasCurrent = true;
			}
		}
		dbHelper.getWritableDatabase().delete(DBHelper.TABLE, "mg_name=?", new String[] { mgName });
		zipFile(mgName).delete();
		deleteFile(dataDir(mgName));
		if (wasCurrent) {
			startNext();
		}
	}

	public int getProgress(String mgName) {
		Cursor c = dbHelper.getReadableDatabase().query(DBHelper.TABLE, new String[] { "progress" },
				"mg_name=?", new String[] { mgName }, null, null, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public List<OfflinePackage> getUnfinishedItems() {
		return query("state<>1", null);
	}

	public List<OfflinePackage> getFinishedItems() {
		return query("state=1", null);
	}

	public boolean hasDownloaded(String mgName) {
		return getItem(mgName) != null;
	}

	public boolean isFinish(String mgName) {
		OfflinePackage op = getItem(mgName);
		return op != null && op.getState() == 1;
	}

	private OfflinePackage getItem(String mgName) {
		List<OfflinePackage> list = query("mg_name=?", new String[] { mgName });
		return list.isEmpty() ? null : list.get(0);
	}

	private List<OfflinePackage> query(String where, String[] args) {
		List<OfflinePackage> list = new ArrayList<OfflinePackage>();
		Cursor c = dbHelper.getReadableDatabase().query(DBHelper.TABLE, new String[] { "mg_name",
				"app_name", "url", "icon", "state", "fsize", "complete_date" }, where, args, null,
				null, "_id");
		try {
			while (c.moveToNext()) {
				OfflinePackage op = new OfflinePackage();
				op.setMgName(c.getString(0));
				op.setAppName(c.getString(1));
				op.setUrl(c.getString(2));
				op.setImageUrl(c.getString(3));
				op.setState(c.getInt(4));
				op.setfSize(c.getLong(5));
				op.setCompleteDate(c.getString(6));
				list.add(op);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private void update(String mgName, ContentValues cv) {
		dbHelper.getWritableDatabase().update(DBHelper.TABLE, cv, "mg_name=?", new String[] { mgName });
	}

	private File zipFile(String mgName) {
		return new File(UtilTools.getAppFilePath(context, "mgzip") + mgName + ".zip");
	}

	private File dataDir(String mgName) {
		return new File(UtilTools.getAppFilePath(context, "mgdata") + mgName + "/");
	}

	private void send(int what, int percent, String rate) {
		Handler h = handler;
		if (h != null) {
			h.obtainMessage(what, percent, 0, rate).sendToTarget();
			return;
		}
		Intent intent = new Intent(ACTION);
		intent.putExtra("what", what);
		intent.putExtra("percent", percent);
		intent.putExtra("rate", rate);
		context.sendBroadcast(intent);
	}

	private static void deleteFile(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		f.delete();
	}

	private static void unzip(File zip, File dir) throws IOException {
		ZipFile zf = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File f = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					f.mkdirs();
					continue;
				}
				f.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(entry);
				OutputStream out = new FileOutputStream(f);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
					in.close();
				}
			}
		} finally {
			zf.close();
		}
	}

	/**
	 * Downloads one package (resuming a partial zip), unpacks it and records the result.
	 */
	private class Task extends Thread {
		final OfflinePackage op;
		private Task prev;
		volatile boolean stopped;
		volatile boolean done;

		Task(OfflinePackage op, Task prev) {
			this.op = op;
			this.prev = prev;
		}

		@Override
		public void run() {
			// The previous task has been stopped; let it finish its last buffer first.
			if (prev != null) {
				try {
					prev.join();
				} catch (InterruptedException e) {
				}
				prev = null;
			}
			int result = stopped ? 0 : download();
			done = true;
			if (result == 1 || result == -1) {
				startNext();
			} else if (result == -2) {
				synchronized (FileDownLoader.this) {
					if (current == this) {
						addr = "";
						mg_name = "";
					}
				}
			}
		}

		/**
		 * Returns 1 finished, -1 bad zip, -2 network error, 0 stopped.
		 */
		private int download() {
			String mgName = op.getMgName();
			File zip = zipFile(mgName);
			HttpURLConnection conn = null;
			boolean whole = false;
			try {
				long bytes = zip.length();
				conn = (HttpURLConnection) new URL(op.getUrl()).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(20000);
				if (bytes > 0) {
					conn.setRequestProperty("Range", "bytes=" + bytes + "-");
				}
				int code = conn.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + code);
				}
				if (code == HttpURLConnection.HTTP_OK) {
					// The server ignored the range: start over.
					bytes = 0;
				}
				long total = conn.getContentLengthLong();
				if (total > 0) {
					total += bytes;
					ContentValues cv = new ContentValues();
					cv.put("fsize", total);
					update(mgName, cv);
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(zip, bytes > 0);
				try {
					byte[] buf = new byte[8192];
					int n;
					int percent = -1;
					long tick = System.currentTimeMillis();
					long tickBytes = bytes;
					while (!stopped && (n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						bytes += n;
						csize = bytes;
						if (total > 0 && bytes * 100 / total != percent) {
							percent = (int) (bytes * 100 / total);
							setProgress(mgName, percent);
						}
						long now = System.currentTimeMillis();
						if (now - tick >= 1000) {
							send(3, 0, FileSizeUtil.FormatFileSize((bytes - tickBytes) * 1000 / (now - tick)) + "/s");
							tick = now;
							tickBytes = bytes;
						}
					}
					if (!stopped && bytes < total) {
						// the connection ended before the announced length
						throw new IOException("ended at " + bytes + " of " + total);
					}
					// a pause that came with the last bytes does not keep a whole package back
					whole = bytes == total;
					if (!stopped && percent != 100) {
						setProgress(mgName, 100);
					}
				} finally {
					out.close();
					in.close();
				}
			} catch (IOException e) {
				if (stopped) {
					return 0;
				}
				updateStatus(mgName, -2);
				send(2, 0, null);
				send(5, 0, null);
				return -2;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			if (stopped && !whole) {
				return 0;
			}
			File dir = dataDir(mgName);
			try {
				deleteFile(dir);
				unzip(zip, dir);
			} catch (IOException e) {
				updateStatus(mgName, -1);
				send(2, 0, null);
				return -1;
			}
			ContentValues cv = new ContentValues();
			cv.put("state", 1);
			cv.put("fsize", zip.length());
			cv.put("progress", 100);
			cv.put("complete_date", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
			update(mgName, cv);
			zip.delete();
			send(2, 0, null);
			return 1;
		}

		private void setProgress(String mgName, int percent) {
			ContentValues cv = new ContentValues();
			cv.put("progress", percent);
			update(mgName, cv);
			send(1, percent, null);
		}
	}

	private static class DBHelper extends SQLiteOpenHelper {
		static final String TABLE = "offline_package";

		DBHelper(Context context) {
			super(context, "offline_package.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "mg_name TEXT UNIQUE, app_name TEXT, url TEXT, icon TEXT, state INTEGER, "
					+ "fsize INTEGER, complete_date TEXT, progress INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
