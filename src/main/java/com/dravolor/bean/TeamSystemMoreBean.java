/*
 * Response model for the "more" page of a team listing: a flat data list of entries with id,
 * title, image, timestamps and link, plus start and end row bounds held as strings.
 */
package com.dravolor.bean;

import java.io.Serializable;
import java.util.List;

public class TeamSystemMoreBean extends BaseBean {
	private static final long serialVersionUID = -4190217137091705942L;

	public String start; // 查询的信息起始行号 (不需要)
	public String end; // 查询的信息结束行号 (不需要)
	public List<DataBean> data;

	public class DataBean implements Serializable {
		private static final long serialVersionUID = 6298040980043396383L;
		public String id; // 工会公告或大/列表图tab id
		public String title; // 标题
		public String img; // 图片
		public String createtime; // 创建时间
		public String updatetime; // 更新时间
		public String builttime; // 生成时间
		public String link_url; // 链接（暂时不需要）
	}
}
