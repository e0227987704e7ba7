package com.dravolor.bean;

public class PointBean{
	 /**
	  * point is text; parse it before doing arithmetic.
	  */
	 public String point; //积分数
	 public String beizhu; //备注
	 public String builttime; //生成时间
	 public String from_name; //分发人名称（username|nickname）
	 public String action; //积分事项(如 积分红包)
	 public String remark; //仅积分增加时有值。对应2的原因
	 public String to_name; //被分发人名（可空）
}
