/*
 * Shows search results in recycled rows. Each bind fills name, address and small avatar, and sets
 * a fresh click listener on the add button. The listener builds a MinePerson and starts
 * ActAddFriend with both objects as extras.
 */
package com.garmenia.jinmuzhi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.and.base.BaseListAdapter;
import com.garmenia.jinmuzhi.MyApplication;
import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.bean.MinePerson;
import com.garmenia.jinmuzhi.bean.UserBean;
import com.garmenia.jinmuzhi.ui.find.ActAddFriend;

import java.util.List;

/**
 * 按昵称找人的结果：头像、名字、地址，加好友按钮打开 ActAddFriend
 */
public class KeywordSelectPersonAdapter extends BaseListAdapter<UserBean> {
	private Context context;

	public KeywordSelectPersonAdapter(List<UserBean> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per inflated row and kept in a ViewHolder tag, so recycled rows
		// skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_person_item, parent, false);
			holder = new ViewHolder();
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.adapter_iv_avatar);
			holder.tv_name = (TextView) convertView.findViewById(R.id.adapter_tv_name);
			holder.tv_address = (TextView) convertView.findViewById(R.id.adapter_tv_address);
			holder.btn_add = (Button) convertView.findViewById(R.id.adapter_btn_add);
			convertView.setTag(holder);
		} else {
			// A recycled row must come from this adapter's layout for this cast to hold.
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listener sees the user of this bind.
		final UserBean user = list.get(position);
		holder.tv_name.setText(user.getName());
		holder.tv_address.setText(user.getAddress());
		// Uses the small avatar, which fill sets to the full avatar when the server leaves it out.
		MyApplication.imageloader.displayImage(user.getSmallAvatar(), holder.iv_avatar, MyApplication.options);
		// Replaced on every bind, so a recycled row's button acts for its current user, not an
		// earlier one.
		holder.btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ActAddFriend reads the target uid from "user" and shows "person"
				MinePerson person = new MinePerson();
				person.setUid(user.getUid());
				person.setName(user.getName());
				person.setSmallavatar(user.getSmallAvatar());
				person.setAddress(user.getAddress());
				Intent intent = new Intent(context, ActAddFriend.class);
				intent.putExtra("user", user);
				intent.putExtra("person", person);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Static so holders do not keep a reference to the adapter.
	 */
	static class ViewHolder {
		ImageView iv_avatar;
		TextView tv_name;
		TextView tv_address;
		Button btn_add;
	}
}
