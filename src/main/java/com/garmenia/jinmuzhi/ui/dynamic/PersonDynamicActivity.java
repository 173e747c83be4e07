/*
 * Puts a PersonDynamicListFragment in as the whole content view and hands it the launching
 * intent's extras as its arguments.
 */
package com.garmenia.jinmuzhi.ui.dynamic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Hosts PersonDynamicListFragment; the intent's extras ("person") become its arguments.
 */
public class PersonDynamicActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on a fresh start: after recreation the fragment manager restores the fragment
		// already added, and adding again would stack a second copy.
		if (savedInstanceState == null) {
			Fragment fragment = new PersonDynamicListFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, fragment).commit();
		}
	}
}
