/*
 * A spinner entry; toString returns data, the text each row shows.
 */
package com.dravolor.util.spiner;

/**
 * 下拉列表的一项
 */
public class CustemObject {
	public String data;

	@Override
	public String toString() {
		return data;
	}
}
