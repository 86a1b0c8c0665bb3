package com.draberex.freefi.bean;

/**
 * One row of a settings list: title and icon drawable.
 */
public class ItemContent {
	private String title;
	private int drawbaleid;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getDrawbaleid() {
		return drawbaleid;
	}

	public void setDrawbaleid(int drawbaleid) {
		this.drawbaleid = drawbaleid;
	}
}
