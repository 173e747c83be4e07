/*
 * Lets the user type a special requirement and returns the trimmed text as "content" with
 * RESULT_OK. The back button finishes with no result set.
 */
package com.garmenia.jinmuzhi.ui.findbaomu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.garmenia.jinmuzhi.R;
import com.garmenia.views.TitleBarView;

/**
 * A text box for the special requirement of a booking, returned as "content".
 */
public class SpecRequireActivity extends Activity {
	private EditText et_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findbaomu_spec_require);
		TitleBarView header = (TitleBarView) findViewById(R.id.header);
		header.setTitleText("特殊要求");
		header.setBtnLeft(R.drawable.back_arrow);
		header.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_content = (EditText) findViewById(R.id.et_content);
	}

	/**
	 * An empty box is allowed: an empty string is still returned with RESULT_OK, unlike the
	 * address screen, which refuses an empty detail address.
	 */
	public void confirm(View view) {
		Intent data = new Intent();
		data.putExtra("content", et_content.getText().toString().trim());
		setResult(RESULT_OK, data);
		finish();
	}
}
