/*
 * An immutable id and name pair, both set once by the constructor and only read afterwards.
 */
package com.my.remote.bean;

/**
 * 编号与名称（地区、分类、银行、单位等）
 */
public class Item {

	private String id;
	private String name;

	public Item(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
