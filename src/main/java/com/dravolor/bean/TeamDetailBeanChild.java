package com.dravolor.bean;

/**
 * Not Serializable; every field stays null when unset.
 */
public class TeamDetailBeanChild {
	public String id; // 爱心团队活动表id
	public String title; // 标题
	public String img; // 图片
	public String content; // 内容
	public String link_url; // 链接（暂时不需要）
	public String logo; // 爱心团队队标
	public String name; // 爱心团队名称
	public String builttime; // 生成时间[10:12]
}
