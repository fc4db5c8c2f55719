/*
 * Opens a floating detail panel for one article when clicked. It inflates the panel and loads the
 * article into a WebView from a downloaded offline HTML file when one is available, or from a
 * remote URL otherwise. It then wires the panel's back, close and comment controls, records the
 * article in history and adds the panel through MainService.addView. The fields wv, view and et
 * are set only inside onClick, so the nested listeners, CommentSubmitHandler and
 * DetailCloseOnClick can only work after onClick has run. Page scripts reach openVideo through
 * jsObject, and the call is posted to mHandler.
 */
package com.brivolio.mobilegamedata.Listener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.VideoViewPlayingActivity;
import com.brivolio.mobilegamedata.download.FileDownLoader;
import com.brivolio.mobilegamedata.floatview.FloatCommentView;
import com.brivolio.mobilegamedata.floatview.MainFloatView;
import com.brivolio.mobilegamedata.helper.CommuHandlerThread;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.service.MainService;

import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("SetJavaScriptEnabled")
public class NeiRongOnClick implements OnClickListener {
	String id;
	String cateName;
	String title;
	String subTitle;
	WebView wv;
	View view;
	int commentCount;

	/**
	 * Bound to the looper of the thread that builds this listener; jsObject posts here so that
	 * openVideo runs off the WebView's JavaScript bridge thread.
	 */
	private Handler mHandler = new Handler();

	EditText et;

	public NeiRongOnClick(String id, String cateName, String title,
			String subTitle, int commentCount) {
		this.id = id;
		this.cateName = cateName;
		this.title = title;
		this.subTitle = subTitle;
		this.commentCount = commentCount;
	}

