/*
 * A business-scope entry a shop can choose, whose id and name are fixed by the constructor; only
 * the boolean flag can change afterwards, through setFlag.
 */
package com.my.remote.bean;

/**
 * 店铺可选的经营范围
 */
public class ShopBean {

	private String id;
	private String name;
	private boolean flag;

	public ShopBean(String id, String name, boolean flag) {
		this.id = id;
		this.name = name;
		this.flag = flag;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
