/*
 * Stand-in for xUtils' com.lidroid.xutils.http.RequestParams (the xUtils HTTP library is not served
 * by any registry): body parameters of a POST, sent by HttpUtils as a UTF-8 form.
 */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {
	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new BasicNameValuePair(name, value));
	}

	// 表单实体：application/x-www-form-urlencoded; charset=UTF-8
	public HttpEntity getEntity() throws UnsupportedEncodingException {
		return new UrlEncodedFormEntity(bodyParams, "UTF-8");
	}
}