	@SuppressLint("JavascriptInterface")
	@Override
	public void onClick(final View v) {
		UtilTools.viewCannotQuicklyClick(v);
		// Removes the clicked view v from the window 300 ms later, on the timer's thread. The
		// exception is swallowed in case v is already detached, and cancel() stops the timer
		// thread after its single run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				try {
					MainService.mWindowManager.removeView(v);
				} catch (Exception e) {

				}
				timer.cancel();
			}
		}, 300);
		StatisticsHelper.floatView(MainService.context, MainService.mgName,
				"showStrategyInfo");
		// The event label combines the app name and category, for example "MyGame/Guides".
		StatService.onEvent(MainService.context, "showStrategyInfo",
				MainService.curr_AppName + "/" + cateName, 1);
		// Stored in MainFloatView.floatDetailView so other floating views can reach the open
		// panel.
		view = LayoutInflater.from(MainService.context).inflate(R.layout.three,
				null);
		MainFloatView.floatDetailView = view;
		// One 500 ms fade-in object drives both the web area and the title.
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(500);
		view.findViewById(R.id.detail_web).startAnimation(animation);
		view.findViewById(R.id.float_detail_title).startAnimation(animation);
		wv = (WebView) view.findViewById(R.id.detail_web);

		wv.getSettings().setRenderPriority(RenderPriority.HIGH);

		wv.getSettings().setJavaScriptEnabled(true);

		// Cached resources are used even when they are stale; the network is used only when
		// nothing is cached.
		wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		wv.setWebChromeClient(new WebChromeClient());

		// 页面内的链接交给外部打开；加载失败时显示重试
		WebViewClient wvc = new WebViewClient() {
			// Returning true stops the WebView from navigating, so every link inside the page
			// opens in an external app instead. The NEW_TASK flag lets the launch run outside an
			// Activity task.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MainService.context.startActivity(mIntent);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			// Shows the detail_err overlay on the outer panel, not on wview. Tapping the overlay
			// hides it and reloads wv. Each error sets a new click listener, which replaces the
			// earlier one.
			@Override
			public void onReceivedError(WebView wview, int errorCode,
					String description, String failingUrl) {
				view.findViewById(R.id.detail_err).setVisibility(View.VISIBLE);
				view.findViewById(R.id.detail_err).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								v.setVisibility(View.GONE);
								wv.reload();
							}
						});
				super.onReceivedError(wview, errorCode, description, failingUrl);
			}

		};
		// Page scripts can call mgd.playVideo(url).
		wv.addJavascriptInterface(new jsObject(), "mgd");
		wv.setWebViewClient(wvc);

		// Offline HTML is used only when the download for mgName has finished; otherwise the
		// article comes from the network.
		boolean hasDown = FileDownLoader.getInstance(MainService.context)
				.isFinish(MainService.mgName);
		if (hasDown) {
			// The file is located by hashing the id. If the hash begins "a3", the path is
			// <mgName>/html/a/3/<hash>.html under the "mgdata" app directory.
			String newId = UtilTools.md5(id);
			String file_name = MainService.mgName + "/html/"
					+ newId.substring(0, 1) + '/' + newId.substring(1, 2) + '/'
					+ newId + ".html";
			try (FileInputStream inputStream = new FileInputStream(
						UtilTools.getAppFilePath(MainService.context, "mgdata")
								+ file_name)) {
				// The whole file is read into one buffer sized by available(), then decoded with
				// the platform default charset.
				byte[] b = new byte[inputStream.available()];
				inputStream.read(b);
				String data = new String(b);
				// The base URL points at the game's data folder, so relative links inside the
				// offline page resolve against local files.
				wv.loadDataWithBaseURL("file://"
						+ UtilTools.getAppFilePath(MainService.context,
								"mgdata") + MainService.mgName + "/", data,
						"text/html", "utf-8", null);
			} catch (Exception e) {
				// Any failure, such as a missing file, falls back to detail_url + id.
				e.printStackTrace();
				// 离线文件读取失败时从网络加载
				wv.loadUrl(MainService.context.getResources().getText(
						R.string.detail_url)
						+ id);
			}
		} else {
			// The "saveTraffic" setting defaults to false, which selects detail_url; when true,
			// detail_url_new is used instead.
			boolean saveTraffic = MainService.context.getSharedPreferences(
					"setting", Context.MODE_PRIVATE).getBoolean("saveTraffic", false);
			if (saveTraffic) {
				wv.loadUrl(MainService.context.getResources().getText(
						R.string.detail_url_new)
						+ id);
			} else {
				wv.loadUrl(MainService.context.getResources().getText(
						R.string.detail_url)
						+ id);
			}
		}

		view.findViewById(R.id.game_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// onPause is looked up and invoked reflectively, and any failure is
						// ignored so that going back still happens.
						try { //通过反射暂停WebView
							java.lang.reflect.Method m = wv.getClass()
									.getMethod("onPause");
							m.invoke(wv);
						} catch (Exception e) {
						}
						UtilTools.viewCannotQuicklyClick(v);
						MainFloatView.gameBack();
					}
				});
		// Closing is handled by DetailCloseOnClick, which fades the panel out and removes it.
		ImageView back = (ImageView) view.findViewById(R.id.detail_web_back);
		back.setOnClickListener(new DetailCloseOnClick(view));

		view.findViewById(R.id.show_comment_fl).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						new FloatCommentView(view, id);
					}
				});

		et = (EditText) view.findViewById(R.id.comment_input);

		// Shows the comment input row pinned to the top of its parent, focuses et and forces the
		// soft keyboard open.
		view.findViewById(R.id.comment).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						view.findViewById(R.id.comment_input_rl).setVisibility(
								View.VISIBLE);
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view
								.findViewById(R.id.comment_input_rl)
								.getLayoutParams();
						lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						view.findViewById(R.id.comment_input_rl)
								.setLayoutParams(lp);

						et.requestFocus();
						InputMethodManager imm = (InputMethodManager) MainService.context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0,
								InputMethodManager.SHOW_FORCED);
					}
				});

		view.findViewById(R.id.comment_submit).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checks run on the trimmed text. "  hi  " becomes "hi" (2 chars) and is
						// accepted; empty text or more than 400 UTF-16 chars only shows a toast.
						if (et.getText().toString().trim().equals("")) {
							Toast.makeText(MainService.context, "评论不能为空", Toast.LENGTH_SHORT)
									.show();
						} else if (et.getText().toString().trim().length() > 400) {
							Toast.makeText(MainService.context, "评论不能超过400字", Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(MainService.context, "评论正在发送...", Toast.LENGTH_SHORT)
									.show();
							String content = et.getText().toString().trim();
							// If UTF-8 encoding throws, the unencoded trimmed text is sent.
							try {
								content = URLEncoder.encode(content, "UTF-8");
							} catch (UnsupportedEncodingException e) {
							}
							// The request runs on a new thread, with the result delivered to
							// CommentSubmitHandler. xcode is the md5 of the id joined with a fixed
							// suffix.
							CommuHandlerThread comht = new CommuHandlerThread(
									"http://comments.example/setComment/?id="
											+ id
											+ "&con="
											+ content
											+ "&xcode="
											+ UtilTools.md5(id + "XCODE_SALT"),
									new CommentSubmitHandler());
							new Thread(comht).start();
						}
					}
				});

		// Hides the input row and the keyboard but keeps the typed text.
		view.findViewById(R.id.comment_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						view.findViewById(R.id.comment_input_rl)
								.setVisibility(View.GONE);
						InputMethodManager imm = (InputMethodManager) MainService.context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
					}
				});

		// A positive count swaps the plain comment label for one that shows the number; zero or
		// negative keeps the plain label.
		if (commentCount > 0) {
			view.findViewById(R.id.show_comment1).setVisibility(View.GONE);
			view.findViewById(R.id.show_comment2).setVisibility(View.VISIBLE);
			TextView num = (TextView) view.findViewById(R.id.show_comment_num);
			num.setText("" + commentCount);
		} else {
			view.findViewById(R.id.show_comment2).setVisibility(View.GONE);
			view.findViewById(R.id.show_comment1).setVisibility(View.VISIBLE);
		}

		UtilTools.addHistory(MainService.context, MainService.mgName, id, title,
				subTitle);
		MainService.addView(view, true);
	}

	/**
	 * Created inside a click handler, so its messages are handled on the UI thread. A what value
	 * of 0 or less is treated as failure. On success, the input is cleared and the input row and
	 * keyboard are hidden.
	 */
	public class CommentSubmitHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what <= 0) {
				Toast.makeText(MainService.context, "评论发表失败，请重试", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MainService.context, "评论发表成功", Toast.LENGTH_SHORT).show();
				et.setText("");
				view.findViewById(R.id.comment_input_rl).setVisibility(
						View.GONE);
				InputMethodManager imm = (InputMethodManager) MainService.context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
			}
		}
	}

	/**
	 * The url is stored in a field and then read back inside the posted Runnable.
	 */
	final class jsObject {
		String url;

		/**
		 * The annotation makes the method callable from page JavaScript.
		 */
		@JavascriptInterface
		public void playVideo(String _url) {
			url = _url;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					openVideo(url);
				}
			});
		}
	}

	/**
	 * Starts VideoViewPlayingActivity with the video URL as its data URI, in a new task.
	 */
	private void openVideo(String url) {
		Intent intent = new Intent(MainService.context,
				VideoViewPlayingActivity.class);
		intent.setData(Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MainService.context.startActivity(intent);
	}

	/**
	 * Pauses wv, then fades the title and web area out over 500 ms. fillAfter keeps them
	 * transparent until onAnimationEnd removes the panel from the window manager. If the window
	 * manager or the panel is null, nothing is removed.
	 */
	class DetailCloseOnClick implements OnClickListener {
		View view;

		public DetailCloseOnClick(View view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			try { //通过反射暂停WebView
				java.lang.reflect.Method m = wv.getClass().getMethod("onPause");
				m.invoke(wv);
			} catch (Exception e) {
			}
			UtilTools.viewCannotQuicklyClick(v);
			if (MainService.mWindowManager != null && view != null) {
				Animation animation = new AlphaAnimation(1.0f, 0.0f);
				animation.setFillAfter(true);
				animation.setDuration(500);
				view.findViewById(R.id.float_detail_title).startAnimation(
						animation);
				view.findViewById(R.id.detail_web).startAnimation(animation);
				animation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						MainService.mWindowManager.removeView(view);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}

				});
			}
		}
	}
}
