/*
 * Turns the "data" of a friend-list or search answer into UserBeans, each completed by
 * APshortvcard.fill.
 */
package com.garmenia.jinmuzhi.actionParser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garmenia.fundation.BaseParser;
import com.garmenia.jinmuzhi.bean.UserBean;

import java.util.ArrayList;

/**
 * friendlist.action: the friends in "data" (an array, or an object holding it under "list") as an
 * ArrayList&lt;UserBean&gt;.
 */
public class APgetFriendListParse extends BaseParser {

	@Override
	public Object parse(String body) throws Exception {
		// get keeps "data" untyped so readUsers can accept either an array or an object.
		return readUsers(JSON.parseObject(body).get("data"));
	}

	static ArrayList<UserBean> readUsers(Object data) {
		// An object yields its "list" array; null stays null; any other type throws
		// ClassCastException.
		JSONArray array = data instanceof JSONObject ? ((JSONObject) data).getJSONArray("list") : (JSONArray) data;
		ArrayList<UserBean> users = new ArrayList<UserBean>();
		// Null or a missing list gives an empty list, never null.
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				users.add(APshortvcard.fill(array.getObject(i, UserBean.class)));
			}
		}
		return users;
	}
}
