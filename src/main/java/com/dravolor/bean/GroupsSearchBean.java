package com.dravolor.bean;

import java.util.List;

public class GroupsSearchBean extends BaseBean{

	private static final long serialVersionUID = 1L;
	public int tid; // 父id
	public int start; // 查询的信息起始行号
	public int end; // 查询的信息结束行号
	public List<DataBean> data; // 爱心组织数组
	
	/**
	 * Same fields as GroupsBean, but a separate inner type; neither is assignable to the other.
	 */
	public class DataBean{
		public int id;      //组织id
		public String name;     //组织名称
		public String logo;     // 组织logo
		public String t_name;     //组织分类名称
		public String link_url;    //链接
		public String createtime;//创建时间
		public String updatetime;//更新时间
		public String builttime;//生成时间
	}

}
