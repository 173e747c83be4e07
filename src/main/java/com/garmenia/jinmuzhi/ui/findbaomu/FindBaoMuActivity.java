package com.garmenia.jinmuzhi.ui.findbaomu;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.garmenia.jinmuzhi.R;
import com.garmenia.jinmuzhi.ui.yuesao.XXPackage;

import java.util.ArrayList;

/**
 * Booking of a long-term carer (母婴保健师, 育婴师, 育儿嫂). It books as FindTempBaoMuActivity does;
 * its packages are counted in days and its detail screen passes the chosen price as "300元"
 * rather than "300元/4次", so the package of that price is preselected here.
 */
public class FindBaoMuActivity extends FindTempBaoMuActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		@SuppressWarnings("unchecked")
		ArrayList<XXPackage> packages = (ArrayList<XXPackage>) getIntent()
				.getSerializableExtra("packageList");
		String price_choice = getIntent().getStringExtra("price_choice");
		if (packages == null) {
			return;
		}
		for (int i = 0; i < packages.size(); i++) {
			if ((packages.get(i).getPrice() + "元").equals(price_choice)) {
				preselect(i);
				return;
			}
		}
	}

	/**
	 * Taps the package cell once the grid has laid it out, as the user would.
	 */
	private void preselect(final int position) {
		final GridView grid_pack = (GridView) findViewById(R.id.grid_pack);
		grid_pack.post(new Runnable() {
			@Override
			public void run() {
				View cell = grid_pack.getChildAt(position - grid_pack.getFirstVisiblePosition());
				if (cell != null) {
					grid_pack.performItemClick(cell, position, position);
				}
			}
		});
	}
}
