/*
 * Holds one school's number, its two names and an airline number as strings, each with a getter
 * and setter.
 */
package com.draberex.freefi.bean;

public class SchoolBean {
	private String schoolid;// 学校编号
	private String schoolnamecn;// 学校名称
	private String schoolnameen;// 学校名称英文
	/**
	 * airlineid is stored as text only; the bean neither checks nor resolves it, so any link to an
	 * airline is handled by the caller.
	 */
	private String airlineid;// 航司编号

	public String getAirlineid() {
		return airlineid;
	}

	public void setAirlineid(String airlineid) {
		this.airlineid = airlineid;
	}

	public String getSchoolid() {
		return schoolid;
	}

	public void setSchoolid(String schoolid) {
		this.schoolid = schoolid;
	}

	public String getSchoolnamecn() {
		return schoolnamecn;
	}

	public void setSchoolnamecn(String schoolnamecn) {
		this.schoolnamecn = schoolnamecn;
	}

	public String getSchoolnameen() {
		return schoolnameen;
	}

	public void setSchoolnameen(String schoolnameen) {
		this.schoolnameen = schoolnameen;
	}

}
