/*
 * Reads the login answer's "data" object with fastjson into a map the caller reads by key.
 */
package com.garmenia.jinmuzhi.actionParser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garmenia.fundation.BaseParser;

import java.util.HashMap;

/**
 * login.action: a HashMap&lt;String, String&gt; with uid, token and refresh_token from "data".
 */
public class APLoginParse extends BaseParser {

	@Override
	public Object parse(String body) throws Exception {
		// A missing "data" makes this null and the next line throw, which AsyncHttpPost reports
		// through onFail.
		JSONObject data = JSON.parseObject(body).getJSONObject("data");
		HashMap<String, String> map = new HashMap<String, String>();
		// A missing field is stored as a null value rather than failing.
		map.put("uid", data.getString("uid"));
		map.put("token", data.getString("token"));
		map.put("refresh_token", data.getString("refresh_token"));
		return map;
	}
}
