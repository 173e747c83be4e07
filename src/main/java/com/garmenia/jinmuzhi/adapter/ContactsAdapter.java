/*
 * Lists friends one name per row, reusing recycled rows.
 */
package com.garmenia.jinmuzhi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.and.base.BaseListAdapter;
import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.bean.UserBean;

import java.util.List;

/**
 * 通讯录：每行一个好友的名字
 */
public class ContactsAdapter extends BaseListAdapter<UserBean> {
	private Context context;

	public ContactsAdapter(Context context, List<UserBean> list) {
		this.context = context;
		// Kept by reference and may be null; getCount then reports zero.
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The layout's root is cast to TextView below, so it must be one.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_contacts_item, parent, false);
		}
		((TextView) convertView).setText(list.get(position).getName());
		// A recycled row only has its text replaced.
		return convertView;
	}
}
