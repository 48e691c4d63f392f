/*
 * Holds one keyword-search result as string fields that all start empty, with accessors that read
 * and write them without any conversion.
 */
package com.example.xingfenqi.entry;

/**
 * 关键字搜索结果中的一件商品。
 */
public class SousuoGoodList {
	/**
	 * Package-private fields, so classes in the entry package can also reach them without the
	 * accessors.
	 */
	String id = "";
	String name = "";
	String imageUrl = "";
	String isHot = "";
	/**
	 * Kept as the string received; this class has a setter for it but no getter, so only package
	 * code reads it back.
	 */
	String price = "";
	String price2 = "";
	String yueshu = "";
	String yuefu = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getIsHot() {
		return isHot;
	}

	public void setIsHot(String isHot) {
		this.isHot = isHot;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice2() {
		return price2;
	}

	public void setPrice2(String price2) {
		this.price2 = price2;
	}

	public String getYueshu() {
		return yueshu;
	}

	public void setYueshu(String yueshu) {
		this.yueshu = yueshu;
	}

	public String getYuefu() {
		return yuefu;
	}

	public void setYuefu(String yuefu) {
		this.yuefu = yuefu;
	}
}
