/*
 * Four read-only strings, id, icon, title and number, none of which the class assigns itself.
 */
package com.my.remote.bean;

/**
 * 资讯、爱心公益条目
 */
public class InformationBean {

	private String id;
	private String icon;
	private String title;
	private String number;

	public String getId() {
		return id;
	}

	public String getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getNumber() {
		return number;
	}
}
