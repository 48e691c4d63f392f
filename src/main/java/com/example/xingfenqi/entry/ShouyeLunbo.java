/*
 * Mutable holder for three public strings, imageurl, lunboid and jumptype, with getters and
 * setters. Unlike LittleGoods, the fields have no initializer and start as null.
 */
package com.example.xingfenqi.entry;

public class ShouyeLunbo {
    public String imageurl;
    public String lunboid;
    public String jumptype;
public String getImageurl() {
	return imageurl;
}
public void setImageurl(String imageurl) {
	this.imageurl = imageurl;
}
public String getLunboid() {
	return lunboid;
}
public void setLunboid(String lunboid) {
	this.lunboid = lunboid;
}
public String getJumptype() {
	return jumptype;
}
public void setJumptype(String jumptype) {
	this.jumptype = jumptype;
}
    
}
