/*
 * Each AsyncHttpPost instance carries one form post from start to callback. The constructor only
 * builds the HttpPost, so getRequest works before run. run encodes the parameters, sends them with
 * fixed timeouts, checks the status and the "result" field, and calls exactly one of the three
 * callback methods.
 */
package com.garmenia.fundation;

import android.content.Context;

import com.garmenia.fundation.cacheManager.ConfigCacheUtil;
import com.garmenia.fundation.utils.RequestParameter;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts a UTF-8 form and hands the body to the parser. Run it on DefaultThreadPool; the callback is
 * called on that same thread: onSuccess with the parser's result when "result" is "1", onError with
 * the server's "error" object otherwise, onFail when the request or the parser throws.
 */
public class AsyncHttpPost extends BaseRequest implements Runnable {

	private final BaseParser parser;
	private final List<RequestParameter> parameters;
	private final RequestResultCallback callback;

	public AsyncHttpPost(ConfigCacheUtil.ConfigCacheModel cacheModel, Context context,
			BaseParser parser, String url, List<RequestParameter> parameters,
			RequestResultCallback callback) {
		this.parser = parser;
		this.parameters = parameters;
		this.callback = callback;
		request = new HttpPost(url);
	}

	@Override
	public void run() {
		// Assigned on both branches inside the try; an exception returns early, so it is always
		// set when read below.
		Object result;
		Object error = null;
		try {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// A null parameter list sends an empty form instead of failing.
			if (parameters != null) {
				for (RequestParameter parameter : parameters) {
					pairs.add(new BasicNameValuePair(parameter.getName(), parameter.getValue()));
				}
			}
			request.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			// Ten seconds to connect and thirty seconds between bytes.
			request.setConfig(RequestConfig.custom().setConnectTimeout(10000)
					.setSocketTimeout(30000).build());
			// A new client for every run, closed in the finally even when the status or JSON check
			// throws.
			CloseableHttpClient client = HttpClients.createDefault();
			try {
				HttpResponse response = client.execute(request);
				int status = response.getStatusLine().getStatusCode();
				String body = EntityUtils.toString(response.getEntity(), "UTF-8");
				// A non-200 answer becomes an exception and so reaches onFail.
				if (status != 200) {
					throw new HttpResponseException(status, "HTTP " + status);
				}
				// A body that is not a JSON object throws JSONException here and also goes to
				// onFail.
				JSONObject json = new JSONObject(body);
				// optString turns a numeric 1 into "1" as well, so both forms count as success.
				if ("1".equals(json.optString("result"))) {
					result = parser.parse(body);
				} else {
					result = null;
					error = json.optJSONObject("error");
					// Without an "error" object the whole answer is passed on, so onError never
					// receives null.
					if (error == null) {
						error = json;
					}
				}
			} finally {
				client.close();
			}
		} catch (Exception e) {
			callback.onFail(e);
			// Returning here keeps onFail from being followed by onError or onSuccess.
			return;
		}
		// The callbacks are called outside the try, so an exception thrown by them is not reported
		// as onFail.
		if (error != null) {
			callback.onError(error);
		} else {
			callback.onSuccess(result);
		}
	}
}
