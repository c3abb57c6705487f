package com.my.remote.bean;

/**
 * 事务的投标（可选中标）
 */
public class HallDraft_Classs2 {

	private String id;
	private String flag;
	private String image;
	private String nick;
	private String area1;
	private String area2;
	private String money;
	private String content;
	private String re_time;
	private String time;

	public String getId() {
		return id;
	}

	public String getFlag() {
		return flag;
	}

	public String getImage() {
		return image;
	}

	public String getNick() {
		return nick;
	}

	public String getArea1() {
		return area1;
	}

	public String getArea2() {
		return area2;
	}

	public String getMoney() {
		return money;
	}

	public String getContent() {
		return content;
	}

	public String getRe_time() {
		return re_time;
	}

	public String getTime() {
		return time;
	}
}
