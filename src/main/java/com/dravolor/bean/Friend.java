/*
 * Holds one contact's data in public fields: names, remark, two head pictures, jid, roster item
 * type, a selection flag and a read state. The constructors set only the username and, optionally,
 * the roster type.
 */
package com.dravolor.bean;

import org.jivesoftware.smack.packet.RosterPacket;

/**
 * 联系人 (a row of the contact lists)
 */
public class Friend {
	public int id;
	public String username, nickname, remark, userHead, headImg, jid;
	public RosterPacket.ItemType type;
	public boolean isChose;
	/** 1 read, 0 unread, -1 unknown */
	public int isRead = -1;

	public Friend() {
	}

	public Friend(String username) {
		this.username = username;
	}

	public Friend(String username, RosterPacket.ItemType type) {
		this.username = username;
		this.type = type;
	}

	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
