/*
 * Maps the "data" object to a UserBean and fills in fields the server leaves out.
 */
package com.garmenia.jinmuzhi.actionParser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garmenia.fundation.BaseParser;
import com.garmenia.jinmuzhi.bean.UserBean;

/**
 * shortvcard.action: the user's card in "data" as a UserBean.
 */
public class APshortvcard extends BaseParser {

	@Override
	public Object parse(String body) throws Exception {
		JSONObject json = JSON.parseObject(body);
		// A missing "data" gives null, which fill returns unchanged.
		return fill(json.getObject("data", UserBean.class));
	}

	/**
	 * 补全后台不返回的字段：userId、jid 取自 uid，smallAvatar 缺省为 avatar
	 */
	static UserBean fill(UserBean user) {
		if (user == null) {
			return null;
		}
		if (user.getUserId() == null) {
			user.setUserId(user.getUid());
		}
		// Built only when uid exists: uid "42" gives jid "42@ai".
		if (user.getJid() == null && user.getUid() != null) {
			user.setJid(user.getUid() + "@ai");
		}
		// Falls back to the full avatar, which may itself be null.
		if (user.getSmallAvatar() == null) {
			user.setSmallAvatar(user.getAvatar());
		}
		return user;
	}
}
