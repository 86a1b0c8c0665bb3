/*
 * Serializable record of one passenger's details, kept as strings with plain getters and setters,
 * plus a boolean selection flag.
 */
package com.draberex.freefi.bean;

import java.io.Serializable;

public class LKBean implements Serializable {
	/**
	 * Holding the version id fixed lets copies serialized before a field change still load, with
	 * new fields read back as null or false.
	 */
	private static final long serialVersionUID = 1L;
	private String passengerid;
	private String passengername;
	private String gender;
	private String nationality;
	private String theid;
	private String ptype;
	/**
	 * Passport validity and birthday are raw text; nothing here parses them or checks their range,
	 * so date comparisons must parse first.
	 */
	private String passportvalidday;
	private String phone;
	private String birthday;
	private String ensurname;
	private String enname;
	/**
	 * ischecked defaults to false; because its accessors are isIschecked and setIschecked, bean
	 * tooling sees the property as ischecked.
	 */
	private boolean ischecked;
	/**
	 * The two ticket numbers are separate fields; setting one leaves the other as it was, which
	 * may still be null.
	 */
	private String ticknumber;//中间商
	private String fticknumber;//供应商
	
	

	public String getFticknumber() {
		return fticknumber;
	}

	public void setFticknumber(String fticknumber) {
		this.fticknumber = fticknumber;
	}

	public String getTicknumber() {
		return ticknumber;
	}

	public void setTicknumber(String ticknumber) {
		this.ticknumber = ticknumber;
	}

	public boolean isIschecked() {
		return ischecked;
	}

	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}

	public String getPassengerid() {
		return passengerid;
	}

	public void setPassengerid(String passengerid) {
		this.passengerid = passengerid;
	}

	public String getEnsurname() {
		return ensurname;
	}

	public void setEnsurname(String ensurname) {
		this.ensurname = ensurname;
	}

	public String getEnname() {
		return enname;
	}

	public void setEnname(String enname) {
		this.enname = enname;
	}

	public String getPassengername() {
		return passengername;
	}

	public void setPassengername(String passengername) {
		this.passengername = passengername;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getNationality() {
		return nationality;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public String getTheid() {
		return theid;
	}

	public void setTheid(String theid) {
		this.theid = theid;
	}

	public String getPtype() {
		return ptype;
	}

	public void setPtype(String ptype) {
		this.ptype = ptype;
	}

	public String getPassportvalidday() {
		return passportvalidday;
	}

	public void setPassportvalidday(String passportvalidday) {
		this.passportvalidday = passportvalidday;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	/**
	 * Static accessor for the version constant; it returns 1 and reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
