package com.garmenia.jinmuzhi.ui.plaza;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmenia.jinmuzhi.R;

/**
 * A page whose view comes from setBaseView(). Clicks on btn_left, btn_right and msgLayout go to
 * click(View) unless initView sets its own listener. The base never calls initData: each
 * subclass calls it when it is ready to load.
 */
public abstract class BaseViewPageFragment extends Fragment implements View.OnClickListener
{
	protected View baseView;

	protected abstract View setBaseView();

	protected abstract void initView();

	protected abstract void initData();

	protected void click(View view)
	{
	}

	@Override
	public void onClick(View view)
	{
		click(view);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		if (baseView == null)
		{
			baseView = setBaseView();
			for (int id : new int[] { R.id.btn_left, R.id.btn_right, R.id.msgLayout })
			{
				View v = baseView.findViewById(id);
				if (v != null)
					v.setOnClickListener(this);
			}
			initView();
		}
		else if (baseView.getParent() != null)
		{
			// A pager page comes back with the view it had: take it off the old parent first.
			((ViewGroup) baseView.getParent()).removeView(baseView);
		}
		return baseView;
	}
}
