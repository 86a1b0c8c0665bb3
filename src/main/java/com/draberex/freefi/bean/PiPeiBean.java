/*
 * Holds one matched fare result: cities and airports, terminals and times, seat and shipspace
 * fields, several price strings and a count. It also has an isZhanKai flag that a list can flip
 * for each row. All values except the flag are strings, stored and returned unchanged.
 */
package com.draberex.freefi.bean;

public class PiPeiBean {
	/**
	 * tcity and scity are kept apart from bcity and ecity; nothing here copies one pair into the
	 * other.
	 */
	private String tcity;
	private String scity;
	
	
	/**
	 * totaltime is stored, not derived from flytime and landtime, so updating the times does not
	 * change it.
	 */
	private String totaltime;
	/**
	 * isZhanKai defaults to false; with accessors named isZhanKai and setZhanKai, bean tooling
	 * reads the property as zhanKai.
	 */
	private boolean isZhanKai;

	public String getNums() {
		return nums;
	}

	public void setNums(String nums) {
		this.nums = nums;
	}

	/**
	 * nums is declared after its accessors, which Java permits; it holds text, so a value such as
	 * "2" must be parsed before use.
	 */
	private String nums;//张数
	private String bcity;
	private String bairport;
	private String ecity;
	private String eairport;
	private String fareid;
	private String flyterminal;
	private String flytime;
	private String fprice;
	private String landterminal;
	private String landtime;
	private String lineid;
	private String seatid;
	/**
	 * seatnums is text as well; comparing it with nums as strings gets the order wrong ("10" sorts
	 * before "3"), so parse both first.
	 */
	private String seatnums;
	private String shipspace;
	private String shipspacelevel;
	/**
	 * totalprice, fprice and tprice are independent strings; totalprice is not derived from the
	 * other two, so it must be set again whenever they change.
	 */
	private String totalprice;
	private String tprice;
	public String getScity() {
		return scity;
	}

	public void setScity(String scity) {
		this.scity = scity;
	}

	public String getTcity() {
		return tcity;
	}

	public void setTcity(String tcity) {
		this.tcity = tcity;
	}

	public boolean isZhanKai() {
		return isZhanKai;
	}

	public void setZhanKai(boolean isZhanKai) {
		this.isZhanKai = isZhanKai;
	}

	public String getTotaltime() {
		return totaltime;
	}

	public void setTotaltime(String totaltime) {
		this.totaltime = totaltime;
	}

	public String getBairport() {
		return bairport;
	}

	public void setBairport(String bairport) {
		this.bairport = bairport;
	}

	public String getBcity() {
		return bcity;
	}

	public void setBcity(String bcity) {
		this.bcity = bcity;
	}

	public String getEairport() {
		return eairport;
	}

	public void setEairport(String eairport) {
		this.eairport = eairport;
	}

	public String getEcity() {
		return ecity;
	}

	public void setEcity(String ecity) {
		this.ecity = ecity;
	}

	public String getFareid() {
		return fareid;
	}

	public void setFareid(String fareid) {
		this.fareid = fareid;
	}

	public String getFlyterminal() {
		return flyterminal;
	}

	public void setFlyterminal(String flyterminal) {
		this.flyterminal = flyterminal;
	}

	public String getFlytime() {
		return flytime;
	}

	public void setFlytime(String flytime) {
		this.flytime = flytime;
	}

	public String getFprice() {
		return fprice;
	}

	public void setFprice(String fprice) {
		this.fprice = fprice;
	}

	public String getLandterminal() {
		return landterminal;
	}

	public void setLandterminal(String landterminal) {
		this.landterminal = landterminal;
	}

	public String getLandtime() {
		return landtime;
	}

	public void setLandtime(String landtime) {
		this.landtime = landtime;
	}

	public String getLineid() {
		return lineid;
	}

	public void setLineid(String lineid) {
		this.lineid = lineid;
	}

	public String getSeatid() {
		return seatid;
	}

	public void setSeatid(String seatid) {
		this.seatid = seatid;
	}

	public String getSeatnums() {
		return seatnums;
	}

	public void setSeatnums(String seatnums) {
		this.seatnums = seatnums;
	}

	public String getShipspace() {
		return shipspace;
	}

	public void setShipspace(String shipspace) {
		this.shipspace = shipspace;
	}

	public String getShipspacelevel() {
		return shipspacelevel;
	}

	public void setShipspacelevel(String shipspacelevel) {
		this.shipspacelevel = shipspacelevel;
	}

	public String getTotalprice() {
		return totalprice;
	}

	public void setTotalprice(String totalprice) {
		this.totalprice = totalprice;
	}

	public String getTprice() {
		return tprice;
	}

	public void setTprice(String tprice) {
		this.tprice = tprice;
	}

}
