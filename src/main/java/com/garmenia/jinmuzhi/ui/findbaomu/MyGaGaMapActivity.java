/*
 * Collects a service address in three text fields. confirm returns it to the caller with
 * RESULT_OK, and the back button finishes with no result. Only the detail address is required; the
 * area and name fields may come back as empty strings. The coordinates are not taken from anything
 * typed: confirm reads the app-wide Lat and Lng at that moment and turns them into strings.
 */
package com.garmenia.jinmuzhi.ui.findbaomu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garmenia.jinmuzhi.MyApplication;
import com.garmenia.jinmuzhi.R;
import com.garmenia.views.TitleBarView;

/**
 * The service address: province/city/district, street address and building or estate name,
 * returned with the last location fix (MyApplication's Lat and Lng) as "lat" and "lng".
 */
public class MyGaGaMapActivity extends Activity {
	private EditText et_pro_city_area, et_detail_add, et_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findbaomu_address);
		TitleBarView header = (TitleBarView) findViewById(R.id.header);
		header.setTitleText("服务地点");
		header.setBtnLeft(R.drawable.back_arrow);
		header.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_pro_city_area = (EditText) findViewById(R.id.et_pro_city_area);
		et_detail_add = (EditText) findViewById(R.id.et_detail_add);
		et_name = (EditText) findViewById(R.id.et_name);
	}

	public void confirm(View view) {
		String detail_add = et_detail_add.getText().toString().trim();
		// The field was trimmed, so an address of only spaces also counts as empty and keeps the
		// screen open with a toast.
		if (detail_add.length() == 0) {
			Toast.makeText(this, "请填写详细地址..", Toast.LENGTH_SHORT).show();
			return;
		}
		MyApplication app = MyApplication.getInstance();
		Intent data = new Intent();
		data.putExtra("pro_city_area", et_pro_city_area.getText().toString().trim());
		data.putExtra("detail_add", detail_add);
		data.putExtra("name", et_name.getText().toString().trim());
		// These are whatever MyApplication holds when confirm runs, not a location found for the
		// typed address.
		data.putExtra("lat", String.valueOf(app.Lat));
		data.putExtra("lng", String.valueOf(app.Lng));
		setResult(RESULT_OK, data);
		finish();
	}
}
