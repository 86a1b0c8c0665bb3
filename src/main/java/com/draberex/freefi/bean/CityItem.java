package com.draberex.freefi.bean;

import com.draberex.freefi.widget.ContactItemInterface;

/**
 * One city of the city list, built by CityData: name, full and short pinyin, city code and country
 * id. The list sorts and indexes by the full pinyin.
 */
public class CityItem implements ContactItemInterface {
	private String cn;
	private String qp;
	private String sp;
	private String id;
	private String gid;

	public CityItem(String cn, String qp, String sp, String id, String gid) {
		this.cn = cn;
		this.qp = qp;
		this.sp = sp;
		this.id = id;
		this.gid = gid;
	}

	@Override
	public String getItemForIndex() {
		return qp;
	}

	@Override
	public String getDisplayInfo() {
		return cn;
	}

	@Override
	public String getGID() {
		return gid;
	}

	@Override
	public String getID() {
		return id;
	}

	public String getSp() {
		return sp;
	}
}
