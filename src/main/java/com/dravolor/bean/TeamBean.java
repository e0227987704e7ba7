package com.dravolor.bean;

public class TeamBean {
	public String id; // 爱心团队id
	public String tid; // 父id
	public String do_tid; // 专业类型id
	public String name; // 爱心团队名称
	public String unit_id; // 所属机构id
	public String logo; // 爱心团队logo
	public String infor; // 爱心团队简介
	public String t_name; // 爱心团队分类名称
	public String do_t_name; // 专业类型name
	public String unit_name; // 所属机构name
	public String content; // 发布的内容
	/**
	 * String flag, so test "1".equals(is_fav); == compares references and an unset value is null.
	 */
	public String is_fav; // 是否喜爱该爱心团队 0不喜爱,1喜爱
	public String createtime; // 创建时间
	public String updatetime; // 更新时间
	public String builttime; // 生成时间[10:12]
}
