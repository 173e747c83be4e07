/*
 * Builds itself in code as a centred, clickable horizontal row of a TextView then an ImageView, so
 * no layout file is needed. setProperties has to be called before the tab shows anything, because
 * until then both colours and all three marks are zero; it parses the colours, stores the marks
 * and reapplies the current state, so a state set earlier takes the new look.
 */
package com.garmenia.jinmuzhi.ui.yuesao;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sort tab: a label followed by a mark. State 0 is normal, 1 ascending and 2 selected; states
 * 1 and 2 show the label in the selected colour.
 */
public class SeleMarkView extends LinearLayout {
	private TextView tv_text;
	private ImageView iv_mark;
	private int normalColor, seleColor;
	private int[] marks = new int[3];
	private int currentMarkState = 0;

	public SeleMarkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		setClickable(true);
		tv_text = new TextView(context);
		iv_mark = new ImageView(context);
		addView(tv_text);
		addView(iv_mark);
	}

	public void setProperties(String text, String normalColor, String seleColor,
			int normalMark, int spreadMark, int seleMark) {
		tv_text.setText(text);
		this.normalColor = Color.parseColor(normalColor);
		this.seleColor = Color.parseColor(seleColor);
		marks[0] = normalMark;
		marks[1] = spreadMark;
		marks[2] = seleMark;
		setValue(currentMarkState);
	}

	public void setValue(int state) {
		currentMarkState = state;
		// Any state other than 1 or 2 gets the normal colour and marks[0], so setValue(5) looks
		// like state 0 while getCurrentMarkState still returns 5.
		boolean sele = state == 1 || state == 2;
		tv_text.setTextColor(sele ? seleColor : normalColor);
		iv_mark.setImageResource(marks[sele ? state : 0]);
	}

	public int getCurrentMarkState() {
		return currentMarkState;
	}
}
