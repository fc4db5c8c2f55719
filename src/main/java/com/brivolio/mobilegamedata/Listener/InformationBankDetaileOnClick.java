/*
 * Builds and shows a floating detail page for one data entry when its list item is tapped. onClick
 * inflates the page and pushes it onto the shared MainFloatView.floatInformationBankDetaileList.
 * It then wires the back and game-back buttons and gets the entry's JSON from a downloaded package
 * file, a per-address cache file or a network request on a background thread. Whichever source
 * answers hands the text to createContent, which fills the page. The back button pops the last
 * page in that shared list once its fade-out ends, so pages close in the reverse of the order they
 * were opened. The view field is shared by onClick, the listeners and createContent, so
 * createContent only works after onClick has inflated the page.
 */
package com.brivolio.mobilegamedata.Listener;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.loopj.android.image.SmartImageView;
import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.download.FileDownLoader;
import com.brivolio.mobilegamedata.floatview.MainFloatView;
import com.brivolio.mobilegamedata.helper.CommuHandlerThread;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.service.MainService;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资料详情界面
 */
public class InformationBankDetaileOnClick implements OnClickListener
{
	// 资料分类名
	String informationBankCateName;

	// 资料名
	String informationBankDetaileName;

	// 资料ID
	String informationBankDetaileID;
	
	//资料套装，分类ID
	String informationBankSuitDetaileID;
	
	/**
	 * Page inflated by the latest onClick; every inner listener and createContent reach the page
	 * through this field, so a second click on the same listener object points them all at the new
	 * page.
	 */
	View view;
	
	/**
	 * Container of the show-more/collapse toggle; createContent shows it for descriptions over 100
	 * characters and hides it for shorter ones.
	 */
	private RelativeLayout detaile_info_more;
	// 右下角的显示更多、收起信息
	private TextView detaile_info_more_text;
	
	/**
	 * Description text view, kept as a field so the toggle listener can switch it between the
	 * 100-character preview and the full text.
	 */
	private TextView detaile_info;
	
	/**
	 * Full description, kept so the toggle can restore it after showing the truncated preview.
	 */
	private String info_text;

	/**
	 * The two names only feed the analytics label; the two IDs pick the request address, and a
	 * non-null suit ID takes precedence over the entry ID.
	 */
	public InformationBankDetaileOnClick(String informationBankCateName,
			String informationBankDetaileName, String informationBankDetaileID,String informationBankSuitDetaileID)
	{
		this.informationBankCateName = informationBankCateName;
		this.informationBankDetaileName = informationBankDetaileName;
		this.informationBankDetaileID = informationBankDetaileID;
		this.informationBankSuitDetaileID = informationBankSuitDetaileID;
	}

