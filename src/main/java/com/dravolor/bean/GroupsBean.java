package com.dravolor.bean;

public class GroupsBean {
	/**
	 * An unset id stays 0, so 0 cannot be told apart from a missing id.
	 */
	public int id;      //组织id
	public String name;     //组织名称
	public String logo;     // 组织logo
	public String t_name;     //组织分类名称
	public String link_url;    //链接
	public String createtime;//创建时间
	public String updatetime;//更新时间
	public String builttime;//生成时间

}
