package com.dravolor.bean;

/**
 * [猜你喜欢详情]
 * 
 */
public class DetailBean {
	public String uid;
	public String id; // 局会分、详情id
	public String title; // 标题
	public String img; // 图片
	public String content; // 内容
	public String w_i_t_id; // 局会分、选项卡id
	public String createtime; // 创建时间
	public String updatetime; // 更新时间
	public String builttime; // 生成时间[10:12]
	/**
	 * is_link and is_up are strings, so compare with "1".equals(...), which also handles null.
	 */
	public String is_link; // 是否需要对接链接(0 不需要,1 需要)
	public String link_url; // 对接链接(is_link为1时有值)
	public String is_up; // 是否启用(0 不启用, 1 启用)
}
