/*
 * Opens a category page as a floating overlay window when a view is clicked, and fills its list
 * from JSON for the given action. Each click records statistics, inflates the page and pushes it
 * onto the shared MainFloatView.floatInformationBankCateList stack, optionally replacing the
 * current top entry. The JSON comes from the finished download folder, from a cache file named by
 * the MD5 of action, or from an HTTP request run on a background thread that reports back through
 * a Handler. createContent parses that JSON, adds a filter header when filter or sort options
 * exist, and sets the list adapter. MainService.addView shows the page as the last step of
 * onClick, so data read from a file is already in place when it appears.
 */
package com.brivolio.mobilegamedata.Listener;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.adapter.InformationBankCateListAdapter;
import com.brivolio.mobilegamedata.download.FileDownLoader;
import com.brivolio.mobilegamedata.floatview.MainFloatView;
import com.brivolio.mobilegamedata.helper.CommuHandlerThread;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.service.MainService;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

public class InformationBankCateOnClick implements OnClickListener{

	/**
	 * Sent to CommuHandlerThread as the request, and hashed with MD5 to name the cache file.
	 */
	String action;
	String informationBankCateName;
	/**
	 * Each click overwrites this field. The back handler reads the field, so it acts on the page
	 * from the most recent click.
	 */
	View view;
	LayoutInflater mLayoutInflater;
	/**
	 * The list that createContent fills. The back handler points it at the list of whichever page
	 * is on top after a pop.
	 */
	ListView cate_item_list;
	/**
	 * When true, the current top page is swapped out for the new one, and the new page skips the
	 * fade-in.
	 */
	Boolean isRemoveLastView;
	
