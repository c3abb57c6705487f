/*
 * Holds one service-order record with id, image, name, phone, money and tag; only the tag can be
 * changed, all other fields are read through getters.
 */
package com.my.remote.bean;

/**
 * 服务订单
 */
public class ServeBean {

	private String id;
	private String img;
	private String name;
	private String phone;
	private String money;
	private String tag;

	public String getId() {
		return id;
	}

	public String getImg() {
		return img;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getMoney() {
		return money;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
