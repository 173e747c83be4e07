package com.garmenia.jinmuzhi.actionParser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garmenia.fundation.BaseParser;

import java.util.HashMap;

/**
 * searchperson.action: a HashMap&lt;String, Object&gt; with "ub" (the page's people, an
 * ArrayList&lt;UserBean&gt; from data.list) and "more" ("true" while later pages exist).
 */
public class KeywordSelectPersonParse extends BaseParser {

	@Override
	public Object parse(String body) throws Exception {
		JSONObject data = JSON.parseObject(body).getJSONObject("data");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ub", APgetFriendListParse.readUsers(data));
		map.put("more", String.valueOf(data.getBooleanValue("more")));
		return map;
	}
}
