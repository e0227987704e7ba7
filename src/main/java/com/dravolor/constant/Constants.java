/*
 * Holds app-wide settings: timing values, preference keys, storage paths, image size limits and
 * HTTP endpoint strings, along with a few mutable static fields (loginUser, USER_NAME, PWD, JID,
 * SERVER_NAME) that any class can read and overwrite as shared state. Almost every endpoint is
 * built by joining SERVER_NAME with a path during static initialization, so each string is fixed
 * the first time Constants is touched. Reassigning SERVER_NAME later changes none of them. Static
 * initializers run top to bottom, so a derived field must stay below the fields it reads.
 * Endpoints ending in "=" expect the caller to append the value, such as an id.
 */
package com.dravolor.constant;

import com.dravolor.bean.User;
import com.dravolor.pic.ui.util.Util;

public class Constants {
	/**
	 * Written as 60*1000, giving 60000; ADR_UPDATE_TIME below is 30*1000, giving 30000, which is
	 * half this interval.
	 */
	public static final int UPDATE_TIME = 60*1000;
	/**
	 * 5222 is the standard XMPP client port, which fits the xmppservice plugin path used in
	 * SERVER_URL.
	 */
	public static final int SERVER_PORT = 5222;
	/**
	 * These four keys are plain literals; renaming any of them means values stored under the old
	 * key are no longer found.
	 */
	public static final String SHARED_PREFERENCES="openfile";
	public static final String LOGIN_ACCOUNT = "account";
	public static final String LOGIN_PWD = "pwd";
	public static final String LOGIN_CHECK = "check";
	
	/**
	 * 30*1000 = 30000, on the same scale as UPDATE_TIME.
	 */
	public static final int ADR_UPDATE_TIME=30 * 1000;
	/**
	 * Stays null until some other code assigns it, so every reader must handle null before that
	 * point. It is a single static slot shared across the whole process.
	 */
	public static User loginUser = null;
	/**
	 * As a final boolean initialized with a literal, this is a compile-time constant, so javac
	 * inlines it into classes that reference it. Changing it only takes effect in those classes
	 * after they are recompiled.
	 */
	public static final boolean IS_DEBUG=true;
	
	/**
	 * Not final, so it can be reassigned at runtime. Every URL below has already copied its value
	 * during class initialization, though, and will not follow such a change.
	 */
	public static String SERVER_NAME = "server.example";
	/**
	 * The concatenation with "" makes a new String at class initialization. Because SERVER_NAME is
	 * not final, this is not a compile-time constant and does not track later changes to
	 * SERVER_NAME.
	 */
	public static final String SERVER_HOST=""+SERVER_NAME;
	
	/**
	 * Unlike the other endpoints, this is a fixed literal and does not depend on SERVER_NAME.
	 */
	public static final String EAP_Line_URL = "http://prev.rabbitpre.com/apps/YOUR_APP_ID?stid=YOUR_STID&from=singlemessage&isappinstalled=0";
	
	 /**
     * 应用的根文件夹
     */
    public static final String PATH = Util.getInstance().getExtPath()
            + "/dravolor";
    /**
     * 保存图片的文件夹
     */
    public static final String SAVE_IMG_PATH = PATH + "/images";
    /**
     * 保存声音的文件夹
     */
    public static final String SAVE_SOUND_PATH = PATH + "/sounds";
    /**
     * Both dimensions are 240, so callers using this pair ask for a square size.
     */
    public static final int reqHeight = 240;
    /**
     * Kept equal to reqHeight; changing only one of them makes the requested size non-square.
     */
    public static final int reqWidth = 240;
    
    /**
     * 服务器端接口地址
     */
    public static final String SERVER_URL = "http://" + SERVER_NAME
            + ":9090/plugins/xmppservice/";
    
    public static final String URL_GET_ADR = SERVER_URL + "getadr";
    /**
     * 判断是否是群组成员
     */
    public static final String URL_EXIST_ROOM = SERVER_URL + "existroom";
    /**
     * 注销登陆通知在线统计用
     */
    public static final String URL_EXIT_ROOM = SERVER_URL + "exitroom";

    /**
     * 单人聊天标识
     */
    public static final String SingleImage = "SingleImage";
    /**
     * 群聊标识
     */
    public static final String MultipleImage = "MultipleImage";
	/**
	 * USER_NAME, PWD and JID all start as empty strings and are mutable process-wide state;
	 * callers cannot tell "not set" apart from a value that is really empty.
	 */
	public static String USER_NAME = "";
    public static String PWD = "";
    public static String JID = "" ;
    
