/*
 * Author name and text, read through getters only; nothing here assigns them.
 */
package com.my.remote.bean;

/**
 * 评论
 */
public class Comment_Model {

	private String name;
	private String content;

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}
}
