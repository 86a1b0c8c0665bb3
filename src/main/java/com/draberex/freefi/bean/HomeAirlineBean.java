/*
 * Holds one airline listing as six plain strings, each with a getter and setter and no validation.
 */
package com.draberex.freefi.bean;

public class HomeAirlineBean {
	private String company;
	private String nums;
	private String bcity;
	private String ecity;
	private String lineid;
	/**
	 * price is text, not a number, so arithmetic or sorting needs parsing first; compared as
	 * strings, "100" sorts before "90".
	 */
	private String price;
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getNums() {
		return nums;
	}
	public void setNums(String nums) {
		this.nums = nums;
	}
	public String getBcity() {
		return bcity;
	}
	public void setBcity(String bcity) {
		this.bcity = bcity;
	}
	public String getEcity() {
		return ecity;
	}
	public void setEcity(String ecity) {
		this.ecity = ecity;
	}
	public String getLineid() {
		return lineid;
	}
	public void setLineid(String lineid) {
		this.lineid = lineid;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}



}
