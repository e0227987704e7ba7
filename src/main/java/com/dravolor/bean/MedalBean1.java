/*
 * Plain id-and-name pair with no behaviour or serialization support.
 */
package com.dravolor.bean;

public class MedalBean1 {
	public String id; // 幸福团队id
	public String name; // 幸福团队名称
}
