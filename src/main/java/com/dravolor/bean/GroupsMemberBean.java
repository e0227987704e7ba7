/*
 * Response model for an organisation's member list. The outer bean holds the paging bounds and the
 * caller's membership flag, while DataBean holds the creator id, the caller's admin and in-group
 * flags, and one UserBean per listed member.
 */
package com.dravolor.bean;

import java.io.Serializable;
import java.util.List;

public class GroupsMemberBean extends BaseBean {
	private static final long serialVersionUID = 1392896469054096605L;
	public DataBean data;
	public int is_member; // 当前用户是否是该组织成员0不是，1是
	public int start; // 查询的信息起始行号
	public int end; // 查询的信息结束行号

	public class DataBean implements Serializable {
		private static final long serialVersionUID = 1L;
		public int uid; // 创建者id
		public int is_admin; // 当前用户是否为该组织的管理员 0不是,1是
		public int in_group; // 当前用户是否在组织当中0没在，1在
		public List<UserBean> user;
	}

	public class UserBean implements Serializable {
		private static final long serialVersionUID = 1L;
		public String head; // 头像地址
		public String nickname; // 昵称
		public String realname; // 真实名字
		public String username; // 用户名
		public int uid; // 用户id
	}

}
