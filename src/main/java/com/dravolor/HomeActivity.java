/*
 * Builds the home screen, starts WalkService, and queues three Volley requests on one queue. The
 * user info reply is parsed into userinfor and the questionnaire reply into qb, both static so
 * other screens can read them. report then sends the daily sign-in unless today's is already
 * recorded. Both static fields keep their old value, null at first, until their replies arrive, so
 * readers cannot rely on them being filled. Taps on the eight entries go through onClick, which
 * maps the tapped view's id to a screen class.
 */
package com.dravolor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dravolor.bean.QuestionnaireBean;
import com.dravolor.bean.User;
import com.dravolor.bean.UserInfoBean;
import com.dravolor.constant.Constants;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.service.WalkService;
import com.dravolor.util.GsonUtil;
import com.dravolor.util.Util;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The hub after login: one entry for each top-level screen, and the step counter started. It loads the user's figures and the
 * questionnaire counts that other screens read, and reports the day's sign-in.
 */
public class HomeActivity extends Activity implements View.OnClickListener {
	/** False when the login request has already sent the push registration id. */
	public static boolean needRegPush = true;
	public static QuestionnaireBean qb;
	public static UserInfoBean userinfor;
	/**
	 * True between onResume and onPause, so code elsewhere can tell whether this screen is
	 * showing.
	 */
	public static boolean isForeground = false;

	private Context mContext;
	private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		StatusBarCompat.compat(this, 0xFFEE2D2D);
		mContext = getBaseContext();
		((TextView) findViewById(R.id.com_title_title)).setText(R.string.app_name);
		// All eight entries share this one listener, and onClick tells them apart by view id.
		for (int id : new int[] { R.id.home_hall, R.id.home_my, R.id.home_walk, R.id.home_team, R.id.home_eap,
				R.id.home_special, R.id.home_groups, R.id.home_real_name }) {
			findViewById(id).setOnClickListener(this);
		}
		startService(new Intent(this, WalkService.class));
		mQueue = Volley.newRequestQueue(getApplicationContext());
		String uid = Util.getUid(mContext);
		mQueue.add(new JsonObjectRequest(Constants.Get_use_info + uid, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				userinfor = GsonUtil.json2Bean(response.toString(), UserInfoBean.class);
			}
		}, null));
		mQueue.add(new JsonObjectRequest(Constants.Home_get_ask + "&uid=" + uid, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				qb = GsonUtil.json2Bean(response.toString(), QuestionnaireBean.class);
			}
		}, null));
		report(uid);
	}

	/**
	 * Reports the day's sign-in once a day for each account: the logged-in user is signed in when the
	 * login reply says so or this report succeeded, on the date of the last one, which Util keeps.
	 */
	private void report(String uid) {
		// The stored date is written from this same string on success, so a plain string
		// comparison is enough to tell whether it is the same day.
		final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		final User user = Constants.loginUser;
		// The request is skipped only when all three checks hold: a logged-in user, its is_signin
		// flag at 1, and a stored date equal to today. A missing user or a date from an earlier
		// day sends the report again.
		if (user != null && user.is_signin == 1 && today.equals(Util.getSiginDate(mContext))) {
			return;
		}
		mQueue.add(new JsonObjectRequest(Constants.HOME_report_URL + "&uid=" + uid, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Only status 1 counts as a sign-in. The date is then stored and the
						// cached user is flagged, so the next onCreate on the same day returns
						// early. Any other status, or a network error, changes nothing and shows
						// nothing, so the report is tried again next time.
						if (response.optInt("status") == 1) {
							Util.saveSiginDate(mContext, today);
							if (user != null) {
								user.is_signin = 1;
							}
							Toast.makeText(mContext, response.optString("info"), Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}));
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
	}

	@Override
	public void onClick(View v) {
		Class<?> screen;
		switch (v.getId()) {
		case R.id.home_hall:
			screen = HallActivity.class;
			break;
		case R.id.home_my:
			screen = MyActivity.class;
			break;
		case R.id.home_walk:
			screen = WalkActivity.class;
			break;
		case R.id.home_team:
			screen = TeamAvtivity.class;
			break;
		case R.id.home_eap:
			screen = EAPActivity.class;
			break;
		case R.id.home_special:
			screen = SpecialAvtivity.class;
			break;
		case R.id.home_groups:
			screen = GroupsAvtivity.class;
			break;
		// The default branch catches home_real_name, the one registered id with no case of its
		// own.
		default:
			screen = RealNameAuthTipActivity.class;
			break;
		}
		// mContext is the base context, not the Activity, and starting a screen from a
		// non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		startActivity(new Intent(mContext, screen).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
