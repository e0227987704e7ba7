/*
 * Loads one team's detail for the static id and shows it. The detail reply fills bean for the card
 * and childList for the activity list, then showDetail paints both and reveals detail_layout.
 * Every request goes through send, which appends the uid and shows a toast on a network error. The
 * like button posts TEAM_support_URL, and the follow button posts TEAM_fav_URL or TEAM_dfav_URL.
 * Each success updates bean and calls showDetail again to repaint the card.
 */
package com.dravolor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dravolor.bean.GlobalDetailBean;
import com.dravolor.bean.TeamDetailBean;
import com.dravolor.bean.TeamDetailBeanChild;
import com.dravolor.constant.Constants;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.GsonUtil;
import com.dravolor.util.Util;
import com.dravolor.util.ViewFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One team's page: its card with like and follow buttons, then the list of its activities. The
 * reply holds the team in data and its activities in data.list.
 */
public class TeamDetailAvtivity extends Activity implements View.OnClickListener {
	/**
	 * Set by the caller before the start.
	 */
	public static String id;
	private Context mContext;
	private RequestQueue mSingleQueue;
	/**
	 * Null until the detail reply is parsed. showDetail and both button handlers read it.
	 */
	TeamDetailBean bean;
	/**
	 * Only appended to, by the single detail request made in onCreate.
	 */
	ArrayList<TeamDetailBeanChild> childList = new ArrayList<TeamDetailBeanChild>();
	ImageView team_image;
	TextView title, type, honor_name, unit_name, infor, support_total, team_image_concern;
	Button support_image;
	ChildAdapter myAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_detail_activity);
		StatusBarCompat.compat(this, 0xFFEE2D2D);
		mContext = getBaseContext();
		mSingleQueue = Volley.newRequestQueue(mContext);
		findViewById(R.id.com_title_back).setOnClickListener(this);
		((TextView) findViewById(R.id.com_title_title)).setText("班组详情");
		team_image = (ImageView) findViewById(R.id.team_image);
		title = (TextView) findViewById(R.id.title);
		type = (TextView) findViewById(R.id.type);
		honor_name = (TextView) findViewById(R.id.honor_name);
		unit_name = (TextView) findViewById(R.id.unit_name);
		infor = (TextView) findViewById(R.id.infor);
		support_total = (TextView) findViewById(R.id.support_total);
		team_image_concern = (TextView) findViewById(R.id.team_image_concern);
		team_image_concern.setOnClickListener(this);
		support_image = (Button) findViewById(R.id.support_image);
		support_image.setOnClickListener(this);
		ListView mListView = (ListView) findViewById(R.id.team_detail_listView);
		myAdapter = new ChildAdapter();
		mListView.setAdapter(myAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				// Rows without a link_url do nothing. Other rows open GlobalDetailActivity with a
				// bean that names this screen as where it came from.
				if (TextUtils.isEmpty(childList.get(position).link_url)) return;
				GlobalDetailBean gdb = new GlobalDetailBean();
				gdb.from = "班组详情";
				gdb.title = childList.get(position).title;
				gdb.link_url = childList.get(position).link_url;
				Intent intent = new Intent(mContext, GlobalDetailActivity.class);
				intent.putExtra("gdb", gdb);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		// The constant carries a sample "&id=5" that is swapped for this team's id.
		send(Constants.TEAM_detail_URL.replace("&id=5", "&id=" + id), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.getInt("status") == 1) {
						JSONObject data = response.getJSONObject("data");
						bean = GsonUtil.json2Bean(data.toString(), TeamDetailBean.class);
						// optJSONArray gives null when list is absent or not an array, and the
						// loop condition then skips it, so a team with no activities still shows
						// its card.
						JSONArray list = data.optJSONArray("list");
						for (int i = 0; list != null && i < list.length(); i++) {
							childList.add(GsonUtil.json2Bean(list.getJSONObject(i).toString(), TeamDetailBeanChild.class));
						}
						// detail_layout is only made visible here, after a status-1 reply has
						// filled bean.
						showDetail();
					} else {
						Toast.makeText(mContext, "数据解析错误", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * GET of url with the user's uid; a network error shows a toast.
	 */
	void send(String url, Response.Listener<JSONObject> listener) {
		// Each URL passed in must already carry a query string, because uid is joined with "&",
		// not "?".
		mSingleQueue.add(new JsonObjectRequest(url + "&uid=" + Util.getUid(mContext), null, listener,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
					}
				}));
	}

	void showDetail() {
		findViewById(R.id.detail_layout).setVisibility(View.VISIBLE);
		ViewFactory.getImageView(team_image, bean.logo);
		title.setText(bean.name);
		type.setText("类型:" + bean.do_t_name);
		honor_name.setText("荣誉:" + bean.t_name);
		unit_name.setText(bean.unit_name + "  " + bean.builttime);
		infor.setText(bean.infor);
		support_total.setText(bean.support_number);
		// is_support "1" shows the pressed thumb; any other value, including null, shows the plain
		// one.
		support_image.setBackgroundResource("1".equals(bean.is_support) ? R.drawable.team_praise_on : R.drawable.team_praise_off);
		TeamConcernAvtivity.showConcern(team_image_concern, bean.is_fav);
		myAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			finish();
			break;
		case R.id.support_image:
			// A like already recorded locally is refused here without sending a request.
			if ("1".equals(bean.is_support)) {
				Toast.makeText(mContext, "您已经赞过啦~", Toast.LENGTH_SHORT).show();
				break;
			}
			// This request passes the team id as a cid parameter, while the follow request appends
			// it directly after its constant.
			send(Constants.TEAM_support_URL + "&cid=" + id, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					int status = response.optInt("status");
					if (status == 1) {
						bean.is_support = "1";
						// support_number is held as text, so it is parsed, raised by one and
						// turned back into a string; for example "12" becomes "13".
						bean.support_number = (Integer.parseInt(bean.support_number) + 1) + "";
						showDetail();
						Toast.makeText(mContext, "赞成功了~", Toast.LENGTH_SHORT).show();
					} else {
						// Status 2 gets the already-liked message. Any other status except 1 gets
						// the try-again message.
						Toast.makeText(mContext, status == 2 ? "您已经赞过啦~" : "失败咯~再试一次吧", Toast.LENGTH_SHORT).show();
					}
				}
			});
			break;
		case R.id.team_image_concern:
			// Only "0" means not followed, as in the team lists.
			final boolean follow = "0".equals(bean.is_fav);
			// The id is appended straight after the constant, as in the team list's toggle, and
			// send then adds the uid.
			send((follow ? Constants.TEAM_fav_URL : Constants.TEAM_dfav_URL) + id, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if (response.optInt("status") == 1) {
						// On success the local flag flips without a refetch, and showDetail
						// repaints the whole card, follow button included.
						bean.is_fav = follow ? "1" : "0";
						showDetail();
						Toast.makeText(mContext, bean.name + (follow ? " 关注成功" : " 已取消关注"), Toast.LENGTH_SHORT).show();
					}
				}
			});
			break;
		default:
			break;
		}
	}

	class ChildAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return childList.size();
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
			View view = LayoutInflater.from(mContext).inflate(R.layout.team_detail_item, null);
			TeamDetailBeanChild child = childList.get(position);
			ViewFactory.getImageView((ImageView) view.findViewById(R.id.team_image), child.logo);
			((TextView) view.findViewById(R.id.name)).setText(child.name);
			((TextView) view.findViewById(R.id.time)).setText(child.builttime);
			((TextView) view.findViewById(R.id.title)).setText(child.title);
			((TextView) view.findViewById(R.id.content)).setText(child.content);
			ImageView img = (ImageView) view.findViewById(R.id.img);
			// Each row is freshly inflated, so hiding the picture here never carries over to
			// another row.
			if (TextUtils.isEmpty(child.img)) {
				img.setVisibility(View.GONE);
			} else {
				ViewFactory.getImageView(img, child.img);
			}
			return view;
		}
	}
}