    /**
     * This is the relative form of SAVE_IMG_PATH. That field is PATH + "/images", where PATH is
     * getExtPath() + "/dravolor". So SAVE_IMG_PATH equals getExtPath() + "/" + SAVE_IMG_SUBPATH,
     * and the two must be changed together.
     */
    public static final String SAVE_IMG_SUBPATH = "dravolor/images";//保存图片

	/*
	 * 首页接口
	 */

	public static final String Abort_app_url = "http://" + SERVER_NAME
			+ "/api/moudle/slice/article.php?id=8";

	/**
	 * ApkPath and VersionUrl point at fixed files on the same host. Neither one takes a query
	 * parameter.
	 */
	public static final String ApkPath = "http://" + SERVER_NAME
			+ "/soft/DravoLor.apk";
	public static final String VersionUrl = "http://" + SERVER_NAME
			+ "/api/apk/index.html";
	/**
	 * The sign-in report and WALK_GET_POINT_URL both call post_point.php; only the action differs
	 * ("signin" versus "walk").
	 */
	public static final String HOME_report_URL = "http://" + SERVER_NAME
			+ "/api/moudle/user/post_point.php?action=signin";
	/**
	 * The range start=0&end=5 is built into the string, so a caller that needs a different slice
	 * has to construct its own URL.
	 */
	public static final String HOME_top_URL = "http://" + SERVER_NAME
			+ "/api/moudle/indexs/get_focus.php?action=search&start=0&end=5";
	/*
	 * 底部广播
	 */
	public static final String HOME_bottom_URL = "http://" + SERVER_NAME
			+ "/api/moudle/indexs/get_foot.php?action=search&start=0&end=5";
	/***********************
	 * 首页-----我要提问
	 ***********************/
	/* 获取列表数据 */
	public static final String Home_get_ask = "http://" + SERVER_NAME
			+ "/api/moudle/work/open/open.php?action=search";
	/***********************
	 * 首页-----标工空间
	 ***********************/
	/* 查询标工空间 */
	public static final String Mark_zone_url = "http://" + SERVER_NAME
			+ "/api/moudle/space/index.php";

	/***********************
	 * 首页-----菜单
	 ***********************/
	/* 提交EAP */
	public static final String EAP_add_URL = "http://" + SERVER_NAME
			+ "/api/moudle/user/post_eap.php?action=add&eap=";
	/* 劳卫福 */
	public static final String EAP_get_URL = "http://" + SERVER_NAME
			+ "/api/moudle/user/get_eap.php?action=search";
	/* 解忧帮 */
	public static final String EAP_help = "http://" + SERVER_NAME
			+ "/api/moudle/user/phone.php";

	/* 单位地图map */
	public static final String EAP_Map_URL = "http://" + SERVER_NAME
			+ "/api/moudle/user/map/index.php?unit_id=";
	/* 心理测评 */
	public static final String EAP_Psy = "http://" + SERVER_NAME
			+ "/api/moudle/work/paper/xinli.php?uid=";
	/* 职业测评 */
	public static final String Ask_Url = "http://" + SERVER_NAME
			+ "/api/moudle/work/paper/index.php?uid=";
	/* 健康运动----步行积分 */
	public static final String WALK_GET_POINT_URL = "http://" + SERVER_NAME
			+ "/api/moudle/user/post_point.php?action=walk&uid=";
	/*
	 * 健康运动----提交数据
	 */
	public static final String WALK_ADD_URL = "http://" + SERVER_NAME
			+ "/api/moudle/sport/post_walk.php?action=add";
	/*
	 * 健康运动----个人排行
	 */

	public static final String WALK_GET_PERSON_URL = "http://" + SERVER_NAME
			+ "/api/moudle/sport/get_rank.php?action=user&start=0&end=100";
	/*
	 * 健康运动----个人排行
	 */

	public static final String WALK_GET_UNIT_PERSON_URL = "http://"
			+ SERVER_NAME
			+ "/api/moudle/sport/get_rank.php?action=user_unit&start=0&end=100";
	/*
	 * 健康运动----小组排行
	 */

	public static final String WALK_GET_GROUP_URL = "http://" + SERVER_NAME
			+ "/api/moudle/sport/get_rank.php?action=unit&start=0&end=100";

	/** 用户基本信息 */
	public static final String Get_use_info = "http://" + SERVER_NAME
			+ "/api/moudle/user/get_user.php?action=search&id=";

