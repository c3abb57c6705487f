/*
 * Adds a read-only id to the inherited string fields.
 */
package com.my.remote.bean;

/**
 * 事务的投标（可选中标）
 */
public class HallDraft_Classs2 extends HallDraft_Classs {
	private String id;

	public String getId() {
		return id;
	}
}
