/*
 * Picks a symptom for a service type: the "meizi_type" extra is looked up in TYPES, and the string
 * array at the same position of SYMPTOMS fills the list, with the type as the screen title.
 * Tapping a row starts YueSisterListActivity with the type and the chosen symptom as extras; the
 * back arrow just finishes.
 */
package com.garmenia.jinmuzhi.ui.yuesao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garmenia.jinmuzhi.R;
import com.garmenia.views.TitleBarView;

import java.util.Arrays;

/**
 * Lists the symptoms of the service type in the "meizi_type" extra; a tap opens the carers of
 * that type who are good at it.
 */
public class SeleZhengZhuangActivity extends Activity {
	/**
	 * TYPES and SYMPTOMS are parallel, index i of one matching index i of the other, so a new type
	 * needs its array added at the same place.
	 */
	private static final String[] TYPES = { "催乳师", "小儿推拿", "产后康复", "母婴保健师", "育婴师", "育儿嫂" };
	private static final int[] SYMPTOMS = { R.array.zz_cuirushi, R.array.zz_xiaoertuina,
			R.array.zz_chanhoukangfu, R.array.zz_muyingbaojianshi, R.array.zz_yuyingshi,
			R.array.zz_yuersao };
	private String meizi_type;
	private String[] zhengZhuangs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuesao_sele_zheng_zhuang);
		meizi_type = getIntent().getStringExtra("meizi_type");
		// An unknown type has no symptoms and shows an empty list.
		int index = Arrays.asList(TYPES).indexOf(meizi_type);
		zhengZhuangs = index < 0 ? new String[0] : getResources().getStringArray(SYMPTOMS[index]);
		TitleBarView header = (TitleBarView) findViewById(R.id.header);
		header.setTitleText(meizi_type);
		header.setBtnLeft(R.drawable.back_arrow);
		header.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView list = (ListView) findViewById(R.id.lv_zheng_zhuang);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.item_service_area1,
				zhengZhuangs));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SeleZhengZhuangActivity.this,
						YueSisterListActivity.class);
				intent.putExtra("meizi_type", meizi_type);
				// position indexes zhengZhuangs directly because the adapter was built on that
				// same array.
				intent.putExtra("zheng_zhuang", zhengZhuangs[position]);
				startActivity(intent);
			}
		});
	}
}
