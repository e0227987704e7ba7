/*
 * Settings screen that shows and clears the app cache, opens the about page in
 * GlobalDetailActivity, and logs the user out. Logout goes through a confirmation dialog. If
 * today's stored walk count is above zero, it is first sent with a Volley GET request; otherwise
 * logout happens at once. The success and error listeners run the same logout, so the user ends up
 * at LoginActivity either way. onCreate must run first, because it fills the mContext, activity
 * and mSingleQueue fields that the dialog and the listeners read.
 */
package com.dravolor.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dravolor.GlobalDetailActivity;
import com.dravolor.LoginActivity;
import com.dravolor.R;
import com.dravolor.bean.GlobalDetailBean;
import com.dravolor.bean.WalkBean;
import com.dravolor.constant.Constants;
import com.dravolor.message.ActionBarActivity;
import com.dravolor.message.base.InjectView;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.DataCleanManager;
import com.dravolor.util.Security;
import com.dravolor.util.Util;
import com.dravolor.xmpp.XmppConnection;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingActivity extends ActionBarActivity {

	/**
	 * Each injected view sends its clicks to onClick, which picks the action by switching on the
	 * view id.
	 */
	@InjectView(click = "onClick")
	TextView cacheView;
	@InjectView(click = "onClick")
	TextView cleancache;
	@InjectView(click = "onClick")
	ImageView com_title_back;
	@InjectView(click = "onClick")
	TextView abortbtn;

	@InjectView(click = "onClick")
	TextView exitBtn;
	/**
	 * The Volley queue is built from the application context in onCreate and carries the walk
	 * upload made during logout.
	 */
	private RequestQueue mSingleQueue;
	/**
	 * Shown only while the walk upload is pending and null until then, which is why both listeners
	 * check it before dismissing.
	 */
	private ProgressDialog mPrgDlg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_setting_activity);
		StatusBarCompat.compat(this, 0xffEE2D2D);
		try {
			// If reading the cache size throws, the label keeps the text it already had.
			cacheView.setText(DataCleanManager.getTotalCacheSize(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// mContext is the base context and is used for non-UI calls. Dialogs are built on activity,
		// because a ProgressDialog needs an Activity window.
		mContext = this.getBaseContext();
		activity = this;
		mSingleQueue = Volley.newRequestQueue(getApplicationContext());
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			finish();
			break;
		case R.id.cleancache:
			// Clears the cache first and then reads the size again, so the label shows what
			// remains after the cleanup.
			DataCleanManager.clearAllCache(this);
			try {
				cacheView.setText(DataCleanManager.getTotalCacheSize(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.abortbtn:
			// The about page is shown by handing GlobalDetailActivity a bean whose link_url is
			// Constants.Abort_app_url.
			GlobalDetailBean gdb = new GlobalDetailBean();
			gdb.from = "关于APP";
			gdb.title = "关于APP";
			gdb.link_url = Constants.Abort_app_url;
			Intent intent = new Intent(this, GlobalDetailActivity.class);
			intent.putExtra("gdb", gdb);
			intent.putExtra("ishide", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;

		case R.id.exitBtn:
			// The stored credentials are emptied here, before the dialog opens, so they stay empty
			// even if the user picks cancel.
			Constants.USER_NAME = "";
			Constants.PWD = "";
			showTips();
			break;
		default:
			break;
		}
	}

	private Activity activity;
	private Context mContext;

	private void showTips() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("提醒")
				.setMessage("是否退出账号")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Resets the walk record when its date is empty or lacks today's yyyyMMdd
						// text, so a count from an earlier day is never uploaded. After a reset,
						// total is 0 and the upload branch is skipped.
						Date d = new Date();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
						String dateNowStr = sdf.format(d);
						WalkBean wb = Util.loadWalkDate(mContext);
						if (wb.date.isEmpty() || !wb.date.contains(dateNowStr)) {
							wb.date = dateNowStr;
							wb.total = 0;
							wb.tamp = System.currentTimeMillis() / 1000;
							Util.saveWalkDate(mContext, wb);
						}

						long tamp = System.currentTimeMillis();

						String tampString = tamp + "";
						// Keeps the first ten digits of the millisecond time, which is the time in
						// whole seconds while the value has thirteen digits; for example,
						// 1234567890123 becomes 1234567890.
						tampString = tampString.substring(0, 10);
						if (wb.total > 0) {
							mPrgDlg = new ProgressDialog(activity);
							// Outside touches do not close it, so it stays up until one of the
							// listeners dismisses it.
							mPrgDlg.setCanceledOnTouchOutside(false);
							mPrgDlg.setMessage("正在退出.....");
							mPrgDlg.show();

							int app_version = Util.getAPPVersionCodeFromAPP(mContext);
							// Adds the OS level and release, the manufacturer, hardware and model
							// string escaped by Uri.encode for the query, and the app version
							// code.
							String vv = "&os=android&version=" + Build.VERSION.SDK + "_" + Build.VERSION.RELEASE
									 + "&model=" + Uri.encode(Build.MANUFACTURER + "_" + Build.HARDWARE + "_"
									+ Build.MODEL) + "&app_version=" + app_version;

							// The walk total goes through Security.encryptWithURLEncoder before it
							// is placed in the query string.
							StringRequest getStringRequest = new StringRequest(Constants.WALK_ADD_URL + "&date_stamp="
									+ tampString + "&uid=" + Util.getUid(mContext) + "&walk="
									+ Security.encryptWithURLEncoder(wb.total + "") + vv,
									new ResponseListener(),
									new ResponseErrorListener());
							mSingleQueue.add(getStringRequest);
						} else {
							// Immediate logout path, clearing the same state as the listeners.
							// CLEAR_TASK together with NEW_TASK drops the existing back stack, so
							// back cannot return to this screen.
							Constants.USER_NAME = "";
							Constants.loginUser = null;
							XmppConnection.getInstance().closeConnection();
							Intent intent = new Intent(SettingActivity.this,
									LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
									| Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							Util.saveUid(mContext, "");
							finish();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		alertDialog.show();
	}

	/**
	 * Success handler for the walk upload. The response body is not read; its arrival alone
	 * triggers the logout.
	 */
	private class ResponseListener implements Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			Constants.USER_NAME = "";
			Constants.loginUser = null;
			XmppConnection.getInstance().closeConnection();
			Util.saveUid(mContext, "");
			
			if (mPrgDlg != null) {
				// The dialog is dismissed before finish so it does not outlive the activity's
				// window.
				mPrgDlg.dismiss();
			}
			finish();
			Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}

	}

	/**
	 * The error handler runs the same logout as the success handler, so a failed upload does not
	 * stop the user from leaving the account.
	 */
	private class ResponseErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			Constants.USER_NAME = "";
			Constants.loginUser = null;
			XmppConnection.getInstance().closeConnection();
			Util.saveUid(mContext, "");
			if (mPrgDlg != null) {
				mPrgDlg.dismiss();
			}
			finish();
			Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
}
