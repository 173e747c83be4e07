package com.garmenia.fundation;

import org.apache.http.client.methods.HttpPost;

/**
 * A request that can be aborted through its HttpPost.
 */
public abstract class BaseRequest {

	protected HttpPost request;

	public HttpPost getRequest() {
		return request;
	}
}
