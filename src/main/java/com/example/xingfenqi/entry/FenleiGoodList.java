/*
 * Holds one product from a category or sale list, with every value kept as a string. Each field
 * starts as an empty string, so a field that was never set reads as "" and never as null.
 */
package com.example.xingfenqi.entry;

/**
 * 分类商品列表 / 特卖列表中的一件商品。
 */
public class FenleiGoodList {
	/**
	 * The fields are package-private, so classes in the entry package can read or write them
	 * directly as well as through the accessors.
	 */
	String goodId = "";
	String goodName = "";
	String imageUrl = "";
	String isHot = "";
	/**
	 * Prices are stored as the strings received; no numeric parsing or formatting happens in this
	 * class.
	 */
	String Price1 = "";
	String Price2 = "";
	String yuefu = "";
	String yueshu = "";
	String isTe = "";
	String shoufu = "";
	String lixi = "";

	public String getGoodId() {
		return goodId;
	}

	public void setGoodId(String goodId) {
		this.goodId = goodId;
	}

	public String getGoodName() {
		return goodName;
	}

	public void setGoodName(String goodName) {
		this.goodName = goodName;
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

	/**
	 * The parameter name differs from the field only in case, so this assignment needs no this
	 * qualifier.
	 */
	public void setPrice1(String price1) {
		Price1 = price1;
	}

	public String getPrice2() {
		return Price2;
	}

	public void setPrice2(String price2) {
		Price2 = price2;
	}

	public String getYuefu() {
		return yuefu;
	}

	public void setYuefu(String yuefu) {
		this.yuefu = yuefu;
	}

	public void setYueshu(String yueshu) {
		this.yueshu = yueshu;
	}

	public String getIsTe() {
		return isTe;
	}

	public void setIsTe(String isTe) {
		this.isTe = isTe;
	}

	public String getShoufu() {
		return shoufu;
	}

	public void setShoufu(String shoufu) {
		this.shoufu = shoufu;
	}

	public void setLixi(String lixi) {
		this.lixi = lixi;
	}
}
