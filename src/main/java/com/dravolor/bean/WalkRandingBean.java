package com.dravolor.bean;

/**
 * [单位排名实体类]
 * 
 */
public class WalkRandingBean {
	public String realname; // 姓名
	public String username; // 用户账号
	public String head; // 头像
	public String unit_name; // 单位名
	/**
	 * Step counts are Strings; parse to long before summing or ranking.
	 */
	public String walk7; // 今日记步
	public String walk_all; // 总共运动的步数
}
