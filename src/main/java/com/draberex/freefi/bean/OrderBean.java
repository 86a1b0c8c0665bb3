/*
 * Plain holder for one order's list data: identifiers, two type fields, dates, cities, an end time
 * and a total price. Each is a string with its own getter and setter.
 */
package com.draberex.freefi.bean;

public class OrderBean {
	private String orderid;
	/**
	 * ordertype and otype are separate fields with no link kept between them, so callers must set
	 * whichever one they read.
	 */
	private String ordertype;
	private String bdate;
	private String edate;
	private String endtime;
	private String bcity;
	private String ecity;
	private String otype;
	/**
	 * totalprice is text, so summing orders means parsing each value and handling a null or empty
	 * one there.
	 */
	private String totalprice;
	/**
	 * tbdate and tedate sit beside bdate and edate as independent values; updating one pair leaves
	 * the other unchanged.
	 */
	private String tbdate;
	private String tedate;
	
	public String getOrdertype() {
		return ordertype;
	}
	public void setOrdertype(String ordertype) {
		this.ordertype = ordertype;
	}
	public String getTbdate() {
		return tbdate;
	}
	public void setTbdate(String tbdate) {
		this.tbdate = tbdate;
	}
	public String getTedate() {
		return tedate;
	}
	public void setTedate(String tedate) {
		this.tedate = tedate;
	}
	public String getBdate() {
		return bdate;
	}
	public void setBdate(String bdate) {
		this.bdate = bdate;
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
	public String getEdate() {
		return edate;
	}
	public void setEdate(String edate) {
		this.edate = edate;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getOtype() {
		return otype;
	}
	public void setOtype(String otype) {
		this.otype = otype;
	}
	public String getTotalprice() {
		return totalprice;
	}
	public void setTotalprice(String totalprice) {
		this.totalprice = totalprice;
	}
	
}
