package com.dravolor.bean;

public class UserGroupsBean {
	/**
	 * Named gid where GroupsBean uses id; an int that stays 0 if unset.
	 */
	public int gid; // 组织id
	public String name; // 组织名称
	public String logo; // 组织logo
	public String t_name; // 组织分类名称
	public String link_url; // 链接
	public String createtime;// 创建时间
	public String updatetime;// 更新时间
	public String builttime;// 生成时间

}
