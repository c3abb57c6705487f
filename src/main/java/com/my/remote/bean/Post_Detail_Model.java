/*
 * A post with its comments. Unlike the other fields, icon is an int. getArrayList returns the held
 * list itself, of the same Comment_Model type that CommentAdapter displays.
 */
package com.my.remote.bean;

import java.util.ArrayList;

/**
 * 帖子及其评论
 */
public class Post_Detail_Model {

	private String id;
	private int icon;
	private String name;
	private String time;
	private String content;
	private ArrayList<Comment_Model> arrayList;

	public String getId() {
		return id;
	}

	public int getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public ArrayList<Comment_Model> getArrayList() {
		return arrayList;
	}
}
