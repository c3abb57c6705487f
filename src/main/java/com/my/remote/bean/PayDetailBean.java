package com.my.remote.bean;

/**
 * 发布事务的费用明细
 */
public class PayDetailBean {

	private String name;
	private String content;
	private String money;

	public PayDetailBean(String name, String content, String money) {
		this.name = name;
		this.content = content;
		this.money = money;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getMoney() {
		return money;
	}
}
