/*
 * Holds one flight segment's details as plain text fields, each with a getter and setter that do
 * no checking or conversion. Times, terminals and durations stay strings, and any parsing is left
 * to the caller. Implementing Serializable lets the whole object be written and read with Java
 * serialization.
 */
package com.draberex.freefi.bean;

import java.io.Serializable;

public class AirLineDetailsBean implements Serializable {
	/**
	 * The fixed version id keeps older serialized forms readable after fields are added or
	 * removed: fields missing from the stream come back null and unknown ones are dropped.
	 * Changing the id makes earlier streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Every field starts null until its setter runs, and the setters store null or empty text
	 * unchanged.
	 */
	private String linenum;
	private String stayairport;
	private String staycity;
	private String staytime;
	private String voyageno;
	private String airlinecompanycn;
	private String begincity;
	private String endcity;
	private String flytime;
	private String landtime;
	private String flyterminal;
	private String landterminal;
	private String turntime;
	/**
	 * totalflytime is stored, not computed from flytime and landtime, so setting those times does
	 * not update it; it has to be set separately.
	 */
	private String totalflytime;
	private String aircraftmodel;
	private String beginairport;
	private String endairport;
	
	public String getLinenum() {
		return linenum;
	}
	public void setLinenum(String linenum) {
		this.linenum = linenum;
	}
	public String getStayairport() {
		return stayairport;
	}
	public void setStayairport(String stayairport) {
		this.stayairport = stayairport;
	}
	public String getStaycity() {
		return staycity;
	}
	public void setStaycity(String staycity) {
		this.staycity = staycity;
	}
	public String getStaytime() {
		return staytime;
	}
	public void setStaytime(String staytime) {
		this.staytime = staytime;
	}
	public String getVoyageno() {
		return voyageno;
	}
	public void setVoyageno(String voyageno) {
		this.voyageno = voyageno;
	}
	public String getAirlinecompanycn() {
		return airlinecompanycn;
	}
	public void setAirlinecompanycn(String airlinecompanycn) {
		this.airlinecompanycn = airlinecompanycn;
	}
	public String getBegincity() {
		return begincity;
	}
	public void setBegincity(String begincity) {
		this.begincity = begincity;
	}
	public String getEndcity() {
		return endcity;
	}
	public void setEndcity(String endcity) {
		this.endcity = endcity;
	}
	public String getFlytime() {
		return flytime;
	}
	public void setFlytime(String flytime) {
		this.flytime = flytime;
	}
	public String getLandtime() {
		return landtime;
	}
	public void setLandtime(String landtime) {
		this.landtime = landtime;
	}
	public String getFlyterminal() {
		return flyterminal;
	}
	public void setFlyterminal(String flyterminal) {
		this.flyterminal = flyterminal;
	}
	public String getLandterminal() {
		return landterminal;
	}
	public void setLandterminal(String landterminal) {
		this.landterminal = landterminal;
	}
	public String getTurntime() {
		return turntime;
	}
	public void setTurntime(String turntime) {
		this.turntime = turntime;
	}
	public String getTotalflytime() {
		return totalflytime;
	}
	public void setTotalflytime(String totalflytime) {
		this.totalflytime = totalflytime;
	}
	public String getAircraftmodel() {
		return aircraftmodel;
	}
	public void setAircraftmodel(String aircraftmodel) {
		this.aircraftmodel = aircraftmodel;
	}
	public String getBeginairport() {
		return beginairport;
	}
	public void setBeginairport(String beginairport) {
		this.beginairport = beginairport;
	}
	public String getEndairport() {
		return endairport;
	}
	public void setEndairport(String endairport) {
		this.endairport = endairport;
	}


}
