package com.evsara.snsutils;

import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/** All of the game's HTTP requests go through this one asynchronous client. */
public class SNSHttpHelper {
	/**
	 * One client for every request, so all of them share its thread pool.
	 */
	private static final Client client = new Client();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(url, params, handler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(url, params, handler);
	}

	/** A post whose connect and read time-outs are timeout seconds, for this request only. */
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler, int timeout) {
		// Seconds to milliseconds, e.g. 15 becomes 15000.
		client.post(url, params, handler, timeout * 1000);
	}

	private static class Client extends AsyncHttpClient {
		Client() {
			// loopj's callbacks reach a response handler through a weak reference: keep each
			// request (which holds its handler) until the main looper has run what it posted,
			// else a handler that nothing else holds may be collected and its callbacks lost
			setThreadPool(new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>()) {
				@Override
				protected <T> RunnableFuture<T> newTaskFor(final Runnable request, T value) {
					return new FutureTask<T>(request, value) {
						@Override
						protected void done() {
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								public void run() {
									// This call only makes the posted Runnable hold request, so
									// request stays reachable until the main looper runs it.
									request.hashCode();
								}
							});
						}
					};
				}
			});
		}

		void post(String url, RequestParams params, AsyncHttpResponseHandler handler, int timeoutMillis) {
			HttpPost request = new HttpPost(url);
			if (params != null) {
				try {
					request.setEntity(params.getEntity(handler));
				} catch (IOException e) {
					// A body that can't be built fails through the handler, and nothing is sent.
					handler.sendFailureMessage(0, null, null, e);
					return;
				}
			}
			// request parameters take precedence over the client's for this request
			HttpConnectionParams.setConnectionTimeout(request.getParams(), timeoutMillis);
			HttpConnectionParams.setSoTimeout(request.getParams(), timeoutMillis);
			sendRequest((DefaultHttpClient) getHttpClient(), getHttpContext(), request, null, handler, null);
		}
	}
}
