/*
 * Six string fields. Only mes_sta has a setter, so it is the one value callers can change after
 * the object is filled; the rest are read-only.
 */
package com.my.remote.bean;

/**
 * 消息
 */
public class HomeMes_bean {

	private String id;
	private String mes_sta;
	private String mes_send;
	private String mes_acc;
	private String mes_con;
	private String mes_time;

	public String getId() {
		return id;
	}

	public String getMes_sta() {
		return mes_sta;
	}

	public void setMes_sta(String mes_sta) {
		this.mes_sta = mes_sta;
	}

	public String getMes_send() {
		return mes_send;
	}

	public String getMes_acc() {
		return mes_acc;
	}

	public String getMes_con() {
		return mes_con;
	}

	public String getMes_time() {
		return mes_time;
	}
}
