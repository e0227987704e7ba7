package com.dravolor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * [局会分bean]
 * 
 */
public class MessageBean extends BaseBean {
	private static final long serialVersionUID = 3822647721505604072L;
	public List<DataBean> data;

	public class DataBean implements Serializable {
		private static final long serialVersionUID = 2184187047640378787L;
		public String id; // 工会选项卡id
		public String name; // 模块标题,为null时不显示
		/**
		 * An unset list stays null, not empty; check before iterating.
		 */
		public List<ListBean> list;
	}

	/**
	 * Sibling inner class of MessageBean, not nested in DataBean; create it through a MessageBean
	 * instance.
	 */
	public class ListBean implements Serializable {
		private static final long serialVersionUID = 5602018707259341314L;
		public String id; // 工会公告或大图tab id
		public String title; // 标题
		public String content; // 内容
		public String w_i_t_id; // 选项卡id
		public String img; // 图片（是选项卡id传空值）
		public String uid; // 用户id(使用人的id)
		public String createtime; // 创建时间
		public String updatetime; // 更新时间
		public String builttime; // 生成时间[10:12]
		public String is_link; // 是否需要对接链接(0 不需要,1 需要)
		public String from; // 来自
		public String link_url; // 链接(is_link为1时有值)
		public String is_up; // 是否启用(0 不启用, 1 启用)
	}
}
