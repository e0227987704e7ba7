/*
 * Serializable record of one notice, with public fields and getters or setters for most of them.
 * Being Serializable lets it travel as an Intent extra.
 */
package com.dravolor.bean;

import java.io.Serializable;

/**
 * [通知栏实体类]
 * 
 */
public class NotifyBean implements Serializable {
	/**
	 * An explicit serial version keeps serialized instances readable across builds as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	public int id;
	public String unit_name;
	public int uid;
	public String uname; // 发布人
	public String title;
	public String content;
	public String number; // 文号
	public String img;
	public String link_url;
	public String is_link;
	public String is_up;
	/**
	 * The three times are kept as the strings received, and no date parsing happens in this class.
	 */
	public String builttime;
	public String createtime;
	public String updatetime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUnit_name(String unit_name) {
		this.unit_name = unit_name;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getLink_url() {
		return link_url;
	}

	public void setLink_url(String link_url) {
		this.link_url = link_url;
	}

	public void setIs_link(String is_link) {
		this.is_link = is_link;
	}

	public void setIs_up(String is_up) {
		this.is_up = is_up;
	}

	public String getBuilttime() {
		return builttime;
	}

	public void setBuilttime(String builttime) {
		this.builttime = builttime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
}
