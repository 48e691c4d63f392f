/*
 * Holds one product variant as string fields, all starting as empty strings, with accessors for
 * each.
 */
package com.example.xingfenqi.entry;

/**
 * 商品的一种型号（颜色、内存、版本）及其价格。
 */
public class GoodType {
	String id = "";
	String Color = "";
	String Memory = "";
	String Version = "";
	/**
	 * Public as well as reachable through getPrice1, so other code may read or write it directly.
	 */
	public String Price1 = "";
	String Price2 = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getColor() {
		return Color;
	}

	public void setColor(String color) {
		Color = color;
	}

	public String getMemory() {
		return Memory;
	}

	public void setMemory(String memory) {
		Memory = memory;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	public String getPrice1() {
		return Price1;
	}

	public void setPrice1(String price1) {
		Price1 = price1;
	}

	/**
	 * Price2 can be read back only through package access, because the class has no getter for it.
	 */
	public void setPrice2(String price2) {
		Price2 = price2;
	}
}
