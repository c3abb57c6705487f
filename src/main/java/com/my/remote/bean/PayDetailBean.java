/*
 * The id passed up is null, so getId always returns null.
 */
package com.my.remote.bean;

/**
 * 发布事务的费用明细（增值服务的一行，无 id）
 */
public class PayDetailBean extends Cost {

	public PayDetailBean(String name, String content, String money) {
		super(null, name, content, money);
	}
}
