/*
 * Wraps one shared AsyncHttpClient in static helpers, each of which builds the parameters for one
 * server endpoint under BASE_URL and sends a GET or POST. No helper returns anything; the outcome
 * reaches the caller only through the AsyncHttpResponseHandler passed in, which the library calls
 * later. The generic get and post helpers take a path relative to BASE_URL, while the named
 * helpers append their own fixed path and action query. The static client is the only shared
 * state, so any setting changed on it applies to every request sent from here.
 */
package com.dravolor.message;

import android.content.Context;
import android.os.Build;

import com.dravolor.constant.Constants;
import com.dravolor.util.JsonUtil;
import com.dravolor.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.HttpEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class HttpResClient {
	/**
	 * Plain HTTP prefix built once at class load from Constants.SERVER_NAME; every endpoint below
	 * is appended to it, so changing the host or scheme here moves all requests at once.
	 */
	public static final String BASE_URL = "http://" + Constants.SERVER_NAME + "/api/";
	/**
	 * Single instance used by every helper; requests run asynchronously and may overlap, each
	 * reporting only to its own handler.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * The library encodes params into the query string and appends them to the absolute URL.
	 */
	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}

	/**
	 * Posts a body the caller built, such as JSON, with an explicit content type; the Context lets
	 * the library cancel requests per Context.
	 */
	public static void post(Context context, String url, HttpEntity entity,
			String contentType, AsyncHttpResponseHandler responseHandler) {
		client.post(context, getAbsoluteUrl(url), entity, contentType,
				responseHandler);
	}

	/**
	 * Plain concatenation: a relativeUrl that starts with a slash yields "/api//..." in the
	 * result.
	 */
	private static String getAbsoluteUrl(String relativeUrl) {
		return BASE_URL + relativeUrl;
	}

	// 获取所有单位
	public static void getUnit(AsyncHttpResponseHandler responseHandler) {
		// The action is fixed in the query string, so this call needs no RequestParams; getUserAsk
		// and getNoticeType follow the same pattern.
		client.get(BASE_URL + "moudle/user/get_unit.php?action=search", responseHandler);
	}
	// 获取所有问题
	public static void getUserAsk(AsyncHttpResponseHandler responseHandler) {
		client.get(BASE_URL + "moudle/user/get_user_ask.php?action=search", responseHandler);
	}

	// 获取所有通讯录
	public static void getContacts(int start, int end,
			AsyncHttpResponseHandler responseHandler) {
		// start and end go out as separate query parameters beside the fixed action; the paging
		// meaning is decided by the server.
		RequestParams params = new RequestParams();
		params.put("start", start);
		params.put("end", end);
		client.get(BASE_URL + "moudle/user/get_users.php?action=search300", params,
				responseHandler);
	}
	// 获取我的通讯录
	public static void getMyContacts(int uid, int start, int end,
			AsyncHttpResponseHandler responseHandler) {
		// Same paging pair as getContacts, but for one uid. On get_contacts.php the action value
		// (list, search, del, add, mdy) selects the operation.
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("start", start);
		params.put("end", end);
		client.get(BASE_URL + "moudle/work/contact/get_contacts.php?action=list", params,
				responseHandler);
	}
	// 搜索通讯录
	public static void searchContacts(int uid, String keyword,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("contact_name", keyword);
		client.get(BASE_URL + "moudle/work/contact/get_contacts.php?action=search", params,
				responseHandler);
	}
	// 删除通讯录
	public static void delContacts(int uid, int contact_id,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("contact_id", contact_id);
		// Deletion is sent as a GET, so uid and contact_id travel in the query string like the
		// lookups.
		client.get(BASE_URL + "moudle/work/contact/get_contacts.php?action=del", params,
				responseHandler);
	}
	// 添加常用通讯录
	public static void addContacts(int uid, int contact_id,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("contact_id", contact_id);
		client.get(BASE_URL + "moudle/work/contact/get_contacts.php?action=add", params,
				responseHandler);
	}
	// 更新备注
	public static void updateRemark(String uid,int contact_id,String remark,AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// uid is a String here while the other contact calls take an int; RequestParams sends both
		// as text, so the server receives the same form either way.
		params.put("uid", uid);
		params.put("contact_id", contact_id);
		params.put("remark", remark);
		// Unlike the other contact actions this one is a POST, so the remark travels in the
		// request body rather than the URL.
		client.post(BASE_URL+"/moudle/work/contact/get_contacts.php?action=mdy", params, responseHandler);
	}
	//获取群组
	public static void getGroups(String username, int start, int end, AsyncHttpResponseHandler responseHandler) {
		// Groups are looked up by user name rather than uid, against the openfire endpoints.
		RequestParams params = new RequestParams();
		params.put("start", start);
		params.put("end", end);
		params.put("user", username);
		client.get(BASE_URL + "openfire/get_user_groups.php?action=search", params,
				responseHandler);
	}
	//创建群组
	public static void CreateGroup(RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// The caller fills params completely; no field is added here. register works the same way.
		client.post(BASE_URL + "openfire/group.php?action=add", params, responseHandler);
	}
	//注册
	public static void register(RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(BASE_URL + "moudle/user/post_reg.php?action=add", params, responseHandler);
	}
	//检测用户名
	public static void checkUserName(String username, AsyncHttpResponseHandler responseHandler) {
		// Sends a POST with no params; its only input is the username appended directly to the
		// URL, outside RequestParams.
		client.post(BASE_URL + "moudle/user/post_reg.php?action=check&username="+username, responseHandler);
	}
	//登录
	public static void Login(String username,String password,String registrationID,AsyncHttpResponseHandler responseHandler,Context mContext) {
		// Besides the credentials, login reports device details: the push registration id, a fixed
		// os tag, and the SDK level and release joined by an underscore, e.g. "23_6.0".
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", password);
		params.put("registration_id", registrationID);
		params.put("os", "android");
		params.put("version", Build.VERSION.SDK+"_"+Build.VERSION.RELEASE);
		// Manufacturer, hardware and model are joined the same way, with underscores.
		params.put("model",Build.MANUFACTURER+"_"+Build.HARDWARE+"_"+Build.MODEL);
		// The version code is read through Util using the caller's Context and sent as a decimal
		// string.
		int app_version = Util.getAPPVersionCodeFromAPP(mContext);
		params.put("app_version",app_version + "");
		client.post(BASE_URL + "moudle/user/post_reg.php?action=login", params, responseHandler);
	}
	//获取个人信息
	public static void getUser(String uid,AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("id", uid);
		client.post(BASE_URL + "moudle/user/get_user.php?action=search", params, responseHandler);
	}
	//验证密码
	public static void checkPsd(int uid,String password,AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("id", uid);
		params.put("password", password);
		client.post(BASE_URL + "moudle/user/post_reg.php?action=check_user_pass", params, responseHandler);
	}
	//验证问题
	public static void checkUserAsk(String username,String answer,int ask_id,AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("ask_id", ask_id);
		params.put("username", username);
		params.put("answer", answer);
		client.post(BASE_URL + "moudle/user/post_reg.php?action=check_user_ask", params, responseHandler);
	}
	//修改密码
	public static void updatePsd(String username,String password,AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", password);
		client.post(BASE_URL + "moudle/user/post_reg.php?action=update_pass", params, responseHandler);
	}
	//修改个人信息
	public static void update(int uid,int unit_id,String username,String realname,String birthday,int height,int weight,String mobile,int sex,String imgPath,AsyncHttpResponseHandler responseHandler) {
		// ask_id, answer and email are not arguments; they are copied from Constants.loginUser,
		// which must be non-null here or the field access throws.
		RequestParams params = new RequestParams();
		params.put("id", uid);
		params.put("unit_id", unit_id);
		params.put("height", height);
		params.put("weight", weight);
		params.put("username", username);
		params.put("realname", realname);
		params.put("sex", sex);
		params.put("birthday", birthday);
		params.put("ask_id", Constants.loginUser.ask_id);
		params.put("answer", Constants.loginUser.answer);
		params.put("mobile", mobile);
		params.put("email", Constants.loginUser.email);
		// If imgPath names no existing file, the exception is printed and the edit is still posted
		// without a photo part. A null imgPath throws NullPointerException from the File
		// constructor, which this catch does not handle.
		try {
			params.put("photo", new File(imgPath), "application/octet-stream");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		client.post(BASE_URL + "moudle/user/post_reg.php?action=edit", params, responseHandler);
	}
	//获取通知通告
	public static void getNotcie(int uid, int start, int end,String year,int tid,String stype,String sinfo,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("start", start);
		params.put("end", end);
		// is_up is always sent as 1; the other filters (year, tid, stype, sinfo) are forwarded
		// unchanged.
		params.put("is_up", 1);
		params.put("year", year);
		params.put("tid", tid);
		params.put("stype", stype);
		params.put("sinfo", sinfo);
		client.post(BASE_URL + "moudle/work/notice/get_notices.php?action=search", params,
				responseHandler);
	}
	//获取通知通告类型
	public static void getNoticeType(
			AsyncHttpResponseHandler responseHandler) {
		client.get(BASE_URL + "moudle/work/notice/get_notice_type.php?action=search", responseHandler);
	}
	//获取通知通告详情
	public static void getNoticeDetail(int uid, String id,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		// id is placed directly in the URL while uid goes through params; because the URL already
		// contains "?", the library appends with "&". For example, id "7" and uid 3 give
		// "...action=search&id=7&uid=3".
		client.get(BASE_URL + "moudle/work/notice/get_notice.php?action=search&id="
				+ id, params, responseHandler);
	}
	//获取通知通告状态
	public static void getNoticeTurn(int uid, String id,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		// Same URL shape as getNoticeDetail, with action admin_turn.
		client.get(BASE_URL + "moudle/work/notice/get_notice.php?action=admin_turn&id="
				+ id, params, responseHandler);
	}

	// 发通知通告
	public static void postNotcie(int uid, int w_n_t_id, String unit_name,
			String number, String title, int is_up, List<Integer> leader_uids,
			String content, List<File> imgFile, String builttime, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("w_n_t_id", w_n_t_id);
		params.put("unit_name", unit_name);
		params.put("number", number);
		params.put("title", title);
		params.put("content", content);
		params.put("is_up", is_up);
		params.put("builttime", builttime);
		// The uid list is sent as List.toString(), for example "[3, 5]", not as JSON the way
		// turnNotice sends it. editNotcie uses this same format.
		params.put("leader_uids", leader_uids.toString());
		int i;
		// Each image becomes a multipart part keyed by its index ("0", "1", ...) with the file
		// name photo; the files array only mirrors imgFile.
		File[] files = new File[imgFile.size()];
		// The try wraps the whole loop, so one missing file stops all later images as well. For
		// example, with three files and the second missing, only part "0" is posted.
		try {
			for (i = 0; i < imgFile.size(); i++) {
				files[i] = imgFile.get(i);
				params.put(i + "", files[i], "application/octet-stream", "photo");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		client.post(BASE_URL + "moudle/work/notice/post_notice.php?action=add", params, responseHandler);
	}
	
	// 编辑通知通告
	public static void editNotcie(String id, int uid, int w_n_t_id, String unit_name, String number,
			String title, int is_up, List<Integer> leader_uids,
			String content, List<File> imgFile, String builttime, AsyncHttpResponseHandler responseHandler) {
		// Builds the same fields as postNotcie plus id, and posts them to action=edit; the image
		// loop behaves the same way.
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("uid", uid);
		params.put("w_n_t_id", w_n_t_id);
		params.put("unit_name", unit_name);
		params.put("number", number);
		params.put("title", title);
		params.put("content", content);
		params.put("is_up", is_up);
		params.put("builttime", builttime);
		params.put("leader_uids", leader_uids.toString());
		int i;
		File[] files = new File[imgFile.size()];
		try {
			for (i = 0; i < imgFile.size(); i++) {
				files[i] = imgFile.get(i);
				params.put(i + "", files[i], "application/octet-stream", "photo");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		client.post(BASE_URL + "moudle/work/notice/post_notice.php?action=edit", params, responseHandler);
	}
	
	//个人积分日志
	public static void getUerPointLog(int uid, int start, int end,String builttime,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("start", start);
		params.put("end", end);
		// Paged like the contact lists, with builttime as an extra filter.
		params.put("builttime", builttime);
		client.post(BASE_URL + "moudle/user/get_user_point_log.php?action=search", params,
				responseHandler);
	}
	
	//转发审核
	public static void turnNotice(int uid,String id,List<Integer> leader_uids,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("id", id);
		// Here the uid list is serialized by JsonUtil and sent under user_uids rather than
		// leader_uids.
		params.put("user_uids", JsonUtil.objectToJson(leader_uids).toString());
		client.post(BASE_URL + "moudle/work/notice/post_notice.php?action=turn", params,
				responseHandler);
	}
	
	//发红包
	public static void redPacket(int uid,String t_uid,String point,String beizhuString,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// t_uid and point arrive as Strings and are sent exactly as given; nothing is parsed or
		// checked here.
		params.put("uid", uid);
		params.put("t_uid", t_uid);
		params.put("point", point);
		params.put("beizhu", beizhuString);
		client.post(BASE_URL + "moudle/user/post_point.php?action=give_point", params,
				responseHandler);
	}
	
	//积分排行 
	public static void pointRanding(int uid, int start,int end,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("end", end);
		params.put("start", start);
		client.post(BASE_URL + "moudle/user/get_point_rank.php?action=user", params,
				responseHandler);
	}
}
