/*
 * An immutable name/value pair that AsyncHttpPost turns into one form field.
 */
package com.garmenia.fundation.utils;

/**
 * One form field of an AsyncHttpPost.
 */
public class RequestParameter {

	private String name;
	private String value;

	public RequestParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
