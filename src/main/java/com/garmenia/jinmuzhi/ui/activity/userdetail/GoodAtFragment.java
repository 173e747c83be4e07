package com.garmenia.jinmuzhi.ui.activity.userdetail;

import android.os.Bundle;

/**
 * The carer's good-at list ("goodAtArr"), shown as ServiceAreaFragment shows its areas.
 */
public class GoodAtFragment extends ServiceAreaFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getArguments().putStringArray("serviceAreaArr", getArguments().getStringArray("goodAtArr"));
		super.onCreate(savedInstanceState);
	}
}
