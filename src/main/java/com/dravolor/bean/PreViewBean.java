package com.dravolor.bean;

import java.io.Serializable;

/**
 * [传递到预览照片的实体类]
 * 
 */
public class PreViewBean implements Serializable {
	private static final long serialVersionUID = 750476601045326663L;

	/**
	 * Unset imgPath stays null, not an empty array; check before reading its length.
	 */
	public String[] imgPath; // 图片路径
	public String comeFrom; // 来源(朋友圈)
	public String time; // 发表时间(朋友圈)
	public String imageFrom; // 图片上传至哪里(骑行)
	public String content; // 内容
	public String is_link; // 是否需要对接链接(骑行)
	public String link_url; // 链接
	public String title_name; // 标题
}
