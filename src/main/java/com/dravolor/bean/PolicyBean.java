package com.dravolor.bean;

/**
 * [参考资料实体类]
 * 
 */
public class PolicyBean {
	public String id; // 参考资料选项卡id
	public String createtime; // 创建时间
	public String updatetime; // 更新时间
	public String builttime; // 生成时间[10:12]
	public String content; // 内容（content与img选其一）
	public String img; // 图片（与地址对接）
	public String uid; // 用户id(使用人的id)
	public String link_url; // 链接地址
	public String name; // 模块标题,为null时不显示
	public String title; // 标题
	public String w_p_t_s_id; // 爱心团队子表id
	/**
	 * is_link and is_up are strings, so compare with "1".equals(...) rather than ==.
	 */
	public String is_link; // 是否需要对接(0 不需要,1 需要)
	public String is_up; // 是否启用(0 不启用, 1 启用)
}
