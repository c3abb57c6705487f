/*
 * Eight string fields exposed through getters only. The class never assigns them, so each stays
 * null unless it is filled from outside.
 */
package com.my.remote.bean;

/**
 * 帮手的服务
 */
public class DKDetail_Deal_bean {

	private String id;
	private String img;
	private String tui;
	private String top;
	private String name;
	private String money;
	private String title;
	private String time;

	public String getId() {
		return id;
	}

	public String getImg() {
		return img;
	}

	public String getTui() {
		return tui;
	}

	public String getTop() {
		return top;
	}

	public String getName() {
		return name;
	}

	public String getMoney() {
		return money;
	}

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}
}
