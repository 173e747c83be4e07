/*
 * Ties a support fragment's XMPP listener registration to the fragment's own onCreate and
 * onDestroy rather than to its view. A fragment whose view is torn down and rebuilt therefore
 * keeps receiving events.
 */
package com.garmenia.jinmuzhi.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.XmppEventNotifyManager;

/**
 * 碎片的基类：XmppIsCallbackEnable() 为 true 时自 onCreate 起收 XMPP 回调，onDestroy 时注销。
 */
public abstract class BaseFragment extends Fragment implements IXmppNotify {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (XmppIsCallbackEnable()) {
			XmppEventNotifyManager.getInstence().registerListener(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		XmppEventNotifyManager.getInstence().unRegisterListener(this);
	}
}
