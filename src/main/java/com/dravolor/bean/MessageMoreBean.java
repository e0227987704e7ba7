package com.dravolor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * [更多局会分bean]
 * 
 */
public class MessageMoreBean extends BaseBean {
	private static final long serialVersionUID = 7467960942259012066L;
	public List<DataBean> data;

	/**
	 * Flat list with the same per-item fields as MessageBean.ListBean, without MessageBean's tab
	 * grouping.
	 */
	public class DataBean implements Serializable {
		private static final long serialVersionUID = 3861784248268189069L;
		public String id; // 工会选项卡id
		public String title; // 标题
		public String content; // 内容
		public String createtime; // 创建时间
		public String updatetime; // 更新时间
		public String builttime; // 生成时间
		public String img; // 图片（是选项卡id传空值）
		public String link_url; // 链接地址
		/**
		 * String flag; "1".equals(is_link) also covers null.
		 */
		public String is_link; // 是否需要对接(0 不需要,1 需要)
		public String from; // 来自
		public String uid; // 用户id(使用人的id)
		public String w_i_t_id; // 选项卡id
		public String is_up; // 是否启用(0 不启用, 1 启用)
	}
}
