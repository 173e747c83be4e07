package com.garmenia.fundation.http;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Answers of HttpRestClient, called on the main thread. A 200 answer whose body is a JSON object
 * goes to onSuccess; anything else (no connection, another status, a body that is not a JSON
 * object) goes to all three onFailure methods, so whichever one a handler overrides is called.
 */
public class JsonHttpResponseHandler {

	public void onSuccess(JSONObject response) {
	}

	public void onFailure(Throwable e, JSONObject errorResponse) {
	}

	public void onFailure(Throwable e, JSONArray errorResponse) {
	}

	/** content is the body, or the error's message when there is no body. */
	public void onFailure(Throwable error, String content) {
	}

	void sendResponse(int status, String body, Throwable error) {
		if (error == null && status != 200) {
			error = new HttpResponseException(status, "HTTP " + status);
		}
		Object json = null;
		if (body != null) {
			try {
				json = new JSONTokener(body.trim()).nextValue();
			} catch (JSONException e) {
				if (error == null) {
					error = e;
				}
			}
		}
		if (error == null) {
			if (json instanceof JSONObject) {
				onSuccess((JSONObject) json);
				return;
			}
			error = new JSONException("not a JSON object: " + body);
		}
		onFailure(error, json instanceof JSONObject ? (JSONObject) json : null);
		onFailure(error, json instanceof JSONArray ? (JSONArray) json : null);
		onFailure(error, body != null ? body : String.valueOf(error.getMessage()));
	}
}
