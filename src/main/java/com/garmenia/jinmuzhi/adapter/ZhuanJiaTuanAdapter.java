/*
 * Lists experts with avatar and name, reusing the search-result row layout with its extra parts
 * hidden.
 */
package com.garmenia.jinmuzhi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.and.base.BaseListAdapter;
import com.garmenia.jinmuzhi.MyApplication;
import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.bean.UserBean;

import java.util.List;

/**
 * 专家团：每行一位专家的头像和名字
 */
public class ZhuanJiaTuanAdapter extends BaseListAdapter<UserBean> {
	private Context context;

	public ZhuanJiaTuanAdapter(List<UserBean> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Shares its layout with KeywordSelectPersonAdapter, so the address and button views
			// exist here too.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_person_item, parent, false);
			holder = new ViewHolder();
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.adapter_iv_avatar);
			holder.tv_name = (TextView) convertView.findViewById(R.id.adapter_tv_name);
			// Hidden once at inflation; recycled rows come from this adapter, so they stay hidden.
			convertView.findViewById(R.id.adapter_tv_address).setVisibility(View.GONE);
			convertView.findViewById(R.id.adapter_btn_add).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserBean user = list.get(position);
		holder.tv_name.setText(user.getName());
		// Loads the full avatar, not the small one.
		MyApplication.imageloader.displayImage(user.getAvatar(), holder.iv_avatar, MyApplication.options);
		return convertView;
	}

	/**
	 * Static so holders do not keep a reference to the adapter.
	 */
	static class ViewHolder {
		ImageView iv_avatar;
		TextView tv_name;
	}
}
