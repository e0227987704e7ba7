/*
 * Response model for a global search, extending BaseBean with a list of hits; each hit holds
 * title, link, times, union name, source and image.
 */
package com.dravolor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * [全局搜索实体类(智慧堂,幸福团,局会分,党建平台)]
 * 
 */
public class GlobalSearchBean extends BaseBean {
	private static final long serialVersionUID = -7180711267101097843L;
	public List<DataBean> data;

	/**
	 * Declared as a non-static inner class, so each instance keeps a reference to its enclosing
	 * bean.
	 */
	public class DataBean implements Serializable {
		private static final long serialVersionUID = -42498432331454529L;
		public String title; // 标题
		public String link_url;// 链接地址
		public String createtime; // 创建时间
		public String name; // 工会名称(局会分)
		public String from; // 来自
		public String img; // 图片
		public String updatetime;// 更新时间
		public String fromUrl; // 生化论坛使用
	}
}
