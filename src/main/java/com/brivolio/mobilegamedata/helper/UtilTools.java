package com.brivolio.mobilegamedata.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.Toast;

import com.brivolio.mobilegamedata.download.FileDownLoader;
import com.brivolio.mobilegamedata.floatview.MainFloatView;
import com.brivolio.mobilegamedata.reciever.MainServiceReciever;
import com.brivolio.mobilegamedata.service.MainService;
import com.loopj.android.image.SmartImageView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class UtilTools {
	public static final int animTypeShow = 0;
	public static final int animTypeHide = 1;
	public static final int animCallbackTypeNone = 0;
	public static final int animCallbackTypeClose = 1;
	public static final int animCallbackTypeGameBack = 2;

	// Prefixes of the strings in a history/favourite entry; none is a prefix of another.
	public static final String FLAG_TITLE = "title:";
	public static final String FLAG_SUBTITLE = "subtitle:";
	public static final String FLAG_TIME = "time:";

	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static int dipTopx(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getDefaultDisplayWidth(WindowManager wm) {
		return getDefaultDisplayMetrics(wm).widthPixels;
	}

	public static int getDefaultDisplayHeight(WindowManager wm) {
		return getDefaultDisplayMetrics(wm).heightPixels;
	}

	private static DisplayMetrics getDefaultDisplayMetrics(WindowManager wm) {
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/** 0 when there is no connected network, 1 for wifi, 2 for any other network. */
	public static int checkNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	public static String getAppFilePath(Context context, String name) {
		File dir = new File(context.getFilesDir(), name);
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	/** Fetches url on a new thread and writes the body to file through a temp file, so a half file is never read. */
	public static void getHtmlCopyToSDCard(final String url, final String dir, final File file) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File tmp = null;
				try {
					byte[] body = CommuHandlerThread.fetch(url);
					new File(dir).mkdirs();
					tmp = File.createTempFile(file.getName(), ".tmp", file.getAbsoluteFile().getParentFile());
					FileOutputStream out = new FileOutputStream(tmp);
					try {
						out.write(body);
					} finally {
						out.close();
					}
					if (!tmp.renameTo(file)) {
						tmp.delete();
					}
				} catch (Exception e) {
					if (tmp != null) {
						tmp.delete();
					}
				}
			}
		}).start();
	}

	/** Shows the image from the game's downloaded package when there, else loads url. */
	public static void setImageFileAddr(Context context, SmartImageView view, String mgName, String url) {
		File f = new File(getAppFilePath(context, "mgdata") + mgName + "/images/" + md5(url));
		if (f.exists() && FileDownLoader.getInstance(context).isFinish(mgName)) {
			view.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
			return;
		}
		view.setImageUrl(url);
	}

	public static JSONArray joinJSONArray(JSONArray a, JSONArray b) {
		if (b != null) {
			for (int i = 0; i < b.length(); i++) {
				a.put(b.opt(i));
			}
		}
		return a;
	}

	/** seconds is a unix time in seconds; 0 gives fallback. */
	public static String timeToStringWithDiffer(String fallback, long seconds) {
		if (seconds == 0) {
			return fallback;
		}
		long diff = System.currentTimeMillis() / 1000 - seconds;
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 3600) {
			return diff / 60 + "分钟前";
		} else if (diff < 86400) {
			return diff / 3600 + "小时前";
		} else if (diff < 30 * 86400) {
			return diff / 86400 + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(seconds * 1000));
	}

	public static void viewCannotQuicklyClick(final View v) {
		v.setEnabled(false);
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				v.setEnabled(true);
			}
		}, 500);
	}

	public static void floatAnimation(View view, final int animType, final int callbackType) {
		AlphaAnimation anim = animType == animTypeShow ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
		anim.setDuration(250);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (animType != animTypeHide) {
					return;
				}
				if (callbackType == animCallbackTypeClose) {
					MainFloatView.closeAllView();
					MainService.context.sendBroadcast(new Intent(MainServiceReciever.CREATVIEW_ACTION));
				} else if (callbackType == animCallbackTypeGameBack) {
					MainFloatView.gameBack();
				}
			}
		});
		// a window's root view is not animated by its window (only a parent view runs a child's
		// animation), so a panel's content is animated instead
		if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				((ViewGroup) view).getChildAt(i).startAnimation(anim);
			}
		} else {
			view.startAnimation(anim);
		}
	}

	/** Listens once and puts the first recognised phrase into edit. */
	public static void createSpeechView(Context context, final EditText edit) {
		if (!SpeechRecognizer.isRecognitionAvailable(context)) {
			Toast.makeText(context, "语音识别不可用", Toast.LENGTH_SHORT).show();
			return;
		}
		final SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(context);
		recognizer.setRecognitionListener(new RecognitionListener() {
			@Override
			public void onResults(Bundle results) {
				ArrayList<String> list = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
				if (list != null && list.size() > 0) {
					edit.append(list.get(0));
				}
				recognizer.destroy();
			}

			@Override
			public void onError(int error) {
				recognizer.destroy();
			}

			@Override
			public void onReadyForSpeech(Bundle params) {
			}

			@Override
			public void onBeginningOfSpeech() {
			}

			@Override
			public void onRmsChanged(float rmsdB) {
			}

			@Override
			public void onBufferReceived(byte[] buffer) {
			}

			@Override
			public void onEndOfSpeech() {
			}

			@Override
			public void onPartialResults(Bundle partialResults) {
			}

			@Override
			public void onEvent(int eventType, Bundle params) {
			}
		});
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		recognizer.startListening(intent);
	}

	public static void addHistory(Context context, String mgName, String id, String title, String subTitle) {
		Set<String> entry = entry(title, subTitle);
		entry.add(FLAG_TIME + System.currentTimeMillis());
		putEntry(context, "history_" + mgName, id, entry);
	}

	public static Map<String, Set<String>> getHistory(Context context, String mgName) {
		return readEntries(context, "history_" + mgName);
	}

	public static Map<String, Set<String>> getCollections(Context context, String mgName) {
		return readEntries(context, "collection_" + mgName);
	}

	public static void addCollection(Context context, String mgName, String id, String title, String subTitle) {
		putEntry(context, "collection_" + mgName, id, entry(title, subTitle));
	}

	public static void removeCollection(Context context, String mgName, String id) {
		context.getSharedPreferences("collection_" + mgName, Context.MODE_PRIVATE).edit().remove(id).commit();
	}

	public static boolean isCollected(Context context, String mgName, String id) {
		return context.getSharedPreferences("collection_" + mgName, Context.MODE_PRIVATE).contains(id);
	}

	private static Set<String> entry(String title, String subTitle) {
		Set<String> set = new HashSet<String>();
		set.add(FLAG_TITLE + title);
		set.add(FLAG_SUBTITLE + subTitle);
		return set;
	}

	private static void putEntry(Context context, String prefsName, String id, Set<String> entry) {
		context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putStringSet(id, entry).commit();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Set<String>> readEntries(Context context, String prefsName) {
		Map<String, Set<String>> map = new HashMap<String, Set<String>>();
		for (Map.Entry<String, ?> e : context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getAll().entrySet()) {
			if (e.getValue() instanceof Set) {
				map.put(e.getKey(), new HashSet<String>((Set<String>) e.getValue()));
			}
		}
		return map;
	}

	/** Package of mgName from the stored local games list when it is installed, else "". */
	public static String getPackageNameWithMgName(Context context, String mgName) {
		JSONObject game = findLocalGame(context, "mg_name", mgName);
		if (game == null) {
			return "";
		}
		String packageName = game.optString("package_name", "");
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return packageName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getDataVersionByMgName(Context context, String mgName) {
		JSONObject game = findLocalGame(context, "mg_name", mgName);
		return game == null ? "" : game.optString("data_version", "");
	}

	/** The entry of prefs mgMainpage/local whose key holds value, or null. */
	public static JSONObject findLocalGame(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences("mgMainpage", Context.MODE_PRIVATE);
		try {
			JSONArray local = new JSONArray(sp.getString("local", "[]"));
			for (int i = 0; i < local.length(); i++) {
				JSONObject obj = local.optJSONObject(i);
				if (obj != null && obj.optString(key).equals(value)) {
					return obj;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
}
