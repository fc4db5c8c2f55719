/*
 * Toggles the search-category popup in the given root view: a VISIBLE popup is set to GONE, and
 * any other state, GONE or INVISIBLE, makes it visible.
 */
package com.brivolio.mobilegamedata.Listener;

import android.view.View;
import android.view.View.OnClickListener;

import com.brivolio.mgd.ltzj2.R;

public class MainFloatViewSearchCateOnClick implements OnClickListener
{

	View view;

	public MainFloatViewSearchCateOnClick(View view)
	{
		this.view = view;
	}

	@Override
	public void onClick(View v)
	{
		if (view.findViewById(R.id.two_search_cate_float).getVisibility() == View.VISIBLE)
		{

			view.findViewById(R.id.two_search_cate_float).setVisibility(
					View.GONE);

		}
		else
		{
			view.findViewById(R.id.two_search_cate_float).setVisibility(
					View.VISIBLE);

		}
	}
}
