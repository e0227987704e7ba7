package com.dravolor.bean;

import java.util.List;

/**
 * [更多活动bean]
 * 
 */
public class ActivityLogBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	public DataBean data;

	public class DataBean {
		/**
		 * String here, while GroupsDetailBean uses int; test with "1".equals(in_group), since ==
		 * compares references.
		 */
		public String in_group; // 当前用户是否在组织当中0没在，1在
		public int is_admin; // 当前用户是否为该组织的管理员 0不是,1是
		public int uid; // 创建者id
		public List<LogBean> log; // 组织战报
	}

	public class LogBean {
		public String content; // 内容
		public String createtime; // 创建时间
		public String id; // 战报id
		public List<String> img; // 展示图片
		public String link_url; // 链接（暂时不需要）
		public String title; // 标题
	}
}
