/*
 * Id, img, name, time and money as strings, with getters only. Nothing in the class assigns them.
 */
package com.my.remote.bean;

/**
 * 我发布的服务
 */
public class MyServiceBean {

	private String id;
	private String img;
	private String name;
	private String time;
	private String money;

	public String getId() {
		return id;
	}

	public String getImg() {
		return img;
	}

	public String getName() {
		return name;
	}

	public String getTime() {
		return time;
	}

	public String getMoney() {
		return money;
	}
}
