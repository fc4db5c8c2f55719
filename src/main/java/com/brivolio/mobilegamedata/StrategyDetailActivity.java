/*
 * Shows one strategy article in a WebView and lets the user read and post comments on it. onCreate
 * reads id, mgName and commentCount from the launching intent's extras. If FileDownLoader reports
 * mgName's package as finished, it loads a local HTML file whose path comes from the md5 of id;
 * otherwise it loads a remote page chosen by the saveTraffic preference. Page script can call
 * playVideo through the "mgd" bridge, which hops to the main thread via mHandler to open the video
 * player. A comment is sent by a CommuHandlerThread on a new thread, and the reply comes back
 * through CommentSubmitHandler.
 */
package com.brivolio.mobilegamedata;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.download.FileDownLoader;
import com.brivolio.mobilegamedata.helper.CommuHandlerThread;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;
import com.brivolio.mobilegamedata.helper.UtilTools;

import java.io.FileInputStream;

public class StrategyDetailActivity extends Activity {
	WebView wv;
	String id;
	String mgName;

	/**
	 * Created while the activity is being built, so it is bound to the main thread; runnables
	 * posted from the JavaScript bridge run there.
	 */
	private Handler mHandler = new Handler();
	EditText et;
	/**
	 * Taken from the extras with a default of 0; it decides which of the two comment-count views
	 * is shown.
	 */
	int commentCount=0;
	@Override
	protected void onPause() {
		super.onPause();
		try {
			// The WebView's own onPause is looked up and invoked at runtime; any exception is
			// swallowed, so pausing the activity never fails because of this call.
			wv.getClass().getMethod("onPause").invoke(wv, (Object[]) null);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			wv.getClass().getMethod("onResume").invoke(wv, (Object[]) null);
		} catch (Exception e) {
		}
	}

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_strategy_detail);
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// The intent must carry extras; id and mgName are used below to build file paths, the md5
		// digest and the request URLs.
		id = bundle.getString("id");
		mgName = bundle.getString("mgName");
		commentCount = bundle.getInt("commentCount", 0);

		findViewById(R.id.activity_strategy_detail_back)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}

				});

		wv = (WebView) this.findViewById(R.id.activity_strategy_detail_web);
		wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		wv.getSettings().setJavaScriptEnabled(true);
		// Cached copies are served whenever they exist, even if stale, and the network is used
		// only on a cache miss.
		wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 设置 缓存模式

		wv.setWebChromeClient(new WebChromeClient());
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Shows the error overlay; tapping it hides the overlay again and reloads the
				// current page.
				findViewById(R.id.activity_strategy_detail_err).setVisibility(
						View.VISIBLE);
				findViewById(R.id.activity_strategy_detail_err)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								v.setVisibility(View.GONE);
								wv.reload();
							}

						});
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});


		// Script in the page reaches jsObject.playVideo under the global name "mgd".
		wv.addJavascriptInterface(new jsObject(), "mgd");

		boolean hasDown = FileDownLoader.getInstance(getBaseContext())
				.isFinish(mgName);
		if (hasDown) {
			// The first two hex characters of the digest become two directory levels; for example,
			// a digest starting "3f" gives mgName/html/3/f/3f….html under the mgdata directory.
			String new_id = UtilTools.md5(id);
			String file_name = mgName + "/html/" + new_id.substring(0, 1) + '/'
					+ new_id.substring(1, 2) + '/' + new_id + ".html";
			try (FileInputStream inputStream = new FileInputStream(
						UtilTools.getAppFilePath(getBaseContext(), "mgdata")
								+ file_name)) {

				byte[] b = new byte[inputStream.available()];
				inputStream.read(b);

				String data = new String(b);
				// The base URL is the package's mgName directory, so relative links inside the
				// offline HTML resolve against local files.
				wv.loadDataWithBaseURL("file://"
						+ UtilTools.getAppFilePath(getBaseContext(), "mgdata")
						+ mgName + "/", data, "text/html", "utf-8", null);
			} catch (Exception e) {
				e.printStackTrace();
				// 离线文件读取失败时从网络加载
				wv.loadUrl(getBaseContext().getResources().getText(R.string.detail_url) + id);
			}

		} else {
			// The saveTraffic preference defaults to false, so the regular detail_url page is
			// loaded unless the user has turned that mode on.
			SharedPreferences settings = getSharedPreferences("setting", MODE_PRIVATE);
			boolean saveTraffic = settings.getBoolean("saveTraffic", false);
			if (saveTraffic) {// 省流量模式
				wv.loadUrl(getBaseContext()
						.getResources().getText(R.string.detail_url_new)
						+ id);
			} else {// 图文模式
				wv.loadUrl(getBaseContext()
						.getResources().getText(R.string.detail_url)
						+ id);
			}
		}

		findViewById(R.id.activity_strategy_detail_show_comment_fl)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(getBaseContext(),
								CommentActivity.class);
						// Only the article id is passed; CommentActivity gets nothing else from
						// here.
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle b = new Bundle();
						b.putString("id", id);
						i.putExtras(b);
						startActivity(i);
					}

				});

		et = (EditText) findViewById(R.id.activity_strategy_detail_comment_input);

		findViewById(R.id.activity_strategy_detail_comment)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						findViewById(
								R.id.activity_strategy_detail_comment_input_rl)
								.setVisibility(View.VISIBLE);

						et.requestFocus();

						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// Toggling shows the keyboard when it is hidden, after the input has taken
						// focus.
						imm.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
					}

				});

		findViewById(R.id.activity_strategy_detail_comment_submit)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checks are done on the trimmed text, and the trimmed text is what gets
						// sent; a 401-character comment is rejected, while one of exactly 400 is
						// accepted.
						if (et.getText().toString().trim().equals("")) {
							Toast.makeText(getBaseContext(), "评论不能为空",
									Toast.LENGTH_SHORT).show();
						} else {
							if (et.getText().toString().trim().length() > 400) {
								Toast.makeText(getBaseContext(), "评论不能超过400字",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getBaseContext(), "评论正在发送...",
										Toast.LENGTH_SHORT).show();
								// The content is URL-encoded with Uri.encode, and xcode is the md5
								// of id followed by a fixed suffix.
								CommuHandlerThread comht = new CommuHandlerThread(
										"http://comments.example/setComment/?id="
												+ id
												+ "&con="
												+ Uri.encode(et.getText().toString()
														.trim())
												+ "&xcode="
												+ UtilTools.md5(id + "1006"),
										new CommentSubmitHandler());
								// The request runs off the main thread; CommentSubmitHandler was
								// constructed here on the main thread, so its reply is handled
								// there.
								new Thread(comht).start();
							}
						}
					}

				});

		findViewById(R.id.activity_strategy_detail_comment_cancel)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						findViewById(
								R.id.activity_strategy_detail_comment_input_rl)
								.setVisibility(View.GONE);
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et.getWindowToken(), 0); // 强制隐藏键盘
					}
				});
		
		// A positive count swaps in the view showing the number; zero or less shows the plain
		// view.
		if(commentCount>0){
			findViewById(R.id.activity_strategy_detail_show_comment1).setVisibility(View.GONE);
			findViewById(R.id.activity_strategy_detail_show_comment2).setVisibility(View.VISIBLE);
			TextView num=(TextView)findViewById(R.id.activity_strategy_detail_show_comment_num);
			num.setText(""+commentCount);
		}else{
			findViewById(R.id.activity_strategy_detail_show_comment2).setVisibility(View.GONE);
			findViewById(R.id.activity_strategy_detail_show_comment1).setVisibility(View.VISIBLE);
		}

		StatisticsHelper.page(this, "客户端/攻略详情");
	}

	/*
	 * 供页面 JavaScript 以 "mgd" 调用，在主线程打开视频播放。
	 */
	final class jsObject {
		String url;

		@JavascriptInterface
		public void playVideo(String _url) {
			url = _url;
			// Bridge methods are called on a WebView thread, so opening the player is posted to
			// the main thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					openVideo(url);
				}
			});
		}
	}

	/**
	 * The URL is passed as the intent's data URI for the player activity.
	 */
	private void openVideo(String url) {
		Intent intent = new Intent(this, VideoViewPlayingActivity.class);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	/**
	 * Replies with what at or below 0 count as failure and keep the typed text. A positive value
	 * clears the input, hides the input panel and dismisses the keyboard.
	 */
	public class CommentSubmitHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what <= 0) {
				Toast.makeText(getBaseContext(), "评论发表失败，请重试",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getBaseContext(), "评论发表成功", Toast.LENGTH_SHORT)
						.show();
				et.setText("");
				findViewById(R.id.activity_strategy_detail_comment_input_rl)
						.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0); // 强制隐藏键盘
			}
		}
	}
}
