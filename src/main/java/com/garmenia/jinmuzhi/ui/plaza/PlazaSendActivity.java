package com.garmenia.jinmuzhi.ui.plaza;

import com.garmenia.jinmuzhi.ui.dynamic.DynamicSendActivity;

/** The discover tab's publish screen: the same screen as DynamicSendActivity. */
public class PlazaSendActivity extends DynamicSendActivity {
}
