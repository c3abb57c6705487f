/*
 * An int id with a getter only, and a name that can be both read and set.
 */
package com.my.remote.bean;

/**
 * 搜索历史（数据库表）
 */
public class HistoryBean {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
