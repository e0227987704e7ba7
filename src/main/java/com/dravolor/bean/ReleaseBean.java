package com.dravolor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * [发布新闻]
 * 
 */
public class ReleaseBean extends BaseBean {
	private static final long serialVersionUID = -4157455453037826615L;
	public List<Bean> data;

	/**
	 * Named Bean, not DataBean; a non-static inner class tied to its ReleaseBean.
	 */
	public class Bean implements Serializable {
		private static final long serialVersionUID = -7100055794860979004L;
		public String id; // 发布信息id
		public String title; // 标题
		public String img; // 图片
		public String content; // 内容
		public String from; // 来源（公司/爱心团队/工会/个人）
		public String uid; // 创建者id
		public String number; // 编号
		/**
		 * The only int id here, while every other id is a String; it stays 0 if unset.
		 */
		public int w_n_t_id; // 子表id
		public String link_url; // 链接（暂时不需要）
		public String createtime; // 创建时间
		public String updatetime; // 更新时间
		public String builttime; // 生成时间
		public String endtime; // 截止时间
		public String company; // 后台人员账号拥有者ID对应公司或爱心团队名字
		public String is_up; // 是否启用(0 不启用, 1 启用)
		public String is_link; // 是否需要对接链接(0 不需要,1 需要)
		public String unit_name; // 后台人员账号拥有者ID对应单位名字
	}
}
