/*
 * Pairs an image URL with a file path as two independent strings; setting one never changes the
 * other.
 */
package com.draberex.freefi.bean;

public class ImageBean {
	private String img_url;
	private String file_path;

	public String getFile_path() {
		return file_path;
	}

	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

}
