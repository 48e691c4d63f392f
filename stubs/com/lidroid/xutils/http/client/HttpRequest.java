/*
 * Stand-in for xUtils' com.lidroid.xutils.http.client.HttpRequest (the xUtils HTTP library is not
 * served by any registry): only its nested HttpMethod enum, with the two methods the screens use.
 */
package com.lidroid.xutils.http.client;

public final class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}

	private HttpRequest() {
	}
}
