/*
 * Eight string fields, including id, title, money and time, read through getters only. The class
 * assigns none of them, so any field left unfilled reads as null.
 */
package com.my.remote.bean;

/**
 * 事务大厅中的事务
 */
public class HallHome_Class {

	private String id;
	private String image;
	private String title;
	private String money;
	private String time;
	private String top;
	private String ura;
	private String tui;

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public String getMoney() {
		return money;
	}

	public String getTime() {
		return time;
	}

	public String getTop() {
		return top;
	}

	public String getUra() {
		return ura;
	}

	public String getTui() {
		return tui;
	}
}
