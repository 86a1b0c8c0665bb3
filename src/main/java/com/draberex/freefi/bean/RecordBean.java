/*
 * Holds one demand record as seven strings, each with plain accessors and no checks.
 */
package com.draberex.freefi.bean;

public class RecordBean {
	private String demandid;//需求单编号
	private String bcity;
	private String ecity;
	private String flytime;//起飞时间
	/**
	 * The match status is text, so tests on it are string comparisons, and a status that was never
	 * set reads as null.
	 */
	private String ismatch;//匹配状态
	private String dtype;//需求类型

	public String getTurntime() {
		return turntime;
	}

	public void setTurntime(String turntime) {
		this.turntime = turntime;
	}

	/**
	 * turntime is declared after its accessors, which Java allows; like the other fields, it
	 * starts null.
	 */
	private String turntime;
	public String getDtype() {
		return dtype;
	}

	public void setDtype(String dtype) {
		this.dtype = dtype;
	}

	public String getDemandid() {
		return demandid;
	}

	public void setDemandid(String demandid) {
		this.demandid = demandid;
	}

	public String getIsmatch() {
		return ismatch;
	}

	public void setIsmatch(String ismatch) {
		this.ismatch = ismatch;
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

	public String getFlytime() {
		return flytime;
	}

	public void setFlytime(String flytime) {
		this.flytime = flytime;
	}
}
