/*
 * Handles a click that opens a floating feedback panel. It removes the view it was built with from
 * the service window manager after a 300 ms delay, logs which screen the click came from, then
 * inflates the feedback layout and adds it through MainService.addView. On the panel, the submit
 * button sends the trimmed text plus device and app version details as a form POST on a background
 * thread. The back button hands control to FeedbackCloseClick with the original view and isFull,
 * and the speech button broadcasts a request for MainServiceReciever. Context, window manager and
 * statistics names all come from MainService static fields, which must already be set.
 */
package com.brivolio.mobilegamedata.Listener;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.floatview.MainFloatView;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.reciever.MainServiceReciever;
import com.brivolio.mobilegamedata.service.MainService;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class FeedBackClick implements View.OnClickListener{
	View view;
	int come=0;
	Boolean isFull=true;
	String content="";
	EditText text;
	public FeedBackClick(View view,Boolean isFull,int come){
		this.view=view;
		this.isFull=isFull;
		this.come=come;
	}

	@Override
	public void onClick(View v) {
		UtilTools.viewCannotQuicklyClick(v);
		// The old view is removed on a timer thread rather than at once. A failed removal, such as
		// a view no longer attached, is swallowed, and the timer cancels itself after its single
		// run.
		final Timer timer = new Timer();    
		timer.schedule(new TimerTask(){    
		    public void run() {   
		    	try{
		    	MainService.mWindowManager.removeView(view);
		    	}catch(Exception e){
		    		
		    	}
		    	timer.cancel();
          	}    
		}, 300);
		
		// come picks the statistics event: 1 settings, 2 info, 3 information bank, 4 search. Any
		// other value logs nothing but still opens the panel.
		if(come==1){
			StatisticsHelper.floatView(MainService.context,MainService.mgName, "settingFeedback");
			StatService.onEvent(MainService.context, "settingFeedback", MainService.curr_AppName, 1);
		}else if(come==2){
			StatisticsHelper.floatView(MainService.context,MainService.mgName, "infoFeedback");
			StatService.onEvent(MainService.context, "infoFeedback", MainService.curr_AppName, 1);
		}else if(come==3){
			StatisticsHelper.floatView(MainService.context,MainService.mgName, "informationBankFeedback");
			StatService.onEvent(MainService.context, "informationBankFeedback", MainService.curr_AppName, 1);
		}else if(come==4){
			StatisticsHelper.floatView(MainService.context,MainService.mgName, "searchFeedback");
			StatService.onEvent(MainService.context, "searchFeedback", MainService.curr_AppName, 1);
		}
		final View feedbackView=LayoutInflater.from(MainService.context).inflate(R.layout.float_feedback_view, null);
		// Kept in the static MainFloatView.floatFeedbackView, replacing any earlier panel
		// reference.
		MainFloatView.floatFeedbackView=feedbackView;
		View back=feedbackView.findViewById(R.id.back);
		back.setOnClickListener(new FeedbackCloseClick(feedbackView,view,isFull));
		text=(EditText) feedbackView.findViewById(R.id.feed_con);
		ImageButton imgbtn = (ImageButton) feedbackView.findViewById(R.id.feedback_submit);
		imgbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				content=text.getText().toString().trim();
				// Stays "0" if the package lookup fails.
				String version="0";
		           try {
		        	   PackageInfo packageInfo = MainService.context.getPackageManager().getPackageInfo(MainService.context.getPackageName(), 0); 
		        	    version = packageInfo.versionName;
		           } catch (PackageManager.NameNotFoundException e) {
		           }
				// version is reused for the full payload. Colons are stripped only from the user
				// text, e.g. "lag: bad" becomes "lag bad --info(release;brand;model;versionName)".
				version=new StringBuilder(content.replace(":", "")).append(" --info(").append(Build.VERSION.RELEASE).append(";").append(Build.BRAND).append(";").append(Build.MODEL).append(";").append(version).append(")").toString();
				// The check runs on the trimmed text, so whitespace-only input also shows the
				// no_feed_content toast.
				if(content.equals("")){
					Toast.makeText(MainService.context, MainService.context.getString(R.string.no_feed_content),
							Toast.LENGTH_SHORT).show();
				}else if(UtilTools.checkNetworkInfo(MainService.context)==0){
					Toast.makeText(MainService.context, MainService.context.getString(R.string.no_network),
							Toast.LENGTH_SHORT).show();
				}else{
					final String info=version;
					// The request runs off the UI thread. result is true only for HTTP 200, and
					// any exception sets it to false.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Message message = Message.obtain();
							try{
								URL url = new URL(MainService.context.getString(R.string.question_url));   
							    String data = "device=1&app_name=mobilegamedata&content=" + URLEncoder.encode(info, "UTF-8");   
							    // After URL encoding the body is plain ASCII, so the byte count
							    // used for Content-Length equals its character count.
							    byte[] bt = data.getBytes();    
							    HttpURLConnection HttpConn = (HttpURLConnection) url.openConnection();
							    HttpConn.setConnectTimeout(5 * 1000);
							    HttpConn.setRequestMethod("POST"); 
							    HttpConn.setDoOutput(true);
							    HttpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); 
							    HttpConn.setRequestProperty("Content-Length", String.valueOf(bt.length));     
							    OutputStream outStream = HttpConn.getOutputStream();    
							    outStream.write(bt);
							    outStream.flush();
							    outStream.close();
							    if(HttpConn.getResponseCode() == HttpURLConnection.HTTP_OK){
									message.getData().putBoolean("result", true);
								}else{
									message.getData().putBoolean("result", false);
								}
							    HttpConn.disconnect();
							} catch (Exception e) {
								message.getData().putBoolean("result", false);
							}
							
						}
					}).start();
					// The field is cleared and the thanks toast shown at once, before the request
					// completes, so the toast does not reflect the server's answer.
					text.setText("");
					Toast.makeText(MainService.context, MainService.context.getString(R.string.thanks_feedback),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		View.OnClickListener speechOnclick=new View.OnClickListener() {
			public void onClick(View v) {
				Intent i=new Intent(MainServiceReciever.CREATSPEECHVIEW_ACTION);
				Bundle bundle=new Bundle();
				// Tags the broadcast with the floating feedback view type for the receiver.
				bundle.putInt("type", MainServiceReciever.CREATSPEECHVIEW_TYPE_FLOATFEEDBACKVIEW);
				i.putExtras(bundle);
				MainService.context.sendBroadcast(i);
			}
		};
		feedbackView.findViewById(R.id.float_feedback_speech).setOnClickListener(speechOnclick);
		MainService.addView(feedbackView, true);
	}
}
