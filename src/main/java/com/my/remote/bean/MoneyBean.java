/*
 * A month label with its list of Detail rows, each holding a tag and an amount as strings. All of
 * it is read-only here, and MoneyListAdapter draws one view per Detail.
 */
package com.my.remote.bean;

import java.util.ArrayList;

/**
 * 账户收支记录：一个月份及该月的明细
 */
public class MoneyBean {

	private String month;
	private ArrayList<Detail> list;

	public String getMonth() {
		return month;
	}

	public ArrayList<Detail> getList() {
		return list;
	}

	/** 一条收支明细 */
	public static class Detail {

		private String tag;
		private String money;

		public String getTag() {
			return tag;
		}

		public String getMoney() {
			return money;
		}
	}
}
