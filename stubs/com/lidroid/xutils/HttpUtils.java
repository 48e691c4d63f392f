/*
 * Stand-in for xUtils' com.lidroid.xutils.HttpUtils (the xUtils HTTP library is not served by any
 * registry): a small working replacement with only the members the screens call. The real work is
 * done by Apache HttpClient 4.5.14's DefaultHttpClient; each request runs on its own background
 * thread and its callback is delivered on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.UnsupportedEncodingException;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

@SuppressWarnings("deprecation")
public class HttpUtils {
	// 连接与读取超时（毫秒）
	private static final int TIMEOUT = 15 * 1000;

	// 连接池管理器：同一个 HttpUtils 可同时发出多个请求
	private final DefaultHttpClient httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public HttpUtils() {
		httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT);
		httpClient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT);
	}

	/**
	 * 请求携带并收集该 CookieStore 中的 cookie；传入 null 时保留客户端自己的 CookieStore。
	 */
	public HttpUtils configCookieStore(CookieStore cookieStore) {
		if (cookieStore != null) {
			httpClient.setCookieStore(cookieStore);
		}
		return this;
	}

	/** 返回所用的 DefaultHttpClient（登录后从它取 CookieStore）。 */
	public HttpClient getHttpClient() {
		return httpClient;
	}

	public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * Unlike xUtils, whose send is generic over the callback type and returns an HttpHandler that
	 * can cancel the request, this stub accepts only String callbacks and returns nothing, so a
	 * request cannot be cancelled once sent.
	 */
	public void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String body = execute(method, url, params);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (callBack != null) {
								callBack.onSuccess(new ResponseInfo<String>(body));
							}
						}
					});
				} catch (final HttpException e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (callBack != null) {
								callBack.onFailure(e, e.getMessage());
							}
						}
					});
				}
			}
		}, "HttpUtils-" + method);
		worker.setDaemon(true);
		worker.start();
	}

	// 在后台线程中执行请求；2xx 时返回按 UTF-8 读出的响应体，否则抛出 HttpException
	private String execute(HttpMethod method, String url, RequestParams params) throws HttpException {
		try {
			URI uri = URI.create(escapeIllegal(url));
			HttpUriRequest request;
			if (method == HttpMethod.POST) {
				HttpPost post = new HttpPost(uri);
				if (params != null) {
					post.setEntity(params.getEntity());
				}
				request = post;
			} else {
				request = new HttpGet(uri);
			}
			HttpResponse response = httpClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			byte[] bytes = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
			if (status < 200 || status >= 300) {
				throw new HttpException(response.getStatusLine().toString());
			}
			return new String(bytes, "UTF-8");
		} catch (HttpException e) {
			throw e;
		} catch (Exception e) {
			// 连接被拒、超时、地址非法等
			throw new HttpException(String.valueOf(e.getMessage()), e);
		}
	}

	// 把地址中 URI 不允许的字符（空格、中文等）按 UTF-8 编成 %XX，已有的 %XX 保持不变
	private static String escapeIllegal(String url) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
				sb.append(c);
			} else {
				int end = i + 1;
				if (Character.isHighSurrogate(c) && end < url.length()) {
					end++;
				}
				for (byte b : url.substring(i, end).getBytes("UTF-8")) {
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
				i = end - 1;
			}
		}
		return sb.toString();
	}
}
