/*
 * Name, content and time strings, read through getters only; no field is assigned here.
 */
package com.my.remote.bean;

/**
 * 事务下的留言
 */
public class Message_Class {

	private String name;
	private String content;
	private String time;

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}
}
