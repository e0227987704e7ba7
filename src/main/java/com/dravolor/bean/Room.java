/*
 * Discussion-group room holding a name, a member list and an id; equality depends on the name
 * alone.
 */
package com.dravolor.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 讨论组房间
 * 
 */
public class Room implements Serializable{
	public String name; // 房间名
	public List<String> friendList = new ArrayList<String>();
	public String roomid;

	public Room() {
	}

	public Room(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Room) {
			Room t = (Room) obj;
			// Rooms with equal names match whatever their roomid or friendList; a null name here
			// throws NullPointerException.
			return name.equals(t.name);
		}
		return super.equals(obj);
	}
}
