package com.garmenia.jinmuzhi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.bean.UserBean;

import java.util.List;

/**
 * 通讯录：每行一个好友的名字
 */
public class ContactsAdapter extends BaseAdapter {
	private Context context;
	private List<UserBean> list;

	public ContactsAdapter(Context context, List<UserBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_contacts_item, parent, false);
		}
		((TextView) convertView).setText(list.get(position).getName());
		return convertView;
	}
}
