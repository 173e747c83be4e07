package com.garmenia.fundation;

/**
 * Turns the body of a response into the object handed to
 * {@link RequestResultCallback#onSuccess(Object)}.
 */
public abstract class BaseParser {

	/**
	 * @param body the whole response body, e.g. {"result":"1","data":...};
	 *             AsyncHttpPost calls it only when "result" is "1"
	 * @throws Exception when the body cannot be read; AsyncHttpPost then calls onFail
	 */
	public abstract Object parse(String body) throws Exception;
}
