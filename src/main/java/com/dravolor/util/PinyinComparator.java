/*
 * Orders friends by the pinyin of their usernames, upper-cased so that letter case does not affect
 * the order.
 */
package com.dravolor.util;

import com.dravolor.bean.Friend;

import java.util.Comparator;

/**
 * 按用户名拼音排序
 */
public class PinyinComparator implements Comparator<Friend> {

	@Override
	public int compare(Friend o1, Friend o2) {
		return PinyinUtils.getPingYin(o1.username).toUpperCase()
				.compareTo(PinyinUtils.getPingYin(o2.username).toUpperCase());
	}
}
