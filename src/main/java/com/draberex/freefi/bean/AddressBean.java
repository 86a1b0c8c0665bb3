/*
 * One saved mailing address as DizhiActivity parses it with fastjson, which fills the fields
 * through these setters by property name, so the field names have to match the server's keys.
 */
package com.draberex.freefi.bean;

import java.io.Serializable;

/**
 * Serializable mailing address. ischecked is a local selection flag, not sent by the server.
 */
public class AddressBean implements Serializable {
	/**
	 * Fixed version id for the serialized form carried by intent extras such as "fdata", "lk" and
	 * "adbean".
	 */
	private static final long serialVersionUID = 1L;
	private String addressid;
	private String a_name;
	private String phone;
	private String a_address;
	/**
	 * Starts false; DizhiActivity sets it from "adbean" and from row taps.
	 */
	private boolean ischecked;

	public String getAddressid() {
		return addressid;
	}

	public void setAddressid(String addressid) {
		this.addressid = addressid;
	}

	public String getA_name() {
		return a_name;
	}

	public void setA_name(String a_name) {
		this.a_name = a_name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getA_address() {
		return a_address;
	}

	public void setA_address(String a_address) {
		this.a_address = a_address;
	}

	public boolean isIschecked() {
		return ischecked;
	}

	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}
}
