package com.garmenia.jinmuzhi.ui.findbaomu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.garmenia.jinmuzhi.R;
import com.garmenia.views.TitleBarView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a service date from today on and returns it as "Date" (yyyyMMdd, sent to the server) and
 * "Date_display" (yyyy年MM月dd日, shown).
 */
public class SeleDateActivity extends Activity {
	private DatePicker datePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findbaomu_sele_date);
		TitleBarView header = (TitleBarView) findViewById(R.id.header);
		header.setTitleText("选择日期");
		header.setBtnLeft(R.drawable.back_arrow);
		header.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		datePicker = (DatePicker) findViewById(R.id.date_picker);
		// Past days can't be booked; a second's margin keeps today itself selectable.
		datePicker.setMinDate(System.currentTimeMillis() - 1000);
	}

	public void confirm(View view) {
		Calendar date = Calendar.getInstance();
		date.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
		Intent data = new Intent();
		data.putExtra("Date", new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(date.getTime()));
		data.putExtra("Date_display",
				new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(date.getTime()));
		setResult(RESULT_OK, data);
		finish();
	}
}