	/**
	 * Steps run in order: the page is inflated and pushed on the shared list before its content is
	 * loaded and before MainService.addView attaches it, so a back press pops this page while it
	 * is on top.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public void onClick(View v)
	{
		UtilTools.viewCannotQuicklyClick(v);
		StatisticsHelper.floatView(MainService.context,MainService.mgName,"showInformationBankDetaile");
		// Analytics event label joins the app name, category name and entry name with slashes,
		// counted once per open.
		StatService.onEvent(MainService.context,"showInformationBankDetaile",MainService.curr_AppName+"/"+informationBankCateName+"/"+informationBankDetaileName, 1);
		// 资料详情页面
		view = LayoutInflater.from(MainService.context).inflate(
				R.layout.information_bank_detail, null);
		
		// 将资料详情页面添加入"资料详情队列"中
		MainFloatView.floatInformationBankDetaileList.add(view);

		// 资料详情显示的动画
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		// One 500 ms fade-in object drives both the top bar and the content area, so they appear
		// together.
		animation.setDuration(500);

		view.findViewById(R.id.information_bank_detail_bar).startAnimation(animation);
		view.findViewById(R.id.information_bank_detail_content).startAnimation(
				animation);
		
		// Game-back leaves the whole detail flow through MainFloatView.gameBack rather than
		// popping only this page.
		view.findViewById(R.id.information_bank_detail_game_back).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				UtilTools.viewCannotQuicklyClick(v);
				MainFloatView.gameBack();
			}
			
		});

		// 回退按钮
		view.findViewById(R.id.information_bank_detail_back)
				.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						UtilTools.viewCannotQuicklyClick(v);
						// Removal is delayed 200 ms to match the fade-out duration set below, so
						// the page disappears only after it has faded.
						if (null != MainService.mWindowManager && null != view)
						{
							new Handler().postDelayed(new Runnable()
							{
								public void run()
								{
									// Detaching the window view and popping the list are in
									// separate try blocks, so a failed removeView (for example a
									// view no longer attached, or get(-1) on an empty list) still
									// lets the list entry be dropped.
									try
									{
										MainService.mWindowManager
												.removeView(MainFloatView.floatInformationBankDetaileList
														.get(MainFloatView.floatInformationBankDetaileList
																.size() - 1));
									}
									catch (Exception e)
									{
									}
									// On an empty list size() - 1 is -1 and remove throws; the
									// exception is swallowed and nothing else happens.
									try
									{
										MainFloatView.floatInformationBankDetaileList
												.remove(MainFloatView.floatInformationBankDetaileList
														.size() - 1);
									}
									catch (Exception e)
									{
									}
								}
							}, 200);

							// 退出视图动画
							AlphaAnimation animation = new AlphaAnimation(1f,
									0f);
							// setFillAfter keeps the views transparent after the fade ends, so
							// they do not flash back before the delayed removal runs.
							animation.setFillAfter(true);
							animation.setDuration(200);

							// Progress bar, top bar and content all share the same 200 ms fade-out
							// object.
							view.findViewById(
									R.id.information_bank_detail_proBar)
									.startAnimation(animation);
							view.findViewById(
									R.id.information_bank_detail_bar)
									.startAnimation(animation);
							view.findViewById(
									R.id.information_bank_detail_content)
									.startAnimation(animation);
						}
					}
				});
		// 资料详情页面反馈按钮
		ImageView feed = (ImageView) view
				.findViewById(R.id.information_bank_detail_feedback);
		// The feedback button gets its own listener bound to this page.
		feed.setOnClickListener(new FeedBackClick(view,true,3));

		// Default address requests a single entry by game name and entry ID; the final address
		// also names the cache file through its MD5.
		String detaileURL = "http://data.gamedata.example/databaseDetail/?mg_name="
				+ MainService.mgName + "&id=" + informationBankDetaileID;
		// A non-null suit ID switches to the suit-detail address, replacing the entry request
		// entirely.
		if(informationBankSuitDetaileID!=null)
		{
			detaileURL = "http://data.gamedata.example/suitDetaile/?mg_name="
				+ MainService.mgName + "&id=" + informationBankSuitDetaileID;
		}
		
		// If FileDownLoader reports the download for this game name as finished, the JSON is read
		// from the package folder; otherwise a per-address cache file is tried before the network.
		boolean hasDown = FileDownLoader.getInstance(MainService.context).isFinish(MainService.mgName);
		if(hasDown)
		{
			// Files are named by the MD5 of the request address plus .json, so the same address
			// always maps to the same file name.
			String md5Url = UtilTools.md5(detaileURL);
			String fileDir = UtilTools.getAppFilePath(MainService.context, "mgdata") + "/"
					+ "database/json/";
			String fileName = fileDir + md5Url + ".json";
			FileInputStream fin = null;
			try
			{
				// This path inserts the game name after the mgdata folder: mgdata path + game name
				// + /database/json/<md5>.json.
				fin = new FileInputStream(UtilTools.getAppFilePath(MainService.context, "mgdata")
						+ MainService.mgName + "/database/json/" + md5Url + ".json");
				// The buffer is sized by available() and the bytes are decoded with the default
				// charset before parsing.
				byte[] b = new byte[fin.available()];
				fin.read(b);
				fin.close();
				String result = new String(b);
				createContent(result);
			}
			catch (Exception e)
			{
				// If the file cannot be opened or read, the stack trace is only printed and no
				// content is built.
				e.printStackTrace();
			}
		}
		else
		{
			// 当前资料的地址
			String md5Url = UtilTools.md5(detaileURL);
			// Cache folder here is mgdata/database/json with no game name, shared by the cache-hit
			// and network paths below.
			String fileDir = UtilTools.getAppFilePath(MainService.context, "mgdata") + "/" + "database/json/";
			String fileName = fileDir + md5Url + ".json";
	
			File destFile = new File(fileName);
			// A cached copy is shown at once; the address and the same file are still handed to
			// getHtmlCopyToSDCard afterwards.
			if (destFile.exists())
			{
				FileInputStream fin = null;
				try
				{
					fin = new FileInputStream(destFile);
					byte[] b = new byte[fin.available()];
					fin.read(b);
					fin.close();
					String result = new String(b);
					createContent(result);
				}
				catch (Exception e)
				{
				}
				// 将资料缓存在SD卡的缓存文件夹里
				UtilTools.getHtmlCopyToSDCard(detaileURL, fileDir, destFile);
			}
			else
			{
				// 申请资料详细信息
				CommuHandlerThread comht = new CommuHandlerThread(detaileURL,
						new Handler()
						{
							// The handler is created on the UI thread during onClick, so it may
							// touch the views; what <= 0 means failure, otherwise the body is the
							// "result" string in the message data.
							@Override
							public void handleMessage(Message msg)
							{
								super.handleMessage(msg);
								// 请求失败
								if (msg.what <= 0)
								{
									// Failure shows a toast and hides the progress bar; a success
									// with a null result leaves the page unchanged.
									Toast.makeText(MainService.context, "请求异常",
											Toast.LENGTH_SHORT).show();
									view.findViewById(
											R.id.information_bank_detail_proBar)
											.setVisibility(View.GONE);
								}
								else
								{
									String result = msg.getData().getString(
											"result");
									if (null != result)
									{
										try
										{
											// 如果网络请求成功
											createContent(result);
										}
										catch (Exception e)
										{
										}
									}
								}
							}
						});
				// The request runs on its own thread and replies through the handler;
				// getHtmlCopyToSDCard is called right away without waiting for that reply.
				new Thread(comht).start();
				// 将资料缓存在SD卡的缓存文件夹里
				UtilTools.getHtmlCopyToSDCard(detaileURL, fileDir, destFile);
			}
		}
		// 将页面加入悬浮窗
		MainService.addView(view, true);
	}

	/**
	 * Expects JSON shaped as {"result": {img, title, attr, des, attr_ext}}. Any exception stops
	 * the build and shows the failure toast, so a partly built page can stay on screen. The
	 * progress bar is hidden first, so it disappears even when parsing fails.
	 */
	protected void createContent(String result)
	{
		try
		{
			view.findViewById(R.id.information_bank_detail_proBar).setVisibility(
					View.GONE);
			JSONObject jobj = new JSONObject(result);
			// 图片地址
			SmartImageView image = (SmartImageView) view
					.findViewById(R.id.information_bank_detail_icon);
			// An absent or empty img hides the icon instead of loading it, e.g. {"img":""} sets it
			// to GONE.
			if(!jobj.getJSONObject("result").optString("img","").equals(""))
			{
				image.setImageUrl(jobj.getJSONObject("result")
					.getString("img"));
			}
			else
			{
				image.setVisibility(View.GONE);
			}
			// 顶部标题
			TextView topBar = (TextView) view
					.findViewById(R.id.information_bank_detail_title);
			// getString throws on a missing title, so title is the one required field; img, attr,
			// des and attr_ext are read with opt and may be absent.
			topBar.setText(jobj.getJSONObject("result").getString("title"));
			// 名称
			TextView name = (TextView) view
					.findViewById(R.id.information_bank_detail_name);
			name.setText(jobj.getJSONObject("result").getString("title"));
			// 资料基本属性
			JSONArray baseAttrArr = jobj.getJSONObject("result").optJSONArray(
					"attr");
			if (null != baseAttrArr)
			{
				// The layout has text views for only the first three base attributes (indices
				// 0–2), so any further ones are not shown.
				for (int i = 0; i < baseAttrArr.length(); i++)
				{
					if (i == 3)
					{
						break;
					}
					// Each base attribute is an object shown as key:value, e.g.
					// {"key":"HP","value":"120"} becomes "HP:120".
					JSONObject obj = (JSONObject) baseAttrArr.get(i);
					TextView tv = null;
					switch (i)
					{
					case 0:
						tv = (TextView) view
								.findViewById(R.id.information_bank_detail_attr1);
						break;
					case 1:
						tv = (TextView) view
								.findViewById(R.id.information_bank_detail_attr2);
						break;
					case 2:
						tv = (TextView) view
								.findViewById(R.id.information_bank_detail_attr3);
						break;
					}
					tv.setText(obj.getString("key") + ":"
							+ obj.getString("value"));
				}
			}
			else
			{
				//基本属性
				view.findViewById(R.id.information_bank_detail_attr1).setVisibility(View.GONE);
				// With no attr array all three slots are hidden; with one or two entries the
				// unused slots keep whatever the layout gives them.
				view.findViewById(R.id.information_bank_detail_attr2).setVisibility(View.GONE);
				view.findViewById(R.id.information_bank_detail_attr3).setVisibility(View.GONE);
			}
			// 信息介绍
			info_text = jobj.getJSONObject("result").optString("des", "");
			if(null != info_text && info_text.length() != 0)
			{
				// 判断信息是否超过100个字符
				if (info_text.length() > 100)
				{
					// The preview keeps characters 0–99 plus "...", e.g. a 150-character text
					// shows its first 100 characters and then the dots.
					detaile_info = (TextView) view
							.findViewById(R.id.information_bank_detail_info);
					detaile_info.setText(info_text
							.substring(0, 100) + "...");
		
					detaile_info_more = (RelativeLayout) view
							.findViewById(R.id.information_bank_detail_info_more);
					detaile_info_more.setVisibility(View.VISIBLE);
					// 设置显示更多按钮
					detaile_info_more_text = (TextView) view
							.findViewById(R.id.information_bank_detail_info_more_text);
					detaile_info_more_text.setText(R.string.information_bank_detaile_info_more1);
		
					// The toggle decides its direction by comparing its current label with the
					// more1 string resource, so the two label resources must differ.
					detaile_info_more.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Label equal to more1 means collapsed: expand to the full text and
							// switch the label to more2; otherwise go back to the 100-character
							// preview.
							if (detaile_info_more_text.getText().equals(
									MainService.context.getResources()
											.getString(
													R.string.information_bank_detaile_info_more1)))
							{
								// 设置为收起
								detaile_info_more_text.setText(R.string.information_bank_detaile_info_more2);
								// 显示全部信息
								detaile_info
										.setText(info_text);
							}
							else
							{
								// 设置为显示更多
								detaile_info_more_text.setText(R.string.information_bank_detaile_info_more1);
								// 信息变回原来的状态
								detaile_info.setText(info_text
										.substring(0, 100) + "...");
							}
		
						}
					});
		
				}
				else
				{
					// Text of 100 characters or fewer is shown whole and the toggle is hidden.
					detaile_info = (TextView) view
							.findViewById(R.id.information_bank_detail_info);
					detaile_info.setText(info_text);
		
					detaile_info_more = (RelativeLayout) view
							.findViewById(R.id.information_bank_detail_info_more);
					detaile_info_more.setVisibility(View.GONE);
				}
			}
			else
			{
				view.findViewById(R.id.information_bank_detail_info).setVisibility(View.GONE);
				view.findViewById(R.id.information_bank_detail_info_more).setVisibility(View.GONE);
				//最底部的边距
				view.findViewById(R.id.information_bank_detail_info_more_bottom).setVisibility(View.GONE);
			}
			//资料更详细属性
			final JSONArray attrArr = jobj
					.getJSONObject("result").optJSONArray("attr_ext");
			// Extended sections are appended to contentLayout in array order, each as a title bar
			// followed by its rows.
			LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.information_bank_detail_content_layout);
			if (null != attrArr)
			{
				// Each attr_ext entry is {key: section title, value: [row objects]}; getJSONArray
				// throws if value is missing, which ends the build there.
				for (int i = 0; i < attrArr.length(); i++)
				{
					JSONObject attr = (JSONObject) attrArr
							.get(i);
					
					RelativeLayout titleLayout = new RelativeLayout(MainService.context);
					LinearLayout.LayoutParams titleLayoutLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UtilTools.dipTopx(MainService.context, 36f));
					titleLayoutLP.leftMargin = UtilTools.dipTopx(MainService.context, 10f);
					titleLayoutLP.rightMargin = UtilTools.dipTopx(MainService.context, 10f);
					titleLayoutLP.topMargin = UtilTools.dipTopx(MainService.context, 10f);
					titleLayout.setLayoutParams(titleLayoutLP);
					titleLayout.setBackgroundResource(R.drawable.activity_information_bank_detail_style5);
					
					ImageView titleImage = new ImageView(MainService.context);
					// The fixed id 1000 lets the title text be placed RIGHT_OF the icon inside
					// this title bar.
					titleImage.setId(1000);
					titleImage.setImageResource(R.drawable.info_icon_1);
					RelativeLayout.LayoutParams titleImageLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					titleImageLP.leftMargin = UtilTools.dipTopx(MainService.context, 10f);
					titleImageLP.addRule(RelativeLayout.CENTER_VERTICAL);
					titleImage.setLayoutParams(titleImageLP);
					titleLayout.addView(titleImage);
					
					TextView titleText = new TextView(MainService.context);
					RelativeLayout.LayoutParams titleTextLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
					titleTextLP.leftMargin = UtilTools.dipTopx(MainService.context, 10f);
					titleTextLP.addRule(RelativeLayout.RIGHT_OF,titleImage.getId());
					titleText.setLayoutParams(titleTextLP);
					titleText.setGravity(Gravity.CENTER_VERTICAL);
					titleText.setText(attr.getString("key"));
					titleText.setTextColor(Color.BLACK);
					titleText.setTextSize(16f);
					
					titleLayout.addView(titleText);
					
					contentLayout.addView(titleLayout);
					
					// 详细属性
					JSONArray arr = attr.getJSONArray("value");
					for (int j = 0; j < arr.length(); j++)
					{
						JSONObject obj = (JSONObject) arr.get(j);
						if (!obj.getString("value").startsWith("http://") && !obj.getString("value").startsWith("https://"))
						{	
							
							RelativeLayout rl = new RelativeLayout(MainService.context);
							LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							rlp.leftMargin = UtilTools.dipTopx(MainService.context, 10f);
							rlp.rightMargin = UtilTools.dipTopx(MainService.context, 10f);
							rl.setLayoutParams(rlp);
							//最后一项使用底部背景
							if(j == arr.length() - 1)
							{	
								rl.setBackgroundResource(R.drawable.activity_information_bank_detail_style10);
							}
							else
							{
								switch(j % 4)
								{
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
							
							TextView text1 = new TextView(MainService.context);
							// Ids 1 and 2 let the value column or grid be placed RIGHT_OF text1
							// inside this row; text1 is only added when the key is non-empty.
							text1.setId(1);
							
							TextView text2 = new TextView(MainService.context);
							text2.setId(2);
							
							if(!obj.getString("key").equals(""))
							{	
								// The key column is a quarter of the screen width, e.g. 1080 px
								// gives 270 px, and 36 dp tall.
								RelativeLayout.LayoutParams text1LayoutParams = new RelativeLayout.LayoutParams(UtilTools.getDefaultDisplayWidth(MainService.mWindowManager)/4*1, UtilTools.dipTopx(MainService.context, 36f));
								text1.setLayoutParams(text1LayoutParams);
								
								// Keys longer than 6 characters are cut to their first 6, e.g.
								// "Attack Speed" becomes "Attack".
								if (obj.getString("key").length() > 6)
								{
									text1.setText(obj.getString("key")
											.substring(0, 6));
								}
								else
								{
									text1.setText(obj.getString("key"));
								}
								
								text1.setSingleLine(true);
								text1.setTextColor(Color.parseColor("#f3943b"));
								text1.setTextSize(14f);
								text1.setGravity(Gravity.CENTER);
								
								rl.addView(text1);
							}
							
							// A string value becomes a wrapping text column; a JSONObject value
							// shaped {key:"1", value:[[cell, …], …]} becomes a grid; any other
							// value leaves only the key.
							if(obj.get("value") instanceof String)
							{
								RelativeLayout.LayoutParams text2LayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
								
								text2LayoutParams.addRule(RelativeLayout.RIGHT_OF, text1.getId());
							
								text2.setLayoutParams(text2LayoutParams);
								text2.setText(obj.getString("value"));
								text2.setTextColor(Color.BLACK);
								text2.setTextSize(14f);
								text2.setMinHeight(UtilTools.dipTopx(MainService.context, 36f));
								text2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
								
								//最后一项使用底部背景
								if(j == arr.length() - 1)
								{	
									text2.setBackgroundResource(R.drawable.activity_information_bank_detail_style12);
								}
								else
								{
									text2.setBackgroundResource(R.drawable.activity_information_bank_detail_style11);
								}
								
								// Left padding is 10 dp, while the other three sides are 10 raw
								// pixels.
								text2.setPadding(UtilTools.dipTopx(MainService.context, 10f), 10, 10, 10);
								
								rl.addView(text2);
							}
							else if(obj.opt("value") instanceof JSONObject)
							{
								JSONObject tempJsonObject = obj.optJSONObject("value");
								if(tempJsonObject.opt("value") instanceof JSONArray)
								{	
									// Only key "1" renders a grid; any other key adds nothing
									// beside the key column.
									if(tempJsonObject.opt("key").toString().equals("1"))
									{
										LinearLayout svll = new LinearLayout(MainService.context);
										RelativeLayout.LayoutParams svlllp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
										svlllp.addRule(RelativeLayout.RIGHT_OF, text1.getId());
										svll.setLayoutParams(svlllp);
										svll.setOrientation(LinearLayout.VERTICAL);
										
										//最后一项使用底部背景
										if(j == arr.length() - 1)
										{	
											svll.setBackgroundResource(R.drawable.activity_information_bank_detail_style12);
										}
										else
										{
											svll.setBackgroundResource(R.drawable.activity_information_bank_detail_style11);
										}
										
										rl.addView(svll);
										
										final JSONArray cellArr1 = obj.optJSONObject("value").optJSONArray("value");
										// Each inner array is one horizontal row of cells; http(s)
										// cells become 50×40 dp images and all other cells become
										// single-line text.
										for(int k = 0;k < cellArr1.length();k++)
										{
											JSONArray cellArr2 = obj.optJSONObject("value").optJSONArray("value").optJSONArray(k);
											LinearLayout cellll = new LinearLayout(MainService.context);
											LinearLayout.LayoutParams celllllp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
											cellll.setLayoutParams(celllllp);
											cellll.setOrientation(LinearLayout.HORIZONTAL);
											
											svll.addView(cellll);
											
											for(int l = 0;l < cellArr2.length();l++)
											{	
												if(cellArr2.getString(l).startsWith("http://") || cellArr2.getString(l).startsWith("https://"))
												{	
													SmartImageView img = new SmartImageView(MainService.context);
													UtilTools.setImageFileAddr(MainService.context, img, MainService.mgName, cellArr2.getString(l));
													LinearLayout.LayoutParams imglp = new LinearLayout.LayoutParams(UtilTools.dipTopx(MainService.context, 50f), UtilTools.dipTopx(MainService.context, 40f));
													imglp.gravity = Gravity.CENTER_VERTICAL;
													imglp.topMargin = UtilTools.dipTopx(MainService.context, 3f);
													imglp.bottomMargin = UtilTools.dipTopx(MainService.context, 3f);
													img.setScaleType(ScaleType.FIT_CENTER);
													img.setLayoutParams(imglp);
													cellll.addView(img);
			
												}
												else
												{
													TextView tv = new TextView(MainService.context);
													LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
													tv.setLayoutParams(tvlp);
													tv.setGravity(Gravity.CENTER);
													tv.setText(cellArr2.getString(l));
													tv.setTextColor(Color.BLACK);
													tv.setTextSize(16f);
													tv.setSingleLine();
													
													cellll.addView(tv);
												}
											}
										}
									}
								}
							}
							
							contentLayout.addView(rl);							
						}
						else
						{								
							// Image rows add a centered red caption from the key, then a 540 px
							// frame holding a 500 px tall FIT_CENTER image; the last row also gets
							// a 10 dp bottom margin and the bottom-cap background.
							TextView name1 = new TextView(MainService.context);
							LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UtilTools.dipTopx(MainService.context, 36f));
							ll2.leftMargin = UtilTools.dipTopx(MainService.context, 10f);
							ll2.rightMargin = UtilTools.dipTopx(MainService.context, 10f);
							name1.setLayoutParams(ll2);
							name1.setGravity(Gravity.CENTER);
							name1.setText(obj.getString("key"));
							name1.setTextColor(Color.parseColor("#d20035"));
							name1.setTextSize(16f);
							name1.setBackgroundResource(R.drawable.activity_information_bank_detail_style13);
							
							contentLayout.addView(name1);
							
							RelativeLayout imgBG = new RelativeLayout(MainService.context);
							LinearLayout.LayoutParams imgBGlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 540);
							imgBGlp.leftMargin = UtilTools.dipTopx(MainService.context, 10f);
							imgBGlp.rightMargin = UtilTools.dipTopx(MainService.context, 10f);
							if(j == arr.length() - 1)
							{	
								imgBGlp.bottomMargin = UtilTools.dipTopx(MainService.context, 10f);
							}
							imgBG.setLayoutParams(imgBGlp);
							imgBG.setGravity(Gravity.CENTER);
							//最后一项使用底部背景
							if(j == arr.length() - 1)
							{	
								imgBG.setBackgroundResource(R.drawable.activity_information_bank_detail_style14);
							}
							else
							{
								imgBG.setBackgroundResource(R.drawable.activity_information_bank_detail_style13);
							}
							contentLayout.addView(imgBG);
							
							SmartImageView img = new SmartImageView(MainService.context);
							UtilTools.setImageFileAddr(MainService.context, img, MainService.mgName, obj.getString("value"));
							LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 500);
							ll1.gravity = Gravity.CENTER;
							img.setScaleType(ScaleType.FIT_CENTER);
							img.setLayoutParams(ll1);
							imgBG.addView(img);
						}

					}
				}
			}
		}
		catch (Exception e)
		{
			Toast.makeText(MainService.context, "请求异常", Toast.LENGTH_SHORT).show();
		}
	}

}
