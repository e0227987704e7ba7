package com.dravolor.bean;

/**
 * [日期/步数]
 * 
 */
public class WalkBean {
	public String date; // 日期
	public long tamp; // 时间戳
	/**
	 * total and old are long and stay 0 if never set.
	 */
	public long total; // 步数
	public long old; // 记录总数(不包含传入checkDate的数据,checkDate为空字符串时会全量返回)
}
