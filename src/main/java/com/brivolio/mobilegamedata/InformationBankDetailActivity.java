/*
 * Shows one entry of a game's information bank, fetched as JSON and turned into views. onCreate
 * reads the intent extras and builds a request URL. It then takes the JSON from one of three
 * places: the game's downloaded folder if FileDownLoader reports mgName finished, else a cached
 * file named by the URL's md5, else a background CommuHandlerThread whose Handler replies on the
 * main thread. Every successful read goes to createContent, which fills the fixed header views and
 * then adds rows one by one to the content layout. The description fields are shared between
 * createContent and the expand/collapse listener it installs.
 */
package com.brivolio.mobilegamedata;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;
import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.download.FileDownLoader;
import com.brivolio.mobilegamedata.helper.CommuHandlerThread;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;
import com.brivolio.mobilegamedata.helper.UtilTools;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The suppression covers the anonymous Handler created in onCreate, which holds a reference to
 * this activity.
 */
@SuppressLint("HandlerLeak")
public class InformationBankDetailActivity extends Activity {
	/**
	 * Set in createContent and read later by the "more" click listener, so they must stay fields
	 * rather than locals.
	 */
	TextView detaile_info;
	RelativeLayout detaile_info_more;
	TextView detaile_info_more_text;
	/**
	 * Keeps the full description so the listener can switch between the whole text and the
	 * 100-character cut.
	 */
	String info_text;
	/**
	 * Used only to build the statistics page path at the end of onCreate.
	 */
	String informationBankCateName;
	String informationBankDetaileID;
	/**
	 * Goes into the request URL, picks the download folder and is passed to every image load.
	 */
	String mgName;
	String informationBankSuitDetaileID;
	String appName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView; calling it after content is
		// set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_information_bank_detail);

		// Bundle.getString returns null for a missing key, so a missing suit id leaves
		// informationBankSuitDetaileID null and selects the database-detail URL below.
		Bundle bundle = this.getIntent().getExtras();
		informationBankCateName = bundle
				.getString("informationBankCateName");
		informationBankDetaileID = bundle
				.getString("informationBankDetaileID");
		informationBankSuitDetaileID = bundle
				.getString("informationBankSuitDetaileID");
		mgName = bundle.getString("mgName");
		appName = bundle.getString("appName");

