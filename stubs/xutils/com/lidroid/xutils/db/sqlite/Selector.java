// Stand-in for xUtils 2.x (com.lidroid.xutils): a query for DbUtils: one entity class, one condition, one order.
package com.lidroid.xutils.db.sqlite;

public class Selector {
	public final Class<?> type;
	public String where;
	public Object value;
	public String orderBy;

	private Selector(Class<?> type) {
		this.type = type;
	}

	public static Selector from(Class<?> type) {
		return new Selector(type);
	}

	public Selector where(String column, String op, Object value) {
		where = column + " " + op + " ?";
		this.value = value;
		return this;
	}

	public Selector orderBy(String column, boolean desc) {
		orderBy = column + (desc ? " DESC" : "");
		return this;
	}
}
