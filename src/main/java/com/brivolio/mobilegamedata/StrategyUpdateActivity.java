/*
 * Lists strategy updates taken from the static MainActivityLocalGames.updateArr, which is shared
 * state that must be filled before this screen opens. When it is null, no adapter is set and the
 * list shows nothing.
 */
package com.brivolio.mobilegamedata;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.brivolio.mgd.ltzj2.R;
import com.brivolio.mobilegamedata.adapter.StrategyUpdateListAdapter;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;

public class StrategyUpdateActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_strategy_update);
		findViewById(R.id.activity_strategy_update_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}

				});

		ListView list = (ListView) findViewById(R.id.activity_strategy_update_list);

		// The array is read once here; later changes to the static field do not replace the
		// adapter.
		if (MainActivityLocalGames.updateArr != null) {
			list.setAdapter(new StrategyUpdateListAdapter(getBaseContext(),
					MainActivityLocalGames.updateArr));
		}

		StatisticsHelper.page(this, "客户端/攻略更新");
	}
}
