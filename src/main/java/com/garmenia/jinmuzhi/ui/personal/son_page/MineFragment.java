/*
 * Shows the user's nickname from the app's preference map and makes this fragment the click
 * listener of every entry view. ENTRIES and SCREENS are parallel arrays: the clicked view's id is
 * found in ENTRIES, and the activity at the same index in SCREENS is started. Only the dynamics
 * screen gets an extra, a MinePerson built from the current uid and nickname, which
 * PersonDynamicActivity hands to its list fragment as arguments.
 */
package com.garmenia.jinmuzhi.ui.personal.son_page;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmenia.jinmuzhi.MyApplication;
import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.bean.MinePerson;
import com.garmenia.jinmuzhi.login.PasswordChangeActivity;
import com.garmenia.jinmuzhi.ui.ActNativeMessage;
import com.garmenia.jinmuzhi.ui.activity.ZhuanJiaTuanActivity;
import com.garmenia.jinmuzhi.ui.dynamic.PersonDynamicActivity;
import com.garmenia.jinmuzhi.ui.find.AddFriendActivity;
import com.garmenia.jinmuzhi.ui.order.OrderListActivity;

import java.util.Map;

/**
 * The 我 tab: the user's name and one entry per screen of the user's own.
 */
public class MineFragment extends Fragment implements View.OnClickListener {

	/**
	 * Both arrays must keep the same length and order. An entry added without its screen at the
	 * same index opens the wrong screen or runs past the end of SCREENS.
	 */
	private static final int[] ENTRIES = { R.id.mine_orders, R.id.mine_dynamics,
			R.id.mine_experts, R.id.mine_add_friend, R.id.mine_search,
			R.id.mine_suggest, R.id.mine_password };
	private static final Class<?>[] SCREENS = { OrderListActivity.class,
			PersonDynamicActivity.class, ZhuanJiaTuanActivity.class,
			AddFriendActivity.class, ActNativeMessage.class, SuggestActivity.class,
			PasswordChangeActivity.class };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mine_fragment, container, false);
		((TextView) view.findViewById(R.id.mine_name)).setText(MyApplication
				.getInstance().getPerferceMap().get("nickname"));
		// Every id must exist in mine_fragment. Otherwise findViewById returns null and this line
		// throws.
		for (int id : ENTRIES) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// A linear search by id. For example, mine_suggest sits at index 5, so SuggestActivity
		// opens.
		for (int i = 0; i < ENTRIES.length; i++) {
			if (ENTRIES[i] == v.getId()) {
				Intent intent = new Intent(getActivity(), SCREENS[i]);
				// Classes are compared by identity, which holds because each Class object is
				// unique per loaded class.
				if (SCREENS[i] == PersonDynamicActivity.class) {
					Map<String, String> user = MyApplication.getInstance().getPerferceMap();
					MinePerson person = new MinePerson();
					person.setUid(user.get("uid"));
					person.setName(user.get("nickname"));
					intent.putExtra("person", person);
				}
				startActivity(intent);
			}
		}
	}
}
