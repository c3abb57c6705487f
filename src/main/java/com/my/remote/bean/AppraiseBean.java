/*
 * Holds one task and its rating, all as strings. Only getters are declared and no code in the
 * class assigns a field, so each value is either whatever was put in from outside or null.
 */
package com.my.remote.bean;

/**
 * 事务及其评价
 */
public class AppraiseBean {

	private String id;
	private String name;
	private String icon;
	private String title;
	private String money;
	private String end_time;
	private String content;
	private String time;
	private String flag;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getMoney() {
		return money;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public String getFlag() {
		return flag;
	}
}
