/*
 * Mutable holder for three strings, Interest, monthId and monthNum, exposed as public fields and
 * through getters and setters, with no parsing or checks.
 */
package com.example.xingfenqi.entry;

public class GoodMonth {
	
	public String Interest;//利息
	public String monthId;
     public String monthNum;
public String getMonthId() {
	return monthId;
}
public void setMonthId(String monthId) {
	this.monthId = monthId;
}
public String getMonthNum() {
	return monthNum;
}
public void setMonthNum(String monthNum) {
	this.monthNum = monthNum;
}
public String getInterest() {
	return Interest;
}
/**
 * The parameter name differs in case from the field, so the plain assignment writes the field
 * without needing this.
 */
public void setInterest(String interest) {
	Interest = interest;
}
     
     
}
