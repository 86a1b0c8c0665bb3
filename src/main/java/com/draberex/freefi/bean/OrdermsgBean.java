/*
 * Holds the detail view of one order as strings: numbers, dates and times, cities, a remark,
 * invoice choices, refund and reschedule rules, and the total price. Each field has a plain getter
 * and setter with no checks, so values come back exactly as they were set.
 */
package com.draberex.freefi.bean;

public class OrdermsgBean {
	/**
	 * orderno and orderid are two separate fields; neither setter fills in the other.
	 */
	private String orderno;// 单号
	private String otype;// 类型
	private String bdate; // 起飞日期
	private String edate; // 降落日期
	private String flytime; // 飞行时间
	private String landtime;// 降落时间
	/**
	 * totaltime is stored as given, not computed from flytime and landtime, so changing either
	 * time leaves it out of date unless it is set as well.
	 */
	private String totaltime;
	private String bcity;
	private String ecity;
	private String remark;// 备注
	private String invoiceheader;// 发票抬头
	private String invoicetype;// 发票类型
	/**
	 * iswant is a string rather than a boolean, so callers test it by comparing text and must
	 * handle null when it was never set.
	 */
	private String iswant;// 选择发票
	/**
	 * Both rule fields hold text as received; nothing here parses or checks it.
	 */
	private String refundrule;// 退款规则
	private String reschedulerule;// 签转规则
	private String totalprice;//总价

	public String getTotalprice() {
		return totalprice;
	}

	public void setTotalprice(String totalprice) {
		this.totalprice = totalprice;
	}

	public String getReschedulerule() {
		return reschedulerule;
	}

	public void setReschedulerule(String reschedulerule) {
		this.reschedulerule = reschedulerule;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getLandtime() {
		return landtime;
	}

	public void setLandtime(String landtime) {
		this.landtime = landtime;
	}

	/**
	 * orderid and jztime are declared below the methods that use them, which Java allows; like the
	 * other fields, both start null.
	 */
	private String orderid;
	private String jztime;

	public String getOrderno() {
		return orderno;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	public String getOtype() {
		return otype;
	}

	public void setOtype(String otype) {
		this.otype = otype;
	}

	public String getRefundrule() {
		return refundrule;
	}

	public void setRefundrule(String refundrule) {
		this.refundrule = refundrule;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getBcity() {
		return bcity;
	}

	public void setBcity(String bcity) {
		this.bcity = bcity;
	}

	public String getBdate() {
		return bdate;
	}

	public void setBdate(String bdate) {
		this.bdate = bdate;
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

	public String getFlytime() {
		return flytime;
	}

	public void setFlytime(String flytime) {
		this.flytime = flytime;
	}

	public String getInvoiceheader() {
		return invoiceheader;
	}

	public void setInvoiceheader(String invoiceheader) {
		this.invoiceheader = invoiceheader;
	}

	public String getInvoicetype() {
		return invoicetype;
	}

	public void setInvoicetype(String invoicetype) {
		this.invoicetype = invoicetype;
	}

	public String getIswant() {
		return iswant;
	}

	public void setIswant(String iswant) {
		this.iswant = iswant;
	}

	public String getJztime() {
		return jztime;
	}

	public void setJztime(String jztime) {
		this.jztime = jztime;
	}

	public String getTotaltime() {
		return totaltime;
	}

	public void setTotaltime(String totaltime) {
		this.totaltime = totaltime;
	}

}
