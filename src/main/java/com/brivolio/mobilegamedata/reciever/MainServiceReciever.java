/*
 * Turns two broadcast actions into calls on the service's static state. One re-shows the floating
 * icon through MainService.showIcon. The other maps the int extra "type" to one of four static
 * views on MainFloatView and to the id of a text field inside it, then passes that field and
 * MainService.context to UtilTools.createSpeechView. Both paths read statics that MainService
 * fills in onCreate.
 */
package com.brivolio.mobilegamedata.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.floatview.MainFloatView;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.service.MainService;

/**
 * CREATVIEW_ACTION brings the floating icon back; CREATSPEECHVIEW_ACTION starts voice input into
 * the text field of the floating view named by the int extra "type".
 */
public class MainServiceReciever extends BroadcastReceiver {
	public static final String CREATVIEW_ACTION = "com.brivolio.mobilegamedata.CREATVIEW";
	public static final String CREATSPEECHVIEW_ACTION = "com.brivolio.mobilegamedata.CREATSPEECHVIEW";
	/**
	 * Values of the "type" extra. 0, the value read when the extra is missing, matches none of
	 * them.
	 */
	public static final int CREATSPEECHVIEW_TYPE_MAINFLOATVIEWSEARCH = 1;
	public static final int CREATSPEECHVIEW_TYPE_FLOATSEARCHVIEW = 2;
	public static final int CREATSPEECHVIEW_TYPE_FLOATCOMMENTVIEW = 3;
	public static final int CREATSPEECHVIEW_TYPE_FLOATFEEDBACKVIEW = 4;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (CREATVIEW_ACTION.equals(intent.getAction())) {
			MainService.showIcon();
		} else if (CREATSPEECHVIEW_ACTION.equals(intent.getAction())) {
			View view = null;
			int id = 0;
			// A missing or unknown type matches no case, so view stays null and nothing happens.
			// For example, type 3 picks floatCommentView and its float_comment_input field.
			switch (intent.getIntExtra("type", 0)) {
			case CREATSPEECHVIEW_TYPE_MAINFLOATVIEWSEARCH:
				view = MainFloatView.mainFloatView;
				id = R.id.two_search_et;
				break;
			case CREATSPEECHVIEW_TYPE_FLOATSEARCHVIEW:
				view = MainFloatView.floatSearchView;
				id = R.id.float_search_edit;
				break;
			case CREATSPEECHVIEW_TYPE_FLOATCOMMENTVIEW:
				view = MainFloatView.floatCommentView;
				id = R.id.float_comment_input;
				break;
			case CREATSPEECHVIEW_TYPE_FLOATFEEDBACKVIEW:
				view = MainFloatView.floatFeedbackView;
				id = R.id.feed_con;
				break;
			}
			// Covers both an unmatched type and a chosen static view that is itself null.
			if (view != null) {
				// The cast needs the view found under id to be an EditText. Any other view type
				// throws ClassCastException here.
				UtilTools.createSpeechView(MainService.context, (EditText) view.findViewById(id));
			}
		}
	}
}
