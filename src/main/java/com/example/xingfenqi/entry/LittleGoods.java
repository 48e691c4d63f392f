/*
 * Mutable holder for eight string fields describing a goods item (image URL, id, price, name and
 * others), with getters and setters and no validation or parsing.
 */
package com.example.xingfenqi.entry;

public class LittleGoods {
  /**
   * Each field starts as "", so a getter returns "" rather than null until it is set; a setter can
   * still store null. The fields are package-private, so code outside this package reaches them
   * only through the accessors.
   */
  String imageurl="";
  String dataid="";
  String price="";
  String name="";
  String yuefu="";
  String isHot="";
  String price2="";
  String shoufu="";
public String getImageurl() {
	return imageurl;
}
public void setImageurl(String imageurl) {
	this.imageurl = imageurl;
}
public String getDataid() {
	return dataid;
}
public void setDataid(String dataid) {
	this.dataid = dataid;
}
public String getPrice() {
	return price;
}
public void setPrice(String price) {
	this.price = price;
}
public String getName() {
	return name;
}
public void setName(String name) {
	this.name = name;
}
public String getYuefu() {
	return yuefu;
}
public void setYuefu(String yuefu) {
	this.yuefu = yuefu;
}
public String getIsHot() {
	return isHot;
}
public void setIsHot(String isHot) {
	this.isHot = isHot;
}
public String getPrice2() {
	return price2;
}
public void setPrice2(String price2) {
	this.price2 = price2;
}
public String getShoufu() {
	return shoufu;
}
public void setShoufu(String shoufu) {
	this.shoufu = shoufu;
}
  

}
