/*
 * Serializable holder for one order's summary strings plus a boolean flag that a list can toggle
 * for each row.
 */
package com.draberex.freefi.bean;

import java.io.Serializable;

public class KePiaoBean implements Serializable {

	/**
	 * Keeping the version id at 1 lets earlier serialized copies load; fields added later read
	 * back as null or false.
	 */
	private static final long serialVersionUID = 1L;
	private String orderid;
	private String orderno;
	private String cnname;
	private String bcity;
	private String ecity;
	private String btime;
	private String etime;
	/**
	 * Checked starts false and is the only field that isn't text. Its capitalised name differs
	 * from the setter's parameter, so the plain assignment in setChecked reaches the field without
	 * this.
	 */
	private boolean Checked;
	
	public boolean isChecked() {
		return Checked;
	}
	public void setChecked(boolean checked) {
		Checked = checked;
	}
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getOrderno() {
		return orderno;
	}
	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}
	public String getCnname() {
		return cnname;
	}
	public void setCnname(String cnname) {
		this.cnname = cnname;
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
	public String getBtime() {
		return btime;
	}
	public void setBtime(String btime) {
		this.btime = btime;
	}
	public String getEtime() {
		return etime;
	}
	public void setEtime(String etime) {
		this.etime = etime;
	}
	
}
