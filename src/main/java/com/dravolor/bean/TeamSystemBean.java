/*
 * Response model for a tabbed team listing. start and end are kept as strings and bound the
 * queried rows, and data holds one DataBean per tab. Each DataBean carries its tab id, title and
 * source value plus a ListBean list of entries, whose is_link flag picks whether content or
 * link_url is shown.
 */
package com.dravolor.bean;

import java.io.Serializable;
import java.util.List;

public class TeamSystemBean extends BaseBean {
	private static final long serialVersionUID = 2261052866572719955L;

	public String start; // 查询的信息起始行号
	public String end; // 查询的信息结束行号
	public List<DataBean> data;

	public class DataBean implements Serializable {
		private static final long serialVersionUID = 4858568446119112063L;
		public String id; // 工会选项卡id
		public String name; // 模块标题,为null时不显示
		public String img; // 点击潘多拉传值,来自哪里
		public List<ListBean> list;
	}

	public class ListBean implements Serializable {
		private static final long serialVersionUID = -1552059206836377237L;
		public String id; // 工会公告或大/列表图tab id
		public String title; // 标题
		public String img; // 图片
		public String content; // 内容(有link_url链接对接时，字段做出现也无需对接)
		public String createtime; // 创建时间
		public String updatetime; // 更新时间
		public String builttime; // 生成时间[10:12]
		public String link_url; // 链接地址(返回为is_link=1时，显示link_url的内容)
		public String is_link; // 是否需要对接链接(0 不需要,1 需要)
	}
}
