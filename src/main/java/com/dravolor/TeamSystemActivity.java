/*
 * Activity that, each time it starts, fetches one JSON document through Volley, parses it into a
 * TeamSystemBean and shows its first two data groups in two list views, with a loading animation
 * running until the reply or an error arrives. Both adapters and all click handlers read the
 * shared tsb field directly: group 0 feeds the upper list and group 1 the lower one. Tapping a row
 * opens GlobalDetailActivity with a GlobalDetailBean holding that row's title and link. Tapping a
 * "more" label opens TeamSystemMoreActivity with that group's id and name.
 */
package com.dravolor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dravolor.bean.GlobalDetailBean;
import com.dravolor.bean.TeamSystemBean;
import com.dravolor.constant.Constants;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.GsonUtil;
import com.dravolor.util.Util;

import org.json.JSONObject;

public class TeamSystemActivity extends Activity implements View.OnClickListener {
	private Context mContext;
	private ImageView mImageView;
	private RequestQueue mSingleQueue;
	private LinearLayout loadingLinearLayout;
	private LinearLayout BodyLayout;
	private ImageView loadingImageView;
	private  AnimationDrawable anim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before any content is added, so this
		// call must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.mSingleQueue = Volley.newRequestQueue(getApplicationContext());
		setContentView(R.layout.team_system_activity);
		// Tints the status bar with an opaque ARGB red.
		StatusBarCompat.compat(this, 0xFFEE2D2D);
		// The base context is shared by both adapters, the intents and the toasts.
		mContext = getBaseContext();
		ImageView ImageBack = (ImageView) findViewById(R.id.com_title_back);
		ImageBack.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.com_title_title);
		title.setText("班组制度");
		TextView more1 = (TextView) findViewById(R.id.more_news_text);
		more1.setOnClickListener(this);
		TextView more2 = (TextView) findViewById(R.id.more_change_text);
		more2.setOnClickListener(this);
		loadingLinearLayout = (LinearLayout) findViewById(R.id.loading_View);
		loadingImageView = (ImageView) findViewById(R.id.loading_imageView_info);
		// The loading image's background must be an AnimationDrawable in the layout, or this cast
		// throws ClassCastException.
		anim = (AnimationDrawable) loadingImageView
				.getBackground();
		BodyLayout = (LinearLayout) findViewById(R.id.body_layout);
		// The body stays hidden until a reply with status 1 makes it visible in onStart's
		// listener.
		BodyLayout.setVisibility(View.GONE);
		ListView mListView0 = (ListView) findViewById(R.id.news_listView);
		// Until tsb is set, getCount returns 0, so the list starts empty and fills on
		// notifyDataSetChanged.
		myNewsListAdapter = new NewsListAdapter(mContext);
		mListView0.setAdapter(myNewsListAdapter);
		mListView0.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				GlobalDetailBean gdb = new GlobalDetailBean();
				gdb.from = "班组制度";
				// The position indexes group 0's list, the same list NewsListAdapter renders, so
				// the tapped row and the detail match.
				gdb.title = tsb.data.get(0).list.get(position).title;
				gdb.link_url = tsb.data.get(0).list.get(position).link_url;
				Intent intent = new Intent(mContext, GlobalDetailActivity.class);
				intent.putExtra("gdb", gdb);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		ListView mListView1 = (ListView) findViewById(R.id.changes_listView);
		myChengeListAdapter = new ChengeListAdapter(mContext);
		mListView1.setAdapter(myChengeListAdapter);
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				GlobalDetailBean gdb = new GlobalDetailBean();
				gdb.from = "各院制度";
				// The lower list maps to group 1, matching ChengeListAdapter.
				gdb.title = tsb.data.get(1).list.get(position).title;
				gdb.link_url = tsb.data.get(1).list.get(position).link_url;
				Intent intent = new Intent(mContext, GlobalDetailActivity.class);
				intent.putExtra("gdb", gdb);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// The animation starts before the request, and both the success and error paths stop it.
		anim.start();
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Constants.TEAM_system_URL + "&uid="+Util.getUid(mContext), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Each reply replaces tsb whole, so a restart re-renders both lists from
						// fresh data.
						tsb = GsonUtil.json2Bean(response.toString(), TeamSystemBean.class);
						// Only status 1 reveals the body. Any other status hides the loader but
						// leaves the body hidden and shows a toast.
						if (tsb.getStatus() == 1) {
							anim.stop();
							loadingLinearLayout.setVisibility(View.GONE);
							BodyLayout.setVisibility(View.VISIBLE);
							myNewsListAdapter.notifyDataSetChanged();
							myChengeListAdapter.notifyDataSetChanged();
						} else {
							anim.stop();
							loadingLinearLayout.setVisibility(View.GONE);
							Toast.makeText(mContext, "数据解析错误",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network failure the body also stays hidden, leaving only the title
						// bar usable.
						Toast.makeText(mContext, "网络错误",
								Toast.LENGTH_SHORT).show();
						anim.stop();
						loadingLinearLayout.setVisibility(View.GONE);
					}
				});
		// Because the request is queued in onStart, it is sent again whenever the activity returns
		// to the foreground.
		mSingleQueue.add(jsonObjectRequest);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.com_title_back) {
			TeamSystemActivity.this.finish();
		} else if (id != R.id.com_title_right) {
			if (id == R.id.more_news_text) {
				Intent intent = new Intent(mContext, TeamSystemMoreActivity.class);
				// Passes the group's id and name as the "tid" and "name" extras that
				// TeamSystemMoreActivity reads in its onCreate.
				intent.putExtra("tid", tsb.data.get(0).id);
				intent.putExtra("name", tsb.data.get(0).name);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else if (id == R.id.more_change_text) {
				Intent intent1 = new Intent(mContext, TeamSystemMoreActivity.class);
				intent1.putExtra("tid", tsb.data.get(1).id);
				intent1.putExtra("name", tsb.data.get(1).name);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent1);
			} else if (id == R.id.com_title_back) {
				TeamSystemActivity.this.finish();
			}
		}
	}

	/**
	 * tsb is written by the response listener and read by both adapters and the click handlers,
	 * all on the main thread.
	 */
	TeamSystemBean tsb;
	NewsListAdapter myNewsListAdapter;
	ChengeListAdapter myChengeListAdapter;

	/**
	 * Renders group 0 of tsb as rows showing title and update time.
	 */
	class NewsListAdapter extends BaseAdapter {
		private Context mContext;

		public NewsListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public int getCount() {
			// The null checks give 0 rows before the first reply. For example, a group 0 list of
			// 12 entries yields 12 rows.
			return tsb != null && tsb.data != null && tsb.data.get(0).list != null ? tsb.data
					.get(0).list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the record. Callers read the record from tsb themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call without reusing convertView.
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.common_more_list_item, null);
			ImageView iamge = (ImageView) view.findViewById(R.id.message_image);
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView time = (TextView) view.findViewById(R.id.time);
			title.setText(tsb.data.get(0).list.get(position).title);
			// The row's image is hidden, so only text is shown.
			iamge.setVisibility(View.GONE);
			time.setText(tsb.data.get(0).list.get(position).updatetime);
			return view;

		}
	}

	/**
	 * Same as NewsListAdapter, but reads group 1 of tsb.
	 */
	class ChengeListAdapter extends BaseAdapter {
		private Context mContext;

		public ChengeListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public int getCount() {
			// Gives 0 before the first reply, otherwise the size of group 1's list.
			return tsb != null && tsb.data != null && tsb.data.get(1).list != null ? tsb.data
					.get(1).list.size() : 0;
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
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.common_more_list_item, null);
			ImageView iamge = (ImageView) view.findViewById(R.id.message_image);
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView time = (TextView) view.findViewById(R.id.time);
			title.setText(tsb.data.get(1).list.get(position).title);
			iamge.setVisibility(View.GONE);
			time.setText(tsb.data.get(1).list.get(position).updatetime);
			return view;
		}
	}
}
