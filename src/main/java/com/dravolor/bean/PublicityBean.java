package com.dravolor.bean;

/**
 * [服务大厅bean(通用)]
 * 
 */
public class PublicityBean {
	public String id; // 公示id
	public String title; // 标题
	public String img; // 图片
	public String content; // 内容
	public String w_i_t_id; // 局会分选项卡id
	public String uid; // 创建者id
	public String link_url; // 链接（暂时不需要）
	public String createtime; // 创建时间
	public String updatetime; // 更新时间
	public String builttime; // 生成时间
	public String endtime; // 结束时间（展示类没有结束）0
	/**
	 * String flags: use "1".equals(is_link) rather than ==, which compares references.
	 */
	public String is_link; // 是否需要对接(0 不需要,1 需要)
	public String is_up; // 是否启用(0 不启用, 1 启用)
}
