package com.garmenia.jinmuzhi.ui.findbaomu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Finishes the activity that registered it when a reservation is made (the broadcast
 * "sdfsdgrrdghsdrthgrdhgd" sent by the booking screens).
 */
public class FinishCastsdfsd extends BroadcastReceiver {
	public static final String ACTION = "sdfsdgrrdghsdrthgrdhgd";
	private Activity activity;

	public FinishCastsdfsd(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION.equals(intent.getAction())) {
			activity.finish();
		}
	}
}
