/*
 * Stand-in for xUtils' com.lidroid.xutils.http.callback.RequestCallBack (the xUtils HTTP library is
 * not served by any registry): HttpUtils.send calls exactly one of these on the main thread.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	// 请求成功（2xx）
	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	// 连接失败、超时或非 2xx 应答
	public abstract void onFailure(HttpException error, String msg);
}
