/*
 * Holds one selectable entry (an id and a display name) and, for a left-side category, the
 * JSONArray of its brands.
 */
package com.example.xingfenqi.entry;

import org.json.JSONArray;

/**
 * 分类 / 品牌 / 价格区间的一项：id 与名称；左侧分类另带其品牌列表。
 */
public class FenleiList {
	public String typeId = "";
	public String typeName = "";
	/**
	 * Starts as an empty array, so getPinpailist returns null only after setPinpailist has been
	 * given null.
	 */
	JSONArray pinpailist = new JSONArray();

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public JSONArray getPinpailist() {
		return pinpailist;
	}

	public void setPinpailist(JSONArray pinpailist) {
		this.pinpailist = pinpailist;
	}
}
