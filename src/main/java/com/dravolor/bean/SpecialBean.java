/*
 * Response model for topic tiles: a BaseBean whose data list gives each tile's name, picture
 * address and target URL.
 */
package com.dravolor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * [专题bean]
 * 
 */
public class SpecialBean extends BaseBean {
	private static final long serialVersionUID = 2436069675462363188L;
	public List<DataBean> data;

	public class DataBean implements Serializable {
		private static final long serialVersionUID = -43399429011790636L;
		public String name; // 名称
		public String pic; // 单元快图片地址
		public String url; // 跳转地址
	}
}
