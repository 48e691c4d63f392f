/*
 * Mutable holder for seven package-private strings (image, title, shoujiang, shichang, yufu,
 * yueshu and goodId) with a getter and setter for each. Nothing is parsed or checked.
 */
package com.example.xingfenqi.entry;

//品牌的
public class TemaiItem {
	/**
	 * No field is initialized, so every getter returns null until its setter has run, and callers
	 * must allow for that. Code outside this package can reach these fields only through the
	 * accessors.
	 */
	String imageString;
	String titleString;
	String shoujiangString;
	String shichangString;
	String yufuString;
	String yueshu;
	/**
	 * Kept as a String like the other fields, so whatever the caller stores is returned unchanged,
	 * with no numeric conversion.
	 */
	String goodId;
	public String getGoodId() {
		return goodId;
	}
	public void setGoodId(String goodId) {
		this.goodId = goodId;
	}
	public String getImageString() {
		return imageString;
	}
	public void setImageString(String imageString) {
		this.imageString = imageString;
	}
	public String getTitleString() {
		return titleString;
	}
	public void setTitleString(String titleString) {
		this.titleString = titleString;
	}
	public String getShoujiangString() {
		return shoujiangString;
	}
	public void setShoujiangString(String shoujiangString) {
		this.shoujiangString = shoujiangString;
	}
	public String getShichangString() {
		return shichangString;
	}
	public void setShichangString(String shichangString) {
		this.shichangString = shichangString;
	}
	public String getYufuString() {
		return yufuString;
	}
	public void setYufuString(String yufuString) {
		this.yufuString = yufuString;
	}
	public String getYueshu() {
		return yueshu;
	}
	public void setYueshu(String yueshu) {
		this.yueshu = yueshu;
	}

}
