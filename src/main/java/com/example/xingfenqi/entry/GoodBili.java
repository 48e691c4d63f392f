/*
 * Mutable holder for two strings, biliId and biliNum, reachable as public fields or through
 * getters and setters.
 */
package com.example.xingfenqi.entry;

public class GoodBili {
   public String biliId;
   public String biliNum;
public String getBiliId() {
	return biliId;
}
public void setBiliId(String biliId) {
	this.biliId = biliId;
}
public String getBiliNum() {
	return biliNum;
}
public void setBiliNum(String biliNum) {
	this.biliNum = biliNum;
}

}
