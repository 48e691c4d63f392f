/*
 * Stand-in for xUtils' com.lidroid.xutils.exception.HttpException (the xUtils HTTP library is not
 * served by any registry): the error handed to RequestCallBack.onFailure when a request fails.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}
}
