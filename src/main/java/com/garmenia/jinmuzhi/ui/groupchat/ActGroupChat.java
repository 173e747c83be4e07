package com.garmenia.jinmuzhi.ui.groupchat;

import com.garmenia.jinmuzhi.bean.Group;
import com.garmenia.jinmuzhi.ui.chat.ChartActivity;

/** The chat of a group (extra "toGroup", a Group), titled with the group's name. */
public class ActGroupChat extends ChartActivity {

	@Override
	protected String chatName() {
		return ((Group) getIntent().getSerializableExtra("toGroup")).getName();
	}
}
