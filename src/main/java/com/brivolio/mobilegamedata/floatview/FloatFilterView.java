/*
 * Shows a filter panel as a window overlay: a list built by FloatFilterAdapter from the given JSON
 * and category name, above a mask view. On opening, the mask fades in while the title and list
 * slide up by their combined layout height; the cancel text plays the same moves in reverse for
 * 300 ms. The whole view is removed when the mask's fade-out ends. The only state is the inflated
 * view, which is also stored in MainFloatView.floatFilterView.
 */
package com.brivolio.mobilegamedata.floatview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.adapter.FloatFilterAdapter;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.service.MainService;

import org.json.JSONObject;

public class FloatFilterView {

	public FloatFilterView(View previous,JSONObject jobj,String informationBankCateName) {
		StatisticsHelper.floatView(MainService.context, MainService.mgName, "showFilter");
		// 百度统计
		StatService.onEvent(MainService.context, "showFilter",
				MainService.curr_AppName, 1);
		LayoutInflater inflater = LayoutInflater.from(MainService.context);
		final View floatFilterView = inflater.inflate(R.layout.float_filter_view,
				null);
		// Stored in MainFloatView's static field, replacing any earlier filter view reference.
		MainFloatView.floatFilterView=floatFilterView;
		ListView listview=(ListView) floatFilterView.findViewById(R.id.float_filter_list);
		FloatFilterAdapter adapter=new FloatFilterAdapter(jobj, informationBankCateName);
		listview.setAdapter(adapter);
		floatFilterView.findViewById(R.id.float_filter_cancel_text).setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				UtilTools.viewCannotQuicklyClick(v);

				{
					// Removal is tied to the end of the mask fade; the title and list slides share
					// the same 300 ms, so all three finish together before the view leaves the
					// window.
					Animation anim1=new AlphaAnimation(1.0f,0.0f);
					anim1.setDuration(300);
					anim1.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							MainService.mWindowManager.removeView(floatFilterView);
						}
					});
					floatFilterView.findViewById(R.id.float_filter_mask).startAnimation(anim1);
				}
				
				{
					// Slide distance is the sum of the title's and list's layout heights, so both
					// move by the same amount and stay aligned; e.g. title 120 and list 600 give
					// 720 pixels.
					int h1=floatFilterView.findViewById(R.id.float_filter_title).getLayoutParams().height;
					int h2=floatFilterView.findViewById(R.id.float_filter_list).getLayoutParams().height;
					int h12=h1+h2;
					// Moves from dy 0 to h12, pushing the view down below its resting place during
					// the exit.
					Animation anim3=new TranslateAnimation(0,0,0,h12);
					anim3.setDuration(300);
					floatFilterView.findViewById(R.id.float_filter_title).startAnimation(anim3);
				}
				{
					int h1=floatFilterView.findViewById(R.id.float_filter_title).getLayoutParams().height;
					int h2=floatFilterView.findViewById(R.id.float_filter_list).getLayoutParams().height;
					int h12=h1+h2;
					Animation anim4=new TranslateAnimation(0,0,0,h12);
					anim4.setDuration(300);
					floatFilterView.findViewById(R.id.float_filter_list).startAnimation(anim4);
				}

			
			}
																																																																				
		});
		
		MainService.addView(floatFilterView, true);
		
		{
			// Entry mirrors the exit: the mask fades from 0 to 1 over 300 ms.
			Animation anim1=new AlphaAnimation(0.0f,1.0f);
			anim1.setDuration(300);
			floatFilterView.findViewById(R.id.float_filter_mask).startAnimation(anim1);
		}
		
		{
			int h1=floatFilterView.findViewById(R.id.float_filter_title).getLayoutParams().height;
			int h2=floatFilterView.findViewById(R.id.float_filter_list).getLayoutParams().height;
			int h12=h1+h2;
			// Starts h12 pixels below its resting place and ends at 0, the reverse of the cancel
			// slide.
			Animation anim3=new TranslateAnimation(0,0,h12,0);
			anim3.setDuration(300);
			floatFilterView.findViewById(R.id.float_filter_title).startAnimation(anim3);
		}
		{
			int h1=floatFilterView.findViewById(R.id.float_filter_title).getLayoutParams().height;
			int h2=floatFilterView.findViewById(R.id.float_filter_list).getLayoutParams().height;
			int h12=h1+h2;
			Animation anim4=new TranslateAnimation(0,0,h12,0);
			anim4.setDuration(300);
			floatFilterView.findViewById(R.id.float_filter_list).startAnimation(anim4);
		}
	}


}
