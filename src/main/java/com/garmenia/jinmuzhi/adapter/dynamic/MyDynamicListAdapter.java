/*
 * Binds a person's dynamics to recycled rows. The list starts as the base class's empty list and
 * is replaced through setList. Each bind formats the time and picks the praise string by the
 * praised flag.
 */
package com.garmenia.jinmuzhi.adapter.dynamic;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.and.base.BaseListAdapter;
import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.bean.dynamic.DynamicBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 一个人的动态：内容、时间、位置、评论数和赞数（已赞的显示为已赞）
 */
public class MyDynamicListAdapter extends BaseListAdapter<DynamicBean> {
	private Activity activity;
	/**
	 * Minutes precision in the device's time zone: 0 ms shows as the epoch in that zone, for
	 * example "1970-01-01 08:00" at UTC+8.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

	/**
	 * The rows only show data; the fragment and the list view the callers pass are not needed.
	 */
	public MyDynamicListAdapter(Activity activity, Fragment fragment, ListView listView) {
		// Rows use only the activity, for inflating and for string resources.
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_dynamic_item, parent, false);
			holder = new ViewHolder();
			holder.tv_content = (TextView) convertView.findViewById(R.id.adapter_tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.adapter_tv_time);
			holder.tv_location = (TextView) convertView.findViewById(R.id.adapter_tv_location);
			holder.tv_comment = (TextView) convertView.findViewById(R.id.adapter_tv_comment);
			holder.tv_praise = (TextView) convertView.findViewById(R.id.adapter_tv_praise);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DynamicBean dynamic = getItem(position);
		holder.tv_content.setText(dynamic.getContent());
		// datetime is read as milliseconds since the epoch.
		holder.tv_time.setText(format.format(new Date(dynamic.getDatetime())));
		holder.tv_location.setText(dynamic.getLocation());
		// The count fills the placeholder in the string resource.
		holder.tv_comment.setText(activity.getString(R.string.adapter_comment_count, dynamic.getCommentcount()));
		// Only a praised value of 1 picks the already-praised text; any other value shows the
		// plain count.
		holder.tv_praise.setText(activity.getString(dynamic.getPraised() == 1 ? R.string.adapter_praised_count
				: R.string.adapter_praise_count, dynamic.getPraisecount()));
		return convertView;
	}

	static class ViewHolder {
		TextView tv_content;
		TextView tv_time;
		TextView tv_location;
		TextView tv_comment;
		TextView tv_praise;
	}
}
