/*
 * Small helpers for the XMPP code: a dip-to-pixel conversion passed on to DisplayUtil, and XML
 * escaping.
 */
package com.garmenia.jinmuzhi.xmpp.net.protocol.xmpp.util;

import android.content.Context;

import com.garmenia.jinmuzhi.ui.yuesao.DisplayUtil;

public class Utils {

	public static int dip2px(Context context, float dipValue) {
		return DisplayUtil.dip2px(context, dipValue);
	}

	/**
	 * 转义 XML 文本和属性值中的特殊字符，null 视为空串
	 */
	public static String escape(String s) {
		if (s == null) {
			return "";
		}
		// & is replaced first so the entities added after it are not escaped twice. For example,
		// a<b&'c' becomes a&lt;b&amp;&apos;c&apos;.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}
}
