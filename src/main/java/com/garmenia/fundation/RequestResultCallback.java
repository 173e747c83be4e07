package com.garmenia.fundation;

/**
 * Result of an AsyncHttpPost, called on the request's own thread.
 */
public interface RequestResultCallback {

	/** The parser's result for a body whose "result" is "1". */
	void onSuccess(Object result);

	/** The request or the parser threw. */
	void onFail(Exception e);

	/** The server answered with a "result" other than "1": its "error" object (or the whole body). */
	void onError(Object error);
}
