package com.draberex.freefi.bean;

/**
 * One bookable date of a line, "yyyy-MM-dd".
 */
public class DateBean {
	private String d;

	public String getD() {
		return d;
	}

	public void setD(String d) {
		this.d = d;
	}
}
