/*
 * Collects request fields by name, in insertion order, and turns them into the name/value pairs
 * HttpRestClient encodes.
 */
package com.garmenia.fundation.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The fields HttpRestClient sends, in the order they were put.
 */
public class RequestParams {

	/**
	 * LinkedHashMap keeps put order; putting a key again replaces its value but keeps its first
	 * position.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		// A null key is dropped; a null value is kept.
		if (key != null) {
			params.put(key, value);
		}
	}

	/**
	 * A new list on each call, so changing it does not alter these params.
	 */
	public List<NameValuePair> getParamsList() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return list;
	}

	@Override
	public String toString() {
		return params.toString();
	}
}
