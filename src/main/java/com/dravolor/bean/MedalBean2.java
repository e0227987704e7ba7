package com.dravolor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * [幸福形象]
 * 
 */
public class MedalBean2 extends BaseBean {
	private static final long serialVersionUID = -2987416729641714618L;

	public int start; // 查询的信息起始行号
	public int end; // 查询的信息结束行号
	public List<DataBean> data;

	/**
	 * Inner class: serializing an item also writes its enclosing MedalBean2.
	 */
	public class DataBean implements Serializable {
		private static final long serialVersionUID = -1106581599670698750L;
		public String id; // 表扬id
		public String sname; // 传递过来的数据想承包商改属性
		public String bname; // 传递过来的数据替代suname的属性
		public String wname; // 传递过来的数据医院改属性
		public String uid; // 幸福团队id
		public String name; // 幸福团队名称
		public String w_h_t_p_b_id; // 标兵选项卡id
		public String w_h_t_p_s_id; // 大使选项卡id
		public String w_h_t_w_id; // 故事选项卡id
		public String title; // 标题
		public String img; // 图片
		public String content; // 内容
		public String link_url; // 链接地址
		public String createtime; // 创建时间
		public String updatetime; // 更新时间
		public String builttime; // 生成时间[10:12]
		/**
		 * String flags: compare with "1".equals(...), which also covers null.
		 */
		public String is_link; // 是否需要对接链接(0 不需要,1 需要)
		public String is_up; // 是否启用(0 不启用, 1 启用)
		public String unit_name; // 单位名称
		/**
		 * Text year: parse before comparing, since "2" sorts after "10" as a string.
		 */
		public String year; // 战报年份
	}
}
