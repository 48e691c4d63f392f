/*
 * Holds one home-page row: a name, a public typeImage string and a JSONArray of entries that
 * starts empty rather than null.
 */
package com.example.xingfenqi.entry;

import org.json.JSONArray;

/**
 * 首页的一行：商品分类（名称、分类图片、商品列表）或广告（名称 "ad"、广告图片）。
 */
public class GoodList {
	String name = "";
	public String typeImage = "";
	JSONArray datalist = new JSONArray();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public JSONArray getDatalist() {
		return datalist;
	}

	public void setDatalist(JSONArray datalist) {
		this.datalist = datalist;
	}
}
