/*
 * Carries request results to the main thread: the client calls the package-private send methods
 * from a worker thread, each posts a task, and that task calls onSuccess or onFailure, which
 * subclasses override; the defaults do nothing.
 */
package com.syvinex.softsdk.http;

import android.os.Handler;
import android.os.Looper;

/**
 * 网络请求的应答，在主线程回调.
 */
public class AsyncHttpResponseHandler {
	/**
	 * Tied to the main looper, so callbacks run there even when the handler object is created on a
	 * worker thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/** 请求成功，content 为服务器的应答. */
	public void onSuccess(String content) {
	}

	/** 请求失败，content 为服务器的应答(没有时为null). */
	public void onFailure(Throwable error, String content) {
	}

	void sendSuccessMessage(final String content) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				onSuccess(content);
			}
		});
	}

	void sendFailureMessage(final Throwable error, final String content) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				onFailure(error, content);
			}
		});
	}
}
