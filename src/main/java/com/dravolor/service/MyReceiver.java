/*
 * Handles push broadcasts from the JPush SDK. onReceive first scans the intent extras and pulls
 * "action", "moudle", "url" and "messages" out of the JSON extra, then branches on the intent
 * action. A received notification sets unread flags and stores its message through ShareManager.
 * An opened notification clears those flags and starts the activity that matches the module/action
 * pair. "point_100" notices are kept as comma-joined records in the "point_100" preferences file,
 * written on receipt and rewritten when opened.
 */
package com.dravolor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.dravolor.GlobalDetailActivity;
import com.dravolor.GroupsAvtivity;
import com.dravolor.HomeActivity;
import com.dravolor.NotifyActivity;
import com.dravolor.PublicityActivity;
import com.dravolor.bean.GlobalDetailBean;
import com.dravolor.mine.MyNewsActivity;
import com.dravolor.mine.MyPointActivity;
import com.dravolor.util.ExampleUtil;
import com.dravolor.util.ShareManager;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	/**
	 * Created anew on each onReceive from the broadcast's context.
	 */
	public ShareManager shareManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		shareManager = new ShareManager(context);
		Bundle bundle = intent.getExtras();
		// These default to empty strings, so a push with no JSON extra matches no module/action
		// pair and, when opened, falls to the HomeActivity branch.
		String moudle = "";
		String action = "";
		String url = "";
		String message = "";
		// sb collects a readable dump of the extras, the same text printBundle builds.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				// An empty extra string is skipped, which leaves action, moudle, url and message
				// empty.
				if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
					continue;
				}

				try {
					// Only the four known keys are copied into locals, and other keys appear only
					// in the dump; malformed JSON is logged and leaves any fields read before the
					// error.
					JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it =  json.keys();

					while (it.hasNext()) {
						String myKey = it.next();
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " +json.optString(myKey) + "]");
						if (myKey.equals("action")) {
							action = json.optString(myKey);
						} else if(myKey.equals("moudle")) {
							moudle = json.optString(myKey);
						} else if(myKey.equals("url")) {
							url = json.optString(myKey);
						} else if(myKey.equals("messages")) {
							message = json.optString(myKey);
						}
					}
				} catch (JSONException e) {
					Log.e(TAG, "Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}

		// Registration-id and custom-message broadcasts are only logged.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.e(TAG, "[MyReceiver] 接收Registration Id : " + regId);
			
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.e(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {//推送结果处理
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
			// ASCII commas become full-width commas because point_100 records are joined and later
			// split on ','. For example, message "a,b" becomes "a，b", so "true,a，b,<url>,<stamp>"
			// still keeps the whole message in part 1.
			message = message.replace(",", "，");
			// Each recognised pair sets an unread flag to true in a ShareManager store named by
			// the second argument under the key in the third, and some pairs also keep the message
			// text.
			if (moudle.equals("public")&&action.equals("list")) {
				shareManager.storageObject(true, "system", "public");
				shareManager.storageObject(message, "public", "message");
			} else if(moudle.equals("notice")&&action.equals("list")){
				shareManager.storageObject(true, "system", "notice");
				shareManager.storageObject(message, "notice", "message");
			} else if(moudle.equals("group")&&action.equals("list")) {
				shareManager.storageObject(true, "group", "group");
			} else if(moudle.equals("group")&&action.equals("agree_user")) {
				shareManager.storageObject(true, "group", "group");
			} else if(moudle.equals("group")&&action.equals("dis_agree_user")) {
				shareManager.storageObject(true, "group", "group");
			} else if(moudle.equals("user")&&action.equals("birthday")) {
				shareManager.storageObject(true, "pushuser", "birthday");
				shareManager.storageObject(message, "birthday", "message");
			} else if(moudle.equals("user")&&action.equals("ca")) {
				shareManager.storageObject(true, "group", "group");
				shareManager.storageObject(message, "ca", "message");
			} else if(moudle.equals("user")&&action.equals("receive_point")) {
				shareManager.storageObject(true, "pushuser", "user");
			} else if (moudle.equals("user")&&action.equals("point_100")) {
				// Each point_100 notice gets its own entry, keyed by a second-resolution time
				// stamp, with the value "true,message,url,stamp"; the leading true marks it
				// unread.
				Date d2 = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
				String dateNowStr = sdf.format(d2);
				shareManager.storageObject("true,"+message+","+url+","+dateNowStr, "point_100", dateNowStr);
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {//点击推送消息的事件跳转
			Log.e(TAG, "[MyReceiver] 用户点击打开了通知");
			// Same comma replacement as on receipt, so the message compared with stored records
			// below has the same form as the stored one.
			message = message.replace(",", "，");
			//打开自定义的Activity
			if (moudle.equals("public")&&action.equals("list")) {
				Intent i = new Intent(context, PublicityActivity.class);
				i.putExtras(bundle);
				shareManager.storageObject(false, "system", "public");
				shareManager.storageObject(message, "public", "message");
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			} else if(moudle.equals("notice")&&action.equals("list")){
				Intent i = new Intent(context, NotifyActivity.class);
				i.putExtras(bundle);
				shareManager.storageObject(false, "system", "notice");
				shareManager.storageObject(message, "notice", "message");
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			} else if(moudle.equals("group")&&action.equals("list")) {
				Intent i = new Intent(context, GroupsAvtivity.class);
				i.putExtras(bundle);
				shareManager.storageObject(false, "group", "group");
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			} else if(moudle.equals("group")&&action.equals("agree_user")) {
				Intent i = new Intent(context, GroupsAvtivity.class);
				i.putExtras(bundle);
				shareManager.storageObject(false, "group", "group");
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			} else if(moudle.equals("group")&&action.equals("dis_agree_user")) {
				Intent i = new Intent(context, GroupsAvtivity.class);
				i.putExtras(bundle);
				shareManager.storageObject(false, "group", "group");
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			} else if(moudle.equals("user")&&action.equals("birthday")) {
				Intent i = new Intent(context, MyNewsActivity.class);
				i.putExtras(bundle);
				shareManager.storageObject(false, "pushuser", "birthday");
				shareManager.storageObject(message, "birthday", "message");
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			} else if(moudle.equals("user")&&action.equals("ca")) {
				Intent i = new Intent(context, GroupsAvtivity.class);
				i.putExtras(bundle);
				shareManager.storageObject(false, "pushuser", "ca");
				shareManager.storageObject(message, "ca", "message");
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			} else if(moudle.equals("user")&&action.equals("receive_point")) {
				Intent i = new Intent(context, MyPointActivity.class);
				i.putExtras(bundle);
				shareManager.storageObject(false, "pushuser", "user");
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			} else if(moudle.equals("user")&&action.equals("point_100")) {
				// Reads every entry of the point_100 file directly and decodes each value as a
				// Base64-encoded serialized object whose string form is the comma-joined record:
				// index 1 is the message, 2 the url and 3 the stamp.
				SharedPreferences point_100 = context.getSharedPreferences("point_100", Context.MODE_PRIVATE);
				Map<String, ?> sMap = point_100.getAll();
				Set<String> sKey = sMap.keySet();
				for(String key : sKey) {
					String str = (String)sMap.get(key);
					String[] strings = null;
					try {
						byte[] base64Bytes = Base64.decode(str, Base64.DEFAULT);
						ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
						ObjectInputStream ois = new ObjectInputStream(bais);
						String objInfo = ois.readObject().toString(); // 获取的对象的info
						strings = objInfo.split(",");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Each entry whose message and url match, ignoring case, is rewritten under
					// the same key with "false" and its original stamp, marking it read; every
					// matching entry is updated, not only the first.
					if (message.equalsIgnoreCase(strings[1])&&url.equalsIgnoreCase(strings[2])) {
						//重新设置状态
						shareManager.storageObject("false,"+message+","+url+","+strings[3], "point_100", key);
					}
				}
				// The detail screen receives only the url, with empty from and title; only
				// NEW_TASK is set, so no existing activity is cleared.
				GlobalDetailBean gdb = new GlobalDetailBean();
				gdb.from = "";
				gdb.title = "";
				gdb.link_url = url;
				Intent intent100 = new Intent(context, GlobalDetailActivity.class);
				intent100.putExtra("gdb", gdb);
				intent100.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent100);
			} else {
				// Any other or missing module/action pair opens HomeActivity.
				Intent i = new Intent(context, HomeActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			}
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		
		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())){
			// connected defaults to false when the extra is absent.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Builds the same extras dump as the loop in onReceive: the notification id as an int, the
		// connection flag as a boolean, the JSON extra expanded key by key, and everything else as
		// a string.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				// An empty extra is logged and skipped; invalid JSON is logged and adds nothing to
				// the dump.
				if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}

				try {
					JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it =  json.keys();

					while (it.hasNext()) {
						String myKey = it.next();
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Log.e(TAG, "Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	//send msg to HomeActivity
	private void processCustomMessage(Context context, Bundle bundle) {
		// Forwarding happens only while HomeActivity reports it is in the foreground; otherwise
		// the message is dropped.
		if (HomeActivity.isForeground) {
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			// The broadcast uses a fixed action string, so a receiver must register for exactly
			// that string; it always carries the message and carries the raw extras only when they
			// pass ExampleUtil.isEmpty and parse as a JSON object with at least one key.
			Intent msgIntent = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
			msgIntent.putExtra("message", message);
			if (!ExampleUtil.isEmpty(extras)) {
				try {
					JSONObject extraJson = new JSONObject(extras);
					if (extraJson != null && extraJson.length() > 0) {
						msgIntent.putExtra("extras", extras);
					}
				} catch (JSONException e) {

				}

			}
			context.sendBroadcast(msgIntent);
		}
	}
}