	/** 阵地分类 */
	public static final String TEAM_culture_URL = "http://" + SERVER_NAME
			+ "/api/moudle/class/get_class_book.php?action=search&start=0&end=99";
	/** 阵地----职工能力建设推荐分类 */
	public static final String TEAM_ability_URL = "http://" + SERVER_NAME
			+ "/api/moudle/class/get_class_build.php?action=search&start=0&end=99";

	/** 条件标准 */
	public static final String TEAM_practice_URL = "http://" + SERVER_NAME
			+ "/api/moudle/class/article_standard.php";
	/** 阵地-----制度分类 */
	public static final String TEAM_system_URL = "http://" + SERVER_NAME
			+ "/api/moudle/class/get_class_rule_type.php?action=search&start=0&end=5";
	/** 阵地-----制度列表 */
	public static final String TEAM_system_list_URl = "http://" + SERVER_NAME
			+ "/api/moudle/class/get_class_rules.php?action=search&tid=0&start=0&end=10";
	/** 创新品牌 */
	public static final String TEAM_brand_URL = "http://" + SERVER_NAME
			+ "/api/moudle/class/get_class_type.php?action=search&start=0&end=100";
	/** 创新品牌详情 */
	public static final String TEAM_detail_URL = "http://" + SERVER_NAME
			+ "/api/moudle/class/get_class.php?action=search&id=5";
	/** 创新品牌----收藏 */
	public static final String TEAM_fav_URL = "http://" + SERVER_NAME
			+ "/api/moudle/class/post_class.php?action=fav&cid=";
	/** 创新品牌----取消收藏*/
	public static final String TEAM_dfav_URL = "http://" + SERVER_NAME
			+ "/api/moudle/class/post_class.php?action=del_fav&cid=";

	/**
	 * Unlike TEAM_fav_URL and TEAM_dfav_URL, this string does not end with "cid=". Any id
	 * therefore has to be supplied by the caller through a separate parameter rather than by plain
	 * appending.
	 */
	public static final String TEAM_support_URL = "http://" + SERVER_NAME
			+ "/api/moudle/class/post_class.php?action=support";
	/** 创新品牌：核心阵营 */
	public static final String TEAM_con_URL = "http://" + SERVER_NAME
			+ "/api/moudle/class/get_classes.php?action=search&tid=0&start=0&end=200";
	/** 创新品牌：搜索 */
	public static final String TEAM_search_url = "http://" + SERVER_NAME
			+ "/api/moudle/class/get_classes.php?action=search&stype=name&start=0&end=200&sinfo=";

	/** 我要玩----单位的培训 */
	public static final String Play_URL = "http://" + SERVER_NAME
			+ "/api/moudle/work/game/game.php?uid=";

	/** 我要玩----单位的专项活动 */
	public static final String Special_URl = "http://" + SERVER_NAME
			+ "/api/moudle/work/active/get_actives.php?action=search&uid=";
	/** 数据看板 */
	public static final String DataBox_URL = "http://" + SERVER_NAME
			+ "/api/moudle/work/datas/index.html";
	
	/** 我的咨询*/
	public static final String DataBoxAsk_URL = "http://" + SERVER_NAME
			+ "/api/moudle/work/paper/information.php?uid=";

	/** 消息-----搜索 */
	public static final String Message_search_url = "http://" + SERVER_NAME
			+ "/api/moudle/work/info/get_infos.php?action=search&start=0&end=100&is_up=1&is_link=3&stype=title";

	/** 消息-----首页分类 */
	public static final String MESSAGE_Home_URL = "http://" + SERVER_NAME
			+ "/api/moudle/work/info/get_info_type.php?action=search";
	/** 消息----更多 */
	public static final String MESSAGE_more_URL = "http://" + SERVER_NAME
			+ "/api/moudle/work/info/get_infos.php?action=search&tid=0&is_link=3&is_up=1&start=0&end=10";
	/** 消息----发布 */
	public static final String MESSAGE_Release_URL = "http://" + SERVER_NAME
			+ "/api/moudle/work/info/post_info.php";
	/** 消息----保存（发布） */
	public static final String MESSAGE_Save_URL = "http://" + SERVER_NAME
			+ "/api/moudle/work/info/post_info.php";
	/** 消息----我发布的 */
	public static final String MESSAGE_Get_Release_URL = "http://"
			+ SERVER_NAME
			+ "/api/moudle/work/info/get_infos.php?action=search&start=0&end=100";

