/*
 * Shows the teams the user follows and lets each row toggle its follow state. onStart refetches
 * TEAM_con_URL with the uid, rebuilds conList from the reply's data array and notifies
 * ConListAdapter. A row tap sets TeamDetailAvtivity.id and starts that screen. Each row's button
 * sends a follow or unfollow request and updates only that row on success. TeamDetailAvtivity also
 * calls showConcern, so both screens draw the follow button the same way.
 */
package com.dravolor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dravolor.bean.TeamBean;
import com.dravolor.constant.Constants;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.GsonUtil;
import com.dravolor.util.ToastUtil;
import com.dravolor.util.Util;
import com.dravolor.util.ViewFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The teams the user follows, reloaded on every onStart. Rows open the team's page, and their
 * button unfollows or follows again.
 */
public class TeamConcernAvtivity extends Activity implements View.OnClickListener {
	private Context mContext;
	private RequestQueue mSingleQueue;
	/**
	 * Rebuilt from each onStart reply, and read by position in the adapter and the row tap
	 * handler.
	 */
	ArrayList<TeamBean> conList = new ArrayList<TeamBean>();
	ConListAdapter myAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_activity);
		StatusBarCompat.compat(this, 0xFFEE2D2D);
		mContext = getBaseContext();
		mSingleQueue = Volley.newRequestQueue(mContext);
		findViewById(R.id.com_title_back).setOnClickListener(this);
		((TextView) findViewById(R.id.com_title_title)).setText("我的关注");
		ListView mListView = (ListView) findViewById(R.id.group_listView);
		myAdapter = new ConListAdapter();
		mListView.setAdapter(myAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The detail screen reads the team from this static field, not from the Intent, so
				// it must be set before the start.
				TeamDetailAvtivity.id = conList.get(position).id;
				Intent intent = new Intent(mContext, TeamDetailAvtivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onStart() {
		// Refetching on every onStart means a team unfollowed on its detail page drops out of this
		// list when the user comes back.
		super.onStart();
		mSingleQueue.add(new JsonObjectRequest(Constants.TEAM_con_URL + "&uid=" + Util.getUid(mContext), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The list is cleared before parsing, so a status other than 1 or a JSON
						// error leaves it empty and shows the no-data toast instead of stale rows.
						conList.clear();
						try {
							if (response.getInt("status") == 1) {
								JSONArray data = response.getJSONArray("data");
								for (int i = 0; i < data.length(); i++) {
									conList.add(GsonUtil.json2Bean(data.getJSONObject(i).toString(), TeamBean.class));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (conList.isEmpty()) {
							Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
						}
						myAdapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
					}
				}));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.com_title_back) {
			finish();
		}
	}

	/**
	 * Shows the follow button of a team whose is_fav is given: only "0" means not followed.
	 */
	static void showConcern(TextView v, String is_fav) {
		// Any value except "0" counts as followed, including null, "1" or an empty string.
		boolean fav = !"0".equals(is_fav);
		v.setText(fav ? "√ 已关注" : "+ 关注");
		v.setBackgroundResource(fav ? R.drawable.text_view_yes_concern : R.drawable.text_view_no_concern);
	}

	class ConListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return conList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row, so the listener below is always bound to this
			// position's team object.
			View view = LayoutInflater.from(mContext).inflate(R.layout.team_list_item, null);
			final TeamBean team = conList.get(position);
			ViewFactory.getImageView((ImageView) view.findViewById(R.id.team_image), team.logo);
			((TextView) view.findViewById(R.id.title)).setText(team.name);
			((TextView) view.findViewById(R.id.type)).setText("类型:" + team.do_t_name);
			((TextView) view.findViewById(R.id.honor_name)).setText("荣誉:" + team.t_name);
			final TextView concern = (TextView) view.findViewById(R.id.team_image_concern);
			showConcern(concern, team.is_fav);
			concern.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The direction is read at tap time, not at bind time, so each successful
					// toggle reverses the next one. For example, is_fav "0" sends TEAM_fav_URL
					// plus the id and becomes "1" on status 1. The next tap then sends
					// TEAM_dfav_URL.
					final boolean follow = "0".equals(team.is_fav);
					String url = (follow ? Constants.TEAM_fav_URL : Constants.TEAM_dfav_URL) + team.id + "&uid=" + Util.getUid(mContext);
					mSingleQueue.add(new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// Only status 1 changes the row. Any other status, or a network error,
							// leaves is_fav and the button as they were, with no message.
							if (response.optInt("status") == 1) {
								team.is_fav = follow ? "1" : "0";
								showConcern(concern, team.is_fav);
								ToastUtil.showToast(mContext, team.name + (follow ? " 关注成功" : " 已取消关注"));
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}));
				}
			});
			return view;
		}
	}
}
