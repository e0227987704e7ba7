package com.dravolor.bean;

import java.io.Serializable;

/** The reply envelope that every bean of the backend's replies shares. */
public class BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public int status;
	public String info;

	public int getStatus() {
		return status;
	}

	public String getInfo() {
		return info;
	}
}