	public InformationBankCateOnClick(Boolean isRemoveLastView,String action,String informationBankCateName){
		this.action = action;
		this.informationBankCateName = informationBankCateName;
		this.isRemoveLastView = isRemoveLastView;
	}
	@SuppressLint("HandlerLeak")
	@Override
	public void onClick(View v) {
		UtilTools.viewCannotQuicklyClick(v);
		StatisticsHelper.floatView(MainService.context,MainService.mgName,
				"showInformationBankCate");
		StatService.onEvent(
				MainService.context,
				"showInformationBankCate",
				new StringBuilder()
						.append(MainService.curr_AppName)
						.append("/")
						.append(informationBankCateName)
						.toString(), 1);
		mLayoutInflater = LayoutInflater.from(MainService.context);
		view = mLayoutInflater.inflate(R.layout.information_bank_cate, null);
		cate_item_list = (ListView) view.findViewById(R.id.information_bank_cate_item_list);
		if(isRemoveLastView){
			// This needs a non-empty stack. With three pages open, index 2 is taken off the window
			// and out of the list, then the add below brings the size back to 3.
			MainService.mWindowManager.removeView(MainFloatView.floatInformationBankCateList.get(MainFloatView.floatInformationBankCateList.size()-1));
			MainFloatView.floatInformationBankCateList.remove(MainFloatView.floatInformationBankCateList.size()-1);
		}
		MainFloatView.floatInformationBankCateList.add(view);
		if(!isRemoveLastView){
			// One 500 ms fade from 0 to 1 is shared by the content, bar and title bar, so the
			// three appear together.
			AlphaAnimation animation = new AlphaAnimation(0f, 1f);
			animation.setDuration(500);
			view.findViewById(R.id.information_bank_cate_content).startAnimation(animation);
			view.findViewById(R.id.information_bank_cate_bar).startAnimation(animation);
			view.findViewById(R.id.information_bank_cate_title_bar).startAnimation(animation);
		}
		view.findViewById(R.id.information_bank_cate_game_back)
		.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilTools.viewCannotQuicklyClick(v);
				MainFloatView.gameBack();
			}
		});
		// 返回
		view.findViewById(R.id.information_bank_cate_back).setOnClickListener(
				new OnClickListener() {
					public void onClick(View view) {
						UtilTools.viewCannotQuicklyClick(view);
						if (MainService.mWindowManager != null
								&& InformationBankCateOnClick.this.view != null) {
							// The reverse fade runs before removal. setFillAfter keeps the page
							// invisible between the end of the fade and removeView.
							AlphaAnimation animation = new AlphaAnimation(1f,
									0f);
							animation.setFillAfter(true);
							animation.setDuration(500);
							animation.setAnimationListener(new AnimationListener() {
								public void onAnimationStart(
										Animation animation) {
								}
								public void onAnimationRepeat(
										Animation animation) {
								}
								public void onAnimationEnd(
										Animation animation) {
									MainService.mWindowManager
											.removeView(InformationBankCateOnClick.this.view);
									// Pops the top entry, which assumes this page is still the top
									// of the stack.
									MainFloatView.floatInformationBankCateList
											.remove(MainFloatView.floatInformationBankCateList
													.size() - 1);
									if (MainFloatView.floatInformationBankCateList != null
											&& MainFloatView.floatInformationBankCateList
													.size() > 0) {
										// Points the list field back at the page now on top, so
										// later createContent calls fill a list that is still
										// shown.
										cate_item_list = (ListView) MainFloatView.floatInformationBankCateList
												.get(MainFloatView.floatInformationBankCateList
														.size() - 1)
												.findViewById(
														R.id.information_bank_cate_item_list);
									}
								}
							});
							InformationBankCateOnClick.this.view.findViewById(
									R.id.information_bank_cate_bar)
									.startAnimation(animation);
							InformationBankCateOnClick.this.view.findViewById(
									R.id.information_bank_cate_title_bar)
									.startAnimation(animation);
							InformationBankCateOnClick.this.view.findViewById(
									R.id.information_bank_cate_content)
									.startAnimation(animation);
						}
					}
				});
		TextView title_name = (TextView) view
				.findViewById(R.id.information_bank_cate_title);
		title_name.setText(informationBankCateName);
		// 下载管理器
		boolean hasDown = FileDownLoader.getInstance(MainService.context)
				.isFinish(MainService.mgName);
		// The cache name depends only on action, so the same action always maps to the same .json
		// file.
		String fileMd5 = UtilTools.md5(action);
		String path = UtilTools.getAppFilePath(MainService.context, "mgdata")
				+ "/database/json/";
		String filepathname = path + fileMd5 + ".json";
		// 原始文件
		if (hasDown) {
			FileInputStream fis;
			try {
				// The downloaded copy lives under the mgName folder. available() sizes the buffer,
				// and a single read loads the whole file, which is decoded with the platform
				// default charset.
				fis = new FileInputStream(UtilTools.getAppFilePath(
						MainService.context, "mgdata")
						+ MainService.mgName
						+ "/database/json/"
						+ fileMd5 + ".json");
				byte[] b = new byte[fis.available()];
				fis.read(b);
				fis.close();
				createContent(new String(b));
			} catch (Exception e) {
				// A read or parse failure shows the error toast and hides the spinner, but the
				// empty page is still added below.
				e.printStackTrace();
				Toast.makeText(MainService.context, "请求异常", Toast.LENGTH_SHORT).show();
				view.findViewById(R.id.information_bank_cate_proBar).setVisibility(View.GONE);
			}
		}
		// 缓存文件
		else {
			File file = new File(filepathname);
			if (file.exists()) {
				try {
					FileInputStream fis = new FileInputStream(file);
					byte[] b = new byte[fis.available()];
					fis.read(b);
					fis.close();
					// Errors while parsing the cache are ignored here, because createContent
					// already handles its own failures.
					createContent(new String(b));
				} catch (Exception e) {
				}
				// This call runs whether or not the cached read succeeded.
				UtilTools.getHtmlCopyToSDCard(action, path, file);
			} else {
				// 执行http操作
				CommuHandlerThread comht = new CommuHandlerThread(action,
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								// A what of zero or less means failure. A positive value carries
								// the JSON string under the "result" key of the message data.
								if (msg.what <= 0) {
									Toast.makeText(MainService.context,
											"请求异常", Toast.LENGTH_SHORT).show();
									InformationBankCateOnClick.this.view.findViewById(
											R.id.information_bank_cate_proBar)
											.setVisibility(View.GONE);
								} else {
									String strResult = msg.getData().getString(
											"result");
									// A null result changes nothing on the page.
									if (strResult != null) {
										try {
											createContent(strResult);
										} catch (Exception e) {
										}
									}
								}
							}
						});
				// The Handler was created on the thread running onClick, so createContent runs
				// there and not on the worker thread.
				new Thread(comht).start();
				// This runs right after the thread starts, before any response can have arrived.
				UtilTools.getHtmlCopyToSDCard(action, path, file);
			}
		}
		MainService.addView(view, true);
	
		
	}
	
	/**
	 * Builds the filter header (when filter data exists) and the item list from the JSON result.
	 * @param result
	 */
	@SuppressWarnings("deprecation")
	protected void createContent(final String result) {
			// A parse or layout error shows the failure toast and hides the progress bar; the
			// list stays empty.
			try {
				// The JSON must contain a top-level "result" object. If it is missing,
				// getJSONObject throws and the catch below handles it.
				JSONObject jobj = new JSONObject(result);
				// The header appears when at least one of filters, filters2 or orderbys is a
				// non-empty array. For example, only a non-empty orderbys still builds all three
				// cells.
				if(jobj.getJSONObject("result").optJSONArray("filters")!=null&&jobj.getJSONObject("result").optJSONArray("filters").length()!=0
						||jobj.getJSONObject("result").optJSONArray("filters2")!=null&&jobj.getJSONObject("result").optJSONArray("filters2").length()!=0
						||jobj.getJSONObject("result").optJSONArray("orderbys")!=null&&jobj.getJSONObject("result").optJSONArray("orderbys").length()!=0){
					final View headerView = mLayoutInflater.inflate(R.layout.information_bank_cate_filter, null);
					final TextView tv1 = (TextView) headerView.findViewById(R.id.filter_text1);
					// Tags 1, 2 and 3 mark the three header cells, which are handed together to
					// each FloatFilterOnClick.
					tv1.setTag(1);
					final TextView tv2 = (TextView) headerView.findViewById(R.id.filter_text2);
					tv2.setTag(2);
					final TextView tv3 = (TextView) headerView.findViewById(R.id.filter_text3);
					tv3.setTag(3);
					final ImageView img1 = (ImageView) headerView.findViewById(R.id.filter_ico1);
					final ImageView img2 = (ImageView) headerView.findViewById(R.id.filter_ico2);
					final ImageView img3 = (ImageView) headerView.findViewById(R.id.filter_ico3);
					final LinearLayout ll = (LinearLayout) headerView.findViewById(R.id.filter_content);
					final RelativeLayout rl = (RelativeLayout) headerView.findViewById(R.id.filter_hidden);
					// Tapping this area resets all three icons and texts to their idle look,
					// empties the option container and hides the area itself.
					rl.setOnClickListener(new OnClickListener() {
						@SuppressWarnings("deprecation")
						@Override
						public void onClick(View v) {
							img1.setImageResource(R.drawable.filter2);
							img2.setImageResource(R.drawable.filter2);
							img3.setImageResource(R.drawable.filter2);
							tv1.setTextColor(Color.parseColor("#000000"));
							tv2.setTextColor(Color.parseColor("#000000"));
							tv3.setTextColor(Color.parseColor("#000000"));
							ll.removeAllViews();
							v.setVisibility(View.GONE);
						}
					});
					//选项数据不为空
					if(jobj.getJSONObject("result").optJSONArray("filters")!=null&&jobj.getJSONObject("result").optJSONArray("filters").length()!=0){
						// An empty or missing "filter" value shows the default label for cell 1.
						if(jobj.getJSONObject("result").optString("filter","").equals("")){
							tv1.setText("全部");
						}else{
							tv1.setText(jobj.getJSONObject("result").optString("filter",""));
						}
						// Each cell with options gets its own FloatFilterOnClick holding the
						// shared header views, its current value and its options array. Cells
						// without options only get a default label and no listener.
						tv1.setOnClickListener(new FloatFilterOnClick(img1,img2,img3,tv1,tv2,tv3, mLayoutInflater, ll, rl,
								jobj.getJSONObject("result").optString("filter",""),jobj.getJSONObject("result").optJSONArray("filters"),informationBankCateName));
					}else{
						tv1.setText("全部");
					}
					//选项数据不为空
					if(jobj.getJSONObject("result").optJSONArray("filters2")!=null&&jobj.getJSONObject("result").optJSONArray("filters2").length()!=0){
						// Unlike cell 1, cell 2 shows filter2 as given, even when it is empty.
						tv2.setText(jobj.getJSONObject("result").optString("filter2",""));
						tv2.setOnClickListener(new FloatFilterOnClick(img1,img2,img3,tv1,tv2,tv3, mLayoutInflater, ll, rl,
								jobj.getJSONObject("result").optString("filter2",""),jobj.getJSONObject("result").optJSONArray("filters2"),informationBankCateName));
					}else{
						tv2.setText("全部");
					}
					//选项数据不为空
					if(jobj.getJSONObject("result").optJSONArray("orderbys")!=null&&jobj.getJSONObject("result").optJSONArray("orderbys").length()!=0){
						tv3.setText(jobj.getJSONObject("result").optString("orderby_type",""));
						tv3.setOnClickListener(new FloatFilterOnClick(img1,img2,img3,tv1,tv2,tv3, mLayoutInflater, ll, rl,
								jobj.getJSONObject("result").optString("orderby_type",""),jobj.getJSONObject("result").optJSONArray("orderbys"),informationBankCateName));
					}else{
						tv3.setText("默认排序");
					}
					// The header is added before setAdapter, which older ListView versions
					// require.
					cate_item_list.addHeaderView(headerView);
				}
				view.findViewById(R.id.information_bank_cate_proBar)
				.setVisibility(View.GONE);
				// The adapter receives the whole parsed object and the category name, and the
				// spinner is already hidden by this point.
				cate_item_list.setAdapter(new InformationBankCateListAdapter(jobj,informationBankCateName));
			} catch (Exception e) {
				// Any JSON or layout error ends here. The list keeps no adapter, and nothing is
				// rethrown to the caller.
				Toast.makeText(MainService.context, "请求异常", Toast.LENGTH_SHORT).show();
				view.findViewById(R.id.information_bank_cate_proBar).setVisibility(View.GONE);
			}
		
	}
}
