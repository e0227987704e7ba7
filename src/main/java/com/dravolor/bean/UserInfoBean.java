package com.dravolor.bean;

/**
 * [个人中心实体类]
 * 
 */
public class UserInfoBean extends BaseBean {
	private static final long serialVersionUID = -7308192151517464300L;
	public String head; // 头像
	public String username; // 用户名
	public String nickname; // 昵称
	public String realname; // 真实姓名
	public String height; // 身高
	public String weight; // 体重
	public String unit_name; // 单位名称
	public String is_walkin; // 是否在走路中(0:或null Or不在走路状态)
	/**
	 * Seven separate fields, not a list; reading them in a loop needs explicit mapping.
	 */
	public String walk1; // 走路人id
	public String walk2; // 走路人id
	public String walk3; // 走路人id
	public String walk4; // 走路人id
	public String walk5; // 走路人id
	public String walk6; // 走路人id
	public String walk7; // 走路人id
	/**
	 * Ranks and counts here are Strings: "10".compareTo("9") is negative, so parse before sorting
	 * or comparing.
	 */
	public String today_walk_rank; // 今天活动里面的排行名次
	public String today_walk_rank_unit; // 今日所在单位排行排名
	public String yesterday_walk_rank; // 昨天我所在医院的活动排行
	public String yesterday_walk_point; // 昨天活动里面的我的分数
	public String my_unit_rank; // 行走大赛排行榜本月我的单位排行
	public String my_unit_walk_all_avg; // 行走大赛排行榜本月我的单位平均流量
	public String is_ca; // 是否CA认证
	public String shujuxiang; // 返回幸福中原中的未读消息数量
	public String is_ca_post; // 0是否提交了CA信息,1是否提交了CA信息
	public String is_ca_post_info; // ca认证提交的状态与原因
}
