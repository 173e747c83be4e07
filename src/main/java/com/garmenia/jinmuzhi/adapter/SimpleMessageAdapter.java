/*
 * Lists conversations with their name and last content, reusing recycled rows through a ViewHolder
 * tag.
 */
package com.garmenia.jinmuzhi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.and.base.BaseListAdapter;
import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.bean.SimpleMessage;

import java.util.List;

/**
 * 会话列表：每行会话名称和最后一条内容
 */
public class SimpleMessageAdapter extends BaseListAdapter<SimpleMessage> {
	private Context context;

	public SimpleMessageAdapter(Context context, List<SimpleMessage> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_message_item, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.adapter_tv_name);
			holder.tv_content = (TextView) convertView.findViewById(R.id.adapter_tv_content);
			// The tag carries the looked-up views to later binds of this recycled row.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getName picks the user's or the group's name by message type, and may be null.
		SimpleMessage msg = list.get(position);
		holder.tv_name.setText(msg.getName());
		// A null content shows an empty text view.
		holder.tv_content.setText(msg.getContent());
		return convertView;
	}

	/**
	 * Static so holders do not keep a reference to the adapter.
	 */
	static class ViewHolder {
		TextView tv_name;
		TextView tv_content;
	}
}
