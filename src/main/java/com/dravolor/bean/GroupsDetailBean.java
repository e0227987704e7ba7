package com.dravolor.bean;

import java.io.Serializable;
import java.util.List;

public class GroupsDetailBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	public DataBean data;

	public class DataBean implements Serializable {
		private static final long serialVersionUID = 1L;
		public int id;
		public String name; // 组织名称
		public String logo; // 组织logo
		public String infor; // 组织简介
		public String kouhao; // 组织口号
		public String zhangcheng; // 组织章程
		public String caiwu; // 组织财务预算
		public String tiaokuan; // 免责条款
		public String gonggao; // 公告
		public String createtime; // 创建时间
		public String builttime; // 生成时间
		/**
		 * Flags here are int; an unset value stays 0, the same as "no", so absence reads as not
		 * supported.
		 */
		public int is_support; // 组织记录是否支持0不支持,1支持
		public int support_number; // 支持数
		public int admin_uid; // 创建者id
		public String admin_username; // 创建者用户名
		public String admin_nickname; // 创建者昵称
		public String admin_realname; // 创建者真实姓名
		public String admin_head; // 创建者头像
		public int in_group; // 当前用户是否在组织当中0没在，1在
		public int is_admin; // 当前用户是否为该组织的管理员 0不是,1是
		public int uid;
		/**
		 * A single LogBean, whereas ActivityLogBean carries a List; the two LogBean types are
		 * unrelated.
		 */
		public LogBean log; // 组织战报
	}

	public class LogBean implements Serializable {
		private static final long serialVersionUID = 1L;
		public String content; // 内容
		public String createtime; // 创建时间
		public List<String> img; // 展示图片
		public String title; // 标题
	}

}
