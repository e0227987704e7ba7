/*
 * Serializable holder for one global-search detail: id, title, link, source, and a show_pic flag
 * that starts true unless a caller sets it.
 */
package com.dravolor.bean;

import java.io.Serializable;

/**
 * [全局搜索子页面详情传值实体类]
 * 
 */
public class GlobalDetailBean implements Serializable {
	private static final long serialVersionUID = -5545166838146560322L;
	public String id;
	public String title;
	public String link_url;
	public String from; // 来源
	public boolean show_pic = true; // 决定设置页面和地图界面显示文本内容还是网址内容,true为文本,false为网址;
}