	/** 消息----删除 */
	public static final String MESSAGE_Del_URL = "http://" + SERVER_NAME
			+ "/api/moudle/work/info/post_info.php?action=del&id=";

	/** 劳模----分组 */
	public static final String Medal_GROUP_URL = "http://" + SERVER_NAME
			+ "/api/moudle/work/honor/get_honor_type_p_b.php?action=search";

	/** 劳模----首页分类 */
	public static final String Medal_type_URL = "http://" + SERVER_NAME
			+ "/api/moudle/work/honor/get_honor_type_p_s.php?action=search&start=0&end=100";
	
	/** 历届工会劳模 */
	public static final String Medal_union_URL = "http://" + SERVER_NAME
			+ "/api/moudle/work/honor/get_honor_type_w.php?action=search";
	/** 劳模----搜索 */
	public static final String Medal_search_URL = "http://" + SERVER_NAME
			+ "/api/moudle/work/honor/get_honors.php?action=search&start=0&end=999&w_h_t_p_b_id=";

	/*******************
	 * 政策动态
	 ********************/
	/** 搜索 */
	public static final String POLICY_search_url = "http://" + SERVER_NAME
			+ "/api/moudle/work/policy/get_policys.php?action=search&start=0&end=100&stype=title&sinfo=";
	/**单位政策 */
	public static final String POLICY_GROUP_URL = "http://" + SERVER_NAME
			+ "/api/moudle/work/policy/get_policys.php?action=search&tid=1";
	/*社会政策分类*/
	public static final String POLICY_SOCITY_type_URL = "http://" + SERVER_NAME
			+ "/api/moudle/work/policy/get_policy_type_s.php?action=search&tid=2&start=0&end=100";
	
	/*社会政策详情*/
	public static final String POLICY_SOCITY_detail_URL = "http://" + SERVER_NAME
			+ "/api/moudle/work/policy/get_policys.php?action=search&tid=1";
	

	/*******************
	 * 公示
	 *********************/
	/** 搜索 */
	public static final String Publicity_search_url = "http://" + SERVER_NAME
			+ "/api/moudle/work/public/get_publics.php?action=search&start=0&end=100&is_up=1&stype=title&sinfo=";
	/** 首页 */
	public static final String Publicity_URL = "http://" + SERVER_NAME
			+ "/api/moudle/work/public/get_publics.php?action=search&is_up=1";
	/** 文章反馈 */
	public static final String PubLicity_Back_url = "http://" + SERVER_NAME
			+ "/api/moudle/work/public/post_public_back.php";
	/** 保存列表 */
	public static final String Publicity_savelist_url = "http://" + SERVER_NAME
			+ "/api/moudle/work/public/get_publics.php?action=search&start=0&end=200";
	/** 发布编辑 */
	public static final String PubLicity_release_edit = "http://" + SERVER_NAME
			+ "/api/moudle/work/public/post_public.php";
	/** 删除 */
	public static final String Publicity_delete_url = "http://" + SERVER_NAME
			+ "/api/moudle/work/public/post_public.php?action=del&id=";

	/*******************
	 * 公告通知
	 *******************/
	/** 搜索 */
	public static final String Notify_search_url = "http://" + SERVER_NAME
			+ "/api/moudle/work/notice/get_notices.php?action=search&start=0&end=100&is_up=1&stype=title";

	/** 发布列表 */
	public static final String Notify_release_url = "http://" + SERVER_NAME
			+ "/api/moudle/work/notice/get_notices.php?action=admin&start=0&end=100";
	/** 删除 */
	public static final String Notify_delete_url = "http://" + SERVER_NAME
			+ "/api/moudle/work/notice/post_notice.php?action=del&id=";

	/*******************
	 * 我的通讯录
	 *******************/
	/** 删除联系人 */
	public static final String MyContacts_delete_URL = "http://" + SERVER_NAME
			+ "/api/moudle/work/contact/get_contacts.php?action=del&contact_id=";

	/*******************
	 * 收藏
	 *******************/
	/** 新增收藏文章 */
	public static final String Collect_add_URL = "http://" + SERVER_NAME
			+ "/api/moudle/user/post_reg.php?action=fav&lable=sport";

	/** 获取收藏列表 */
	public static final String Collect_list_URL = "http://" + SERVER_NAME
			+ "/api/moudle/user/post_reg.php?action=fav_list&start=0&end=200&id=";

	/** 删除收藏文章 */
	public static final String Collect_delete_URL = "http://" + SERVER_NAME
			+ "/api/moudle/user/post_reg.php?action=del_fav&id=";

}
