/*
 * Name and id are fixed at construction and only flag can change. Info_Class_Adapter picks each
 * entry's text color from that flag.
 */
package com.my.remote.bean;

/**
 * 资讯分类
 */
public class Information_class {

	private String name;
	private String id;
	private boolean flag;

	public Information_class(String name, String id, boolean flag) {
		this.name = name;
		this.id = id;
		this.flag = flag;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
