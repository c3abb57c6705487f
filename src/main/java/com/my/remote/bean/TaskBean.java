/*
 * Record of a task the user has published, with nine String fields that are only read through
 * getters; sta, zt and cjr are returned exactly as stored, with no parsing or checks.
 */
package com.my.remote.bean;

/**
 * 我发布的事务
 */
public class TaskBean {

	private String id;
	private String image;
	private String sta;
	private String zt;
	private String time;
	private String title;
	private String money;
	private String count;
	private String cjr;

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getSta() {
		return sta;
	}

	public String getZt() {
		return zt;
	}

	public String getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public String getMoney() {
		return money;
	}

	public String getCount() {
		return count;
	}

	public String getCjr() {
		return cjr;
	}
}
