package com.brivolio.mobilegamedata.Listener;

import android.view.View;

import com.brivolio.mobilegamedata.floatview.MainFloatView;
import com.brivolio.mobilegamedata.service.MainService;

/** Closes the floating feedback form and puts back the view it replaced. */
public class FeedbackCloseClick implements View.OnClickListener {
	private View feedbackView;
	private View previous;
	private Boolean isFull;

	public FeedbackCloseClick(View feedbackView, View previous, Boolean isFull) {
		this.feedbackView = feedbackView;
		this.previous = previous;
		this.isFull = isFull;
	}

	@Override
	public void onClick(View v) {
		try {
			MainService.mWindowManager.removeView(feedbackView);
		} catch (Exception e) {
		}
		MainFloatView.floatFeedbackView = null;
		MainService.addView(previous, isFull);
	}
}
