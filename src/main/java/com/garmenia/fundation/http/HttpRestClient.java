/*
 * Builds a GET or POST from RequestParams, runs it on DefaultThreadPool, and collects status, body
 * and any exception. It then hands all three to the handler on the main thread, where sendResponse
 * decides between success and failure.
 */
package com.garmenia.fundation.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garmenia.fundation.DefaultThreadPool;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.nio.charset.Charset;

/**
 * Requests to HttpUrls.BaseUrl + action, run on DefaultThreadPool; the handler is called on the
 * main thread.
 */
public class HttpRestClient {

	private static final Charset UTF_8 = Charset.forName("UTF-8");
	/**
	 * Bound to the main looper, so the handler's methods can touch views.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * params must not be null; its list becomes the UTF-8 form body.
	 */
	public static void postHttpHuaShangha(Context context, String action, RequestParams params,
			JsonHttpResponseHandler handler) {
		HttpPost post = new HttpPost(HttpUrls.BaseUrl + action);
		post.setEntity(new UrlEncodedFormEntity(params.getParamsList(), UTF_8));
		execute(post, handler);
	}

	public static void getHttpHuaShangha(Context context, String action, RequestParams params,
			JsonHttpResponseHandler handler) {
		// With no parameters the query is empty and no "?" is added; put("page","1") with action
		// "list" gives BaseUrl + "list?page=1".
		String query = URLEncodedUtils.format(params.getParamsList(), UTF_8);
		execute(new HttpGet(HttpUrls.BaseUrl + action + (query.length() > 0 ? "?" + query : "")),
				handler);
	}

	private static void execute(final HttpUriRequest request, final JsonHttpResponseHandler handler) {
		DefaultThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Stays 0 when the request fails before any response arrives.
				int status = 0;
				String body = null;
				Throwable error = null;
				CloseableHttpClient client = HttpClients.custom()
						.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(10000)
								.setSocketTimeout(30000).build()).build();
				try {
					HttpResponse response = client.execute(request);
					status = response.getStatusLine().getStatusCode();
					// A response without an entity leaves body null.
					if (response.getEntity() != null) {
						body = EntityUtils.toString(response.getEntity(), UTF_8);
					}
				} catch (Exception e) {
					// The exception is kept, not thrown, so the handler still gets a call.
					error = e;
				} finally {
					// A failure while closing is ignored so it cannot hide the request's own
					// result.
					try {
						client.close();
					} catch (Exception e) {
						// nothing left to release
					}
				}
				// Final copies are needed for use inside the anonymous Runnable.
				final int fStatus = status;
				final String fBody = body;
				final Throwable fError = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						handler.sendResponse(fStatus, fBody, fError);
					}
				});
			}
		});
	}
}
