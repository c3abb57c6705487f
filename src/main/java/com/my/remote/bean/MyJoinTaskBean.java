/*
 * Eight read-only strings, including id, title, money and time. The class assigns none of them.
 */
package com.my.remote.bean;

/**
 * 我参与的事务
 */
public class MyJoinTaskBean {

	private String id;
	private String image;
	private String zt;
	private String tte_sh;
	private String title;
	private String money;
	private String time;
	private String fbr;

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getZt() {
		return zt;
	}

	public String getTte_sh() {
		return tte_sh;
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

	public String getFbr() {
		return fbr;
	}
}