		findViewById(R.id.activity_information_bank_detail_back)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						InformationBankDetailActivity.this.finish();
					}
				});
		String requestUrl = "http://mgd.data.gamedata.example/databaseDetail/?mg_name="
				+ mgName + "&id=" + informationBankDetaileID;
		// When a suit id was passed, the suit URL replaces the database URL, and
		// informationBankDetaileID is not used for the request.
		if (informationBankSuitDetaileID != null) {
			requestUrl = "http://mgd.data.gamedata.example/suitDetaile/?mg_name="
					+ mgName + "&id=" + informationBankSuitDetaileID;
		}

		boolean hasDown = FileDownLoader.getInstance(getBaseContext()).isFinish(mgName);


		// The cache name is the md5 of the whole URL, so each mg_name and id pair maps to its own
		// file, htmlDir + hash + ".json".
		String htmlName = UtilTools.md5(requestUrl);
		String htmlDir = UtilTools.getAppFilePath(getBaseContext(), "mgdata")
				+ "/database/json/";
		String htmlFilePath = htmlDir + htmlName + ".json";

		// A finished game download takes precedence over the cache and the network. If reading
		// that file throws, the failure is shown as for the network.
		if (hasDown) {
			// 如果游戏资源已下载
			try {
				// Downloaded entries sit under the game's own mgName folder, apart from the
				// htmlDir cache directory.
				String path  = UtilTools.getAppFilePath(getBaseContext(), "mgdata") + mgName + "/database/json/" +htmlName + ".json";
				FileInputStream fis = new FileInputStream(path);
				// The buffer is sized from available() and filled by one read, and the bytes are
				// decoded with the platform default charset.
				byte[] buffer = new byte[fis.available()];
				fis.read(buffer);

				fis.close();
				this.createContent(new String(buffer));
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getBaseContext(), "请求异常", Toast.LENGTH_SHORT).show();
					findViewById(R.id.activity_information_bank_detail_proBar).setVisibility(View.GONE);
				}
		}else {
			// 如果游戏资源未下载
		File file = new File(htmlFilePath);

		if (file.exists()) {
			FileInputStream inputStream;
			try {
				inputStream = new FileInputStream(file);
				byte[] buffer = new byte[inputStream.available()];
				inputStream.read(buffer);
				inputStream.close();
				this.createContent(new String(buffer));
			} catch (Exception e) {
				Toast.makeText(getBaseContext(), "请求异常", Toast.LENGTH_SHORT).show();
				findViewById(R.id.activity_information_bank_detail_proBar).setVisibility(View.GONE);
			}

			// It is called with the same URL, directory and file as in the network branch, even
			// though the cached copy was just shown.
			UtilTools.getHtmlCopyToSDCard(requestUrl, htmlDir, file);

		} else {
			// Handler() with no Looper binds to the thread that creates it, here the main thread,
			// so handleMessage may touch views while the request runs on the new Thread.
			CommuHandlerThread comht = new CommuHandlerThread(requestUrl,
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							// A what of zero or less counts as failure. On success a null "result"
							// does nothing, so the progress bar stays shown, because only
							// createContent hides it.
							if (msg.what <= 0) {
								Toast.makeText(
										InformationBankDetailActivity.this
												.getBaseContext(), "请求异常",
										Toast.LENGTH_SHORT).show();
								InformationBankDetailActivity.this
										.findViewById(
												R.id.activity_information_bank_detail_proBar)
										.setVisibility(View.GONE);
							} else {
								String result = msg.getData().getString(
										"result");
								if (result == null)
									;
								else {
									try {
										InformationBankDetailActivity.this
												.createContent(result);
									} catch (Exception e) {

									}
								}
							}
						}
					});
			new Thread(comht).start();
			// It runs right after the request thread starts, alongside it rather than after its
			// reply.
			UtilTools.getHtmlCopyToSDCard(requestUrl, htmlDir, file);

		}
		}
		// The suit id is not part of this path. For example mgName "g", category "c" and id "7"
		// give 客户端/资料库详细页/g/c/7.
		StatisticsHelper.page(this, "客户端/资料库详细页/" + mgName + "/"
				+ informationBankCateName + "/" + informationBankDetaileID);
	}

	/**
	 * Expects a top-level "result" object. A bad field stops the build partway, keeps the views
	 * added so far and shows the failure toast. The progress bar is hidden first, so it is gone
	 * even when parsing fails.
	 */
	protected void createContent(String result) {
		try {
			this.findViewById(R.id.activity_information_bank_detail_proBar)
					.setVisibility(View.GONE);
			// Text that is not valid JSON throws here. The outer catch then shows the toast before
			// any view has been changed.
			JSONObject jobj = new JSONObject(result);

			// 处理icon
			SmartImageView image = (SmartImageView) findViewById(R.id.activity_information_bank_detail_icon);
			// optString with a "" default hides the icon both when "img" is missing and when it is
			// empty.
			if (!jobj.getJSONObject("result").optString("img", "").equals("")) {
				UtilTools.setImageFileAddr(getBaseContext(), image, mgName,
						jobj.getJSONObject("result").getString("img"));
			} else {
				image.setVisibility(View.GONE);
			}
			// 处理名字
			TextView name = (TextView) this
					.findViewById(R.id.activity_information_bank_detail_name);
			// "title" is required. Without it, getString throws after the icon was already set.
			name.setText(jobj.getJSONObject("result").getString("title"));
			// 处理基础属性
			JSONArray baseAttrArr = jobj.getJSONObject("result").optJSONArray(
					"attr");
			// Only the first three entries are shown, in attr1 to attr3, each as key:value, for
			// example {"key":"HP","value":"120"} gives "HP:120". With fewer than three entries the
			// unused attr views stay as the layout left them. All three are hidden only when
			// "attr" is absent.
			if (baseAttrArr != null) {
				for (int i = 0; i < baseAttrArr.length(); i++) {
					if (i == 3) {
						break;
					}
					// An element that is not an object fails the cast. That exception is also
					// caught by the outer catch.
					JSONObject obj = (JSONObject) baseAttrArr.get(i);
					TextView tv = null;
					switch (i) {
					case 0:
						tv = (TextView) this
								.findViewById(R.id.activity_information_bank_detail_attr1);
						break;
					case 1:
						tv = (TextView) this
								.findViewById(R.id.activity_information_bank_detail_attr2);
						break;
					case 2:
						tv = (TextView) this
								.findViewById(R.id.activity_information_bank_detail_attr3);
						break;
					}
					tv.setText(obj.getString("key") + ":"
							+ obj.getString("value"));
				}
			} else {
				this.findViewById(R.id.activity_information_bank_detail_attr1)
						.setVisibility(View.GONE);
				this.findViewById(R.id.activity_information_bank_detail_attr2)
						.setVisibility(View.GONE);
				this.findViewById(R.id.activity_information_bank_detail_attr3)
						.setVisibility(View.GONE);
			}
			// 处理描述
			info_text = jobj.getJSONObject("result").optString("des", "");
			if (info_text != null && info_text.length() != 0) {
				if (info_text.length() > 100) {
					detaile_info = (TextView) this
							.findViewById(R.id.activity_information_bank_detail_info);
					detaile_info.setText(info_text.substring(0, 100) + "...");
					detaile_info_more = (RelativeLayout) this
							.findViewById(R.id.activity_information_bank_detail_info_more);
					detaile_info_more.setVisibility(View.VISIBLE);
					detaile_info_more_text = (TextView) this
							.findViewById(R.id.activity_information_bank_detail_info_more_text);
					detaile_info_more_text
							.setText(R.string.information_bank_detaile_info_more1);
					// The label's current text is the only record of the state. If it matches
					// more1, the full text is shown and the label becomes more2. Otherwise the
					// text is cut again and the label goes back to more1.
					detaile_info_more.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (detaile_info_more_text
									.getText()
									.equals(getResources()
											.getString(
													R.string.information_bank_detaile_info_more1))) {
								detaile_info_more_text
										.setText(R.string.information_bank_detaile_info_more2);
								detaile_info.setText(info_text);
							} else {
								detaile_info_more_text
										.setText(R.string.information_bank_detaile_info_more1);
								detaile_info.setText(info_text.substring(0, 100)
										+ "...");
							}
						}
					});
				} else {
					detaile_info = (TextView) this
							.findViewById(R.id.activity_information_bank_detail_info);
					detaile_info.setText(info_text);
					detaile_info_more = (RelativeLayout) this
							.findViewById(R.id.activity_information_bank_detail_info_more);
					detaile_info_more.setVisibility(View.GONE);
				}

			} else {
				// Only an empty or missing description also hides the info_more_bottom view.
				this.findViewById(R.id.activity_information_bank_detail_info)
						.setVisibility(View.GONE);
				this.findViewById(
						R.id.activity_information_bank_detail_info_more)
						.setVisibility(View.GONE);
				this.findViewById(
						R.id.activity_information_bank_detail_info_more_bottom)
						.setVisibility(View.GONE);
			}
			// 处理详细内容
			JSONArray attrArr = jobj.getJSONObject("result").optJSONArray(
					"attr_ext");
			// Each "attr_ext" group adds a title bar (an icon plus the group's key), followed by
			// one row per entry of its "value" array, all appended in order to contentLayout.
			LinearLayout contentLayout = (LinearLayout) this
					.findViewById(R.id.activity_information_bank_detail_layout);
			if (attrArr != null) {
				for (int i = 0; i < attrArr.length(); i++) {
					JSONObject attr = (JSONObject) attrArr.get(i);
					// 定义标题
					RelativeLayout titleLayout = new RelativeLayout(this);
					// The bar's height and margins are converted from dp, so they scale with
					// screen density.
					LinearLayout.LayoutParams titleLayoutLP = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							UtilTools.dipTopx(
									getBaseContext(), 36));
					titleLayoutLP.leftMargin = UtilTools.dipTopx(
							getBaseContext(), 10);
					titleLayoutLP.rightMargin = UtilTools.dipTopx(
							getBaseContext(), 10);
					titleLayoutLP.topMargin = UtilTools.dipTopx(
							getBaseContext(), 10);
					titleLayout.setLayoutParams(titleLayoutLP);
					titleLayout
							.setBackgroundResource(R.drawable.activity_information_bank_detail_style5);
					contentLayout.addView(titleLayout);
					ImageView titleImage = new ImageView(this);
					// The fixed id lets titleText be placed RIGHT_OF the icon. Reusing 1000 in
					// every group is harmless because each pair lives in its own RelativeLayout.
					titleImage.setId(1000);
					titleImage.setImageResource(R.drawable.info_icon_1);
					RelativeLayout.LayoutParams titleImageLP = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					titleImageLP.leftMargin = UtilTools.dipTopx(
							getBaseContext(), 10);
					titleImageLP.addRule(RelativeLayout.CENTER_VERTICAL);
					titleImage.setLayoutParams(titleImageLP);
					titleLayout.addView(titleImage);
					TextView titleText = new TextView(this);
					RelativeLayout.LayoutParams titleTextLP = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					titleTextLP.leftMargin = UtilTools.dipTopx(
							getBaseContext(), 10);
					titleTextLP.addRule(RelativeLayout.RIGHT_OF, titleImage.getId());
					titleText.setLayoutParams(titleTextLP);
					titleText.setGravity(Gravity.CENTER_VERTICAL);
					titleText.setText(attr.getString("key"));
					titleText.setTextColor(Color.BLACK);
					titleText.setTextSize(16);
					titleLayout.addView(titleText);
					
					// "value" must be an array, or getJSONArray throws and the remaining groups
					// are not built.
					JSONArray arr = attr.getJSONArray("value");

					for (int j = 0; j < arr.length(); j++) {
						JSONObject obj = (JSONObject) arr.get(j);
						if (!obj.getString("value").startsWith("http://") && !obj.getString("value").startsWith("https://")) {
							RelativeLayout rl = new RelativeLayout(this);
							LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							rlp.leftMargin = UtilTools.dipTopx(getBaseContext(),
									10);
							rlp.rightMargin = UtilTools.dipTopx(
									getBaseContext(), 10);
							rl.setLayoutParams(rlp);
							
							// The last row gets style10 as its closing background. The others
							// cycle through styles 6 to 9 by j % 4, for example j = 5 gives 1 and
							// style7.
							if (j == arr.length() - 1) {
								rl.setBackgroundResource(R.drawable.activity_information_bank_detail_style10);
							} else {
								switch (j % 4) {
								case 0:
									rl.setBackgroundResource(R.drawable.activity_information_bank_detail_style6);
									break;
								case 1:
									rl.setBackgroundResource(R.drawable.activity_information_bank_detail_style7);
									break;
								case 2:
									rl.setBackgroundResource(R.drawable.activity_information_bank_detail_style8);
									break;
								case 3:
									rl.setBackgroundResource(R.drawable.activity_information_bank_detail_style9);
									break;
								}
							}
							

							TextView text1 = new TextView(this);
							// Ids 1 and 2 let the value cell be anchored RIGHT_OF text1 inside
							// this row's RelativeLayout.
							text1.setId(1);
							TextView text2 = new TextView(this);
							text2.setId(2);

							if (!obj.getString("key").equals("")) {
								// The key cell is a quarter of the display width, for example 1080
								// px gives 270 px, and 36dp high. Keys longer than 6 characters
								// are cut to their first 6.
								RelativeLayout.LayoutParams text1LayoutParams = new RelativeLayout.LayoutParams(
										UtilTools.getDefaultDisplayWidth(this
												.getWindowManager()) / 4 * 1,
										UtilTools.dipTopx(getBaseContext(),
												36));
								text1.setLayoutParams(text1LayoutParams);
								if (obj.getString("key").length() > 6) {
									text1.setText(obj.getString("key")
											.substring(0, 6));
								} else {
									text1.setText(obj.getString("key"));
								}
								text1.setSingleLine(true);
								text1.setTextColor(Color.parseColor("#f3943b"));
								text1.setTextSize(14);
								text1.setGravity(Gravity.CENTER);
								rl.addView(text1);
							}

							// A string value becomes a text cell. An object whose "key" is "1" and
							// whose "value" is an array becomes a grid. Any other value type
							// leaves the row with only its key cell.
							if (obj.get("value") instanceof String) {

								RelativeLayout.LayoutParams text2LayoutParams = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.FILL_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								text2LayoutParams.addRule(
										RelativeLayout.RIGHT_OF, text1.getId());
								text2.setLayoutParams(text2LayoutParams);
								text2.setText(obj.getString("value"));
								text2.setTextColor(Color.BLACK);
								text2.setTextSize(14);
								text2.setMinHeight(UtilTools.dipTopx(
										getBaseContext(), 36));
								text2.setGravity(Gravity.LEFT
										| Gravity.CENTER_VERTICAL);
								if (j == arr.length() - 1) {
									text2.setBackgroundResource(R.drawable.activity_information_bank_detail_style12);
								} else {
									text2.setBackgroundResource(R.drawable.activity_information_bank_detail_style11);
								}
								// Only the left padding is converted from dp. The other three
								// sides are 10 raw pixels.
								text2.setPadding(UtilTools.dipTopx(
										getBaseContext(), 10), 10, 10, 10);
								rl.addView(text2);
							} else if (obj.opt("value") instanceof JSONObject) {
								// For the grid, each inner array of the "value" array becomes one
								// horizontal line inside a vertical LinearLayout.
								if (obj.optJSONObject("value").opt("value") instanceof JSONArray
										&& obj.optJSONObject("value")
												.opt("key").toString()
												.equals("1")) {
									LinearLayout svll = new LinearLayout(this);
									RelativeLayout.LayoutParams svlllp = new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.FILL_PARENT,
											RelativeLayout.LayoutParams.FILL_PARENT);
									svlllp.addRule(RelativeLayout.RIGHT_OF, text1.getId());
									svll.setLayoutParams(svlllp);
									svll.setOrientation(LinearLayout.VERTICAL);
									if (j == arr.length() - 1) {
										svll.setBackgroundResource(R.drawable.activity_information_bank_detail_style12);
									} else {
										svll.setBackgroundResource(R.drawable.activity_information_bank_detail_style11);
									}
									rl.addView(svll);
									JSONArray cellArr1 = obj.optJSONObject(
											"value").optJSONArray("value");
									for (int k = 0; k < cellArr1.length(); k++) {
										JSONArray cellArr2 = obj
												.optJSONObject("value")
												.optJSONArray("value")
												.optJSONArray(k);
										LinearLayout cellll = new LinearLayout(
												this);
										LinearLayout.LayoutParams celllllp = new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.FILL_PARENT,
												LinearLayout.LayoutParams.WRAP_CONTENT);
										cellll.setLayoutParams(celllllp);
										cellll.setOrientation(LinearLayout.HORIZONTAL);
										svll.addView(cellll);
										for (int l = 0; l < cellArr2.length(); l++) {
											// Each cell uses the same http/https prefix test. Text
											// cells are single-line, and image cells are 40x30dp
											// with 3dp vertical margins.
											if (!cellArr2
													.getString(l)
													.startsWith("http://")
													&& !cellArr2.getString(l)
															.startsWith(
																	"https://")) {
												TextView tv = new TextView(this);
												LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(
														LinearLayout.LayoutParams.WRAP_CONTENT,
														LinearLayout.LayoutParams.MATCH_PARENT);
												tv.setLayoutParams(tvlp);
												tv.setGravity(Gravity.CENTER);
												tv.setText(cellArr2
														.getString(l));
												tv.setTextColor(Color.BLACK);
												tv.setTextSize(16);
												tv.setSingleLine();
												cellll.addView(tv);
											} else {
												SmartImageView img = new SmartImageView(
														this);
												UtilTools
														.setImageFileAddr(
																getBaseContext(),
																img,
																mgName,
																cellArr2
																		.getString(l));
												LinearLayout.LayoutParams imglp = new LinearLayout.LayoutParams(
														UtilTools.dipTopx(this,
																40),
														UtilTools.dipTopx(this,
																30));
												imglp.gravity = Gravity.CENTER_VERTICAL;
												imglp.topMargin = UtilTools
														.dipTopx(this, 3);
												imglp.bottomMargin = UtilTools
														.dipTopx(this, 3);
												img.setScaleType(ImageView.ScaleType.FIT_CENTER);
												img.setLayoutParams(imglp);
												cellll.addView(img);
											}
										}
									}
								}
							}
							// The row is attached only after all of its children are built. So a
							// row whose build throws is never added, even though earlier rows
							// remain.
							contentLayout.addView(rl);
						} else {
							// An image row adds three views in sequence: a caption bar showing the
							// key, a 540-pixel container, and inside it a 500-pixel-high image.
							// Both heights are raw pixels, not dp.
							TextView name1 = new TextView(this);
							LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									UtilTools.dipTopx(getBaseContext(), 36));
							ll2.leftMargin = UtilTools.dipTopx(getBaseContext(),
									10);
							ll2.rightMargin = UtilTools.dipTopx(
									getBaseContext(), 10);
							name1.setLayoutParams(ll2);
							name1.setGravity(Gravity.CENTER);
							name1.setText(obj.getString("key"));
							name1.setTextColor(Color.parseColor("#d20035"));
							name1.setTextSize(16);
							name1.setBackgroundResource(R.drawable.activity_information_bank_detail_style13);

							contentLayout.addView(name1);

							RelativeLayout imgBG = new RelativeLayout(this);
							LinearLayout.LayoutParams imgBGlp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT, 540);
							imgBGlp.leftMargin = UtilTools.dipTopx(
									getBaseContext(), 10);
							imgBGlp.rightMargin = UtilTools.dipTopx(
									getBaseContext(), 10);
							// Only the group's last image row gets a 10dp bottom margin and the
							// style14 closing background.
							if (j == arr.length() - 1) {
								imgBGlp.bottomMargin = UtilTools.dipTopx(
										getBaseContext(), 10);
							}
							imgBG.setLayoutParams(imgBGlp);
							imgBG.setGravity(Gravity.CENTER);
							if (j == arr.length() - 1) {
								imgBG.setBackgroundResource(R.drawable.activity_information_bank_detail_style14);
							} else {
								imgBG.setBackgroundResource(R.drawable.activity_information_bank_detail_style13);
							}
							contentLayout.addView(imgBG);

							// The image address is the http or https value itself, resolved
							// together with mgName by setImageFileAddr.
							SmartImageView img = new SmartImageView(this);
							UtilTools.setImageFileAddr(getBaseContext(), img,
									mgName, obj.getString("value"));
							LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT, 500);
							ll1.gravity = Gravity.CENTER;
							img.setScaleType(ImageView.ScaleType.FIT_CENTER);
							img.setLayoutParams(ll1);
							imgBG.addView(img);
						}
					}
				}
			} // 详细内容处理结束
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), "请求异常", Toast.LENGTH_SHORT).show();
		}
	}
}
