/*
 * Response model for a global search over love teams: a BaseBean whose data list carries each
 * matching team's name and id.
 */
package com.dravolor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * [全局搜索爱心团队实体类]
 * 
 */
public class GlobalSearchTeamBean extends BaseBean {
	private static final long serialVersionUID = 6796398297565308825L;
	public List<DataBean> data;

	public class DataBean implements Serializable {
		private static final long serialVersionUID = 2220403982722609650L;
		public String name; // 爱心团队名称
		public String id; // 爱心团队id
	}
}
