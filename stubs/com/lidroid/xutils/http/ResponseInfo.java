/*
 * Stand-in for xUtils' com.lidroid.xutils.http.ResponseInfo (the xUtils HTTP library is not served
 * by any registry): a successful answer, whose body the screens read from the public field result.
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
	// 响应内容（本替代实现中为按 UTF-8 读出的字符串）
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
