/*
 * Lists the names from the plaza_cities array resource. A tap stores the name under "city" in
 * LoginPref and returns it as the extra "city" with RESULT_OK, and the back button leaves the
 * stored city unchanged. DynamicSendActivity sends the stored value as location, and
 * ActivityListFragment sends it as city and reloads when it sees a new value.
 */
package com.garmenia.jinmuzhi.ui.plaza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.utils.PreferenceUtils;
import com.garmenia.views.TitleBarView;

/**
 * Picks a city from the list; the choice is kept in LoginPref ("city") and returned as the
 * extra "city".
 */
public class SelectCityActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plaza_select_city);
		TitleBarView titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
		titleBar.setBtnLeft(R.drawable.back_arrow);
		titleBar.setTitleText(R.string.plaza_select_city);
		titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Final so the listener can index it. The ArrayAdapter shows the array in order, so the
		// tapped position is the array index.
		final String[] cities = getResources().getStringArray(R.array.plaza_cities);
		ListView listView = (ListView) findViewById(R.id.plaza_city_list);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, cities));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stored before finishing, so screens that read LoginPref later see the new city
				// even when they never get this result.
				PreferenceUtils.getInstance(SelectCityActivity.this, "LoginPref").put("city",
						cities[position]);
				setResult(RESULT_OK, new Intent().putExtra("city", cities[position]));
				finish();
			}
		});
	}
}
