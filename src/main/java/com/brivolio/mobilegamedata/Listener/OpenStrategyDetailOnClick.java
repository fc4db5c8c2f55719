/*
 * A click listener that opens StrategyDetailActivity in a new task. It passes id and mgName as
 * strings and commentCount as an int extra.
 */
package com.brivolio.mobilegamedata.Listener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.brivolio.mobilegamedata.StrategyDetailActivity;

public class OpenStrategyDetailOnClick implements OnClickListener {

	Context context;
	String id;
	String mgName;
	int commentCount;

	public OpenStrategyDetailOnClick(Context context, String mgName, String id, int commentCount) {
		this.context = context;
		this.mgName = mgName;
		this.id = id;
		this.commentCount = commentCount;
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent(context, StrategyDetailActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle b = new Bundle();
		b.putString("id", id);
		b.putString("mgName", mgName);
		// Stored with putInt, so the reader must use getInt.
		b.putInt("commentCount", commentCount);
		i.putExtras(b);
		context.startActivity(i);
	}
}
