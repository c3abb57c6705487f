package com.my.remote.bean;

/**
 * 账户收支记录
 */
public class MoneyBean {
}
