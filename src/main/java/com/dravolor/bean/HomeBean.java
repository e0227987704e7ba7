/*
 * Response model for the home image and notice listing. start and end give the queried row range,
 * and data holds the entries, each with id, title, link, image, optional activity image, module
 * name and timestamps.
 */
package com.dravolor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * [数图bean]
 * 
 */
public class HomeBean extends BaseBean {
	private static final long serialVersionUID = 5449042998019086070L;

	public int start; // 查询的信息起始行号
	public int end; // 查询的信息结束行号
	public List<DataBean> data;

	public class DataBean implements Serializable {
		private static final long serialVersionUID = -7471833445928974421L;
		public String id; // 数图公告或大图tab id
		public String title; // 标题
		public String link_url; // 链接地址
		public String img; // 图片
		public String active_img; // 现场活动页人数、签到人数、内容，返回为空时隐藏
		public String name; // 模块标题,为null时不显示
		public String createtime; // 创建时间
		public String updatetime; // 更新时间
	}
}
