package com.garmenia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmenia.jinmuzhi.R;

/**
 * A title bar: a left button (btn_left), a centred title and a right button (btn_right). The
 * buttons start hidden; setting an icon or a text on one, or setCommonTitle, shows it. The right
 * button publishes unless its caller gives it another icon or text (views_title_bar.xml).
 */
public class TitleBarView extends LinearLayout {

	private Button btnLeft;
	private Button btnRight;
	private TextView tvTitle;

	public TitleBarView(Context context) {
		this(context, null);
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.views_title_bar, this, true);
		btnLeft = (Button) findViewById(R.id.btn_left);
		btnRight = (Button) findViewById(R.id.btn_right);
		tvTitle = (TextView) findViewById(R.id.tv_title_bar);
	}

	public Button getLeftBtn() {
		return btnLeft;
	}

	public TextView getCenterTitle() {
		return tvTitle;
	}

	/** Visibilities (View.VISIBLE, INVISIBLE or GONE) of the left button, title and right button. */
	public void setCommonTitle(int leftVisibility, int titleVisibility, int rightVisibility) {
		btnLeft.setVisibility(leftVisibility);
		tvTitle.setVisibility(titleVisibility);
		btnRight.setVisibility(rightVisibility);
	}

	/** An icon alone is a back button: it carries the word too. */
	public void setBtnLeft(int icon) {
		setBtnLeft(icon, "返回");
	}

	public void setBtnLeft(int icon, String text) {
		btnLeft.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		btnLeft.setText(text);
		btnLeft.setVisibility(View.VISIBLE);
	}

	public void setBtnRight(int icon) {
		btnRight.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		btnRight.setText("添加");
		btnRight.setVisibility(View.VISIBLE);
	}

	public void setBtnRightText(String text) {
		btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		btnRight.setText(text);
		btnRight.setVisibility(View.VISIBLE);
	}

	public void setBtnLeftOnclickListener(OnClickListener listener) {
		btnLeft.setOnClickListener(listener);
	}

	public void setBtnRightOnclickListener(OnClickListener listener) {
		btnRight.setOnClickListener(listener);
	}

	public void setTitleText(String text) {
		tvTitle.setText(text);
	}

	public void setTitleText(int resId) {
		tvTitle.setText(resId);
	}
}
