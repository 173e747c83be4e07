package com.and.base;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter over a list held by reference: changes to that list show after notifyDataSetChanged.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected List<T> list = new ArrayList<T>();

	public void setList(List<T> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
