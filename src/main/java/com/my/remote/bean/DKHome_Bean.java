/*
 * Ten string fields with getters only, and the class itself assigns none of them. Every value,
 * including number, is a String, so any numeric use needs parsing by the caller.
 */
package com.my.remote.bean;

/**
 * 帮手
 */
public class DKHome_Bean {

	private String id;
	private String img;
	private String msi_rec;
	private String msi_qua;
	private String title;
	private String classes;
	private String address;
	private String content;
	private String number;
	private String good_er;

	public String getId() {
		return id;
	}

	public String getImg() {
		return img;
	}

	public String getMsi_rec() {
		return msi_rec;
	}

	public String getMsi_qua() {
		return msi_qua;
	}

	public String getTitle() {
		return title;
	}

	public String getClasses() {
		return classes;
	}

	public String getAddress() {
		return address;
	}

	public String getContent() {
		return content;
	}

	public String getNumber() {
		return number;
	}

	public String getGood_er() {
		return good_er;
	}
}
