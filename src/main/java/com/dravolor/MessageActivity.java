/*
 * Shows two short lists of items from one JSON reply that is fetched again on every onResume. The
 * parsed reply is kept in mb, which both adapters and all click handlers read. Section 0 of
 * mb.data feeds the upper list and section 1 feeds the lower one. Tapping a row opens
 * MessageDetailActivity with that row's title and link. The two "more" labels open
 * MessageMoreActivity with a section's id and name, and the search icon opens
 * GlobalSearchActivity. Until the first reply with status 1 arrives, mb is null, both lists report
 * zero rows and the "more" labels do nothing.
 */
package com.dravolor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.dravolor.bean.GlobalDetailBean;
import com.dravolor.bean.MessageBean;
import com.dravolor.constant.Constants;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.GsonUtil;
import com.dravolor.util.Util;
import com.dravolor.util.ViewFactory;

import org.json.JSONObject;

public class MessageActivity extends Activity implements View.OnClickListener {
	private RequestQueue mSingleQueue;
	private ImageView mImageView;
	/**
	 * Latest reply whose status was 1, or null until one arrives. onResponse replaces it as a
	 * whole, and both adapters read it directly instead of keeping their own copy, so one
	 * notifyDataSetChanged per adapter after the assignment is enough to redraw them.
	 */
	MessageBean mb;
	NewsListAdapter myNewsListAdapter;
	ChengeListAdapter myChengeListAdapter;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		// Each instance of the activity gets its own Volley queue, and every request in this class
		// goes through it.
		mSingleQueue = Volley.newRequestQueue(getApplicationContext());
		setContentView(R.layout.message_activity);

		StatusBarCompat.compat(this, 0xFFEE2D2D);
		// mContext is the base context, not the Activity. Starting an activity from a non-Activity
		// context needs FLAG_ACTIVITY_NEW_TASK, which is why every intent built here sets that
		// flag.
		mContext = this.getBaseContext();

		ImageView ImageBack = (ImageView) findViewById(R.id.com_title_back);
		ImageBack.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.com_title_title);
		title.setText("信息窗");

		ImageView rightImage = (ImageView) findViewById(R.id.com_title_right);
		rightImage.setBackgroundResource(R.drawable.detail_add);
		rightImage.setOnClickListener(this);
		// 显示发布按钮
		String admin = Util.getAdmin(mContext);
		// Only the literal values "1" and "2" show the add button, which opens
		// MessageReleaseManActivity. Any other value hides it and removes it from the layout.
		if (admin.equalsIgnoreCase("1") || admin.equalsIgnoreCase("2"))
			rightImage.setVisibility(View.VISIBLE);
		else
			rightImage.setVisibility(View.GONE);

		ImageView search = (ImageView) findViewById(R.id.com_title_search);
		search.setVisibility(View.VISIBLE);
		search.setOnClickListener(this);

		TextView moreNewsText = (TextView) findViewById(R.id.more_news_text);
		moreNewsText.setOnClickListener(this);
		TextView moreChangeText = (TextView) findViewById(R.id.more_change_text);
		moreChangeText.setOnClickListener(this);

		ListView newsListView = (ListView) findViewById(R.id.news_listView);
		myNewsListAdapter = new NewsListAdapter(mContext);
		newsListView.setAdapter(myNewsListAdapter);
		newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				GlobalDetailBean gdb = new GlobalDetailBean();
				gdb.from = "集团新闻";
				// position indexes the same section-0 list that getView draws from. Because
				// getCount caps the rows at five, position is always between 0 and 4.
				gdb.title = mb.data.get(0).list.get(position).title;
				gdb.link_url = mb.data.get(0).list.get(position).link_url;
				Intent intent = new Intent(mContext,
						MessageDetailActivity.class);
				intent.putExtra("gdb", gdb);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		ListView changeListView = (ListView) findViewById(R.id.changes_listView);
		myChengeListAdapter = new ChengeListAdapter(mContext);
		changeListView.setAdapter(myChengeListAdapter);
		changeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				GlobalDetailBean gdb = new GlobalDetailBean();
				// Same as the upper list, but it reads section 1 of mb.data and uses its own from
				// label.
				gdb.title = mb.data.get(1).list.get(position).title;
				gdb.from = "基层动态";
				gdb.link_url = mb.data.get(1).list.get(position).link_url;
				Intent intent = new Intent(mContext,
						MessageDetailActivity.class);
				intent.putExtra("gdb", gdb);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

	}

	/**
	 * The request is sent each time the activity comes to the front, so coming back from a detail
	 * or release screen refetches both lists.
	 */
	@Override
	public void onResume() {
		super.onResume();
		JsonObjectRequest jsonObjectRequestMessage = new JsonObjectRequest(
				Constants.MESSAGE_Home_URL, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						MessageBean bean = GsonUtil.json2Bean(
								response.toString(), MessageBean.class);
						// Status 1 is the only value that refreshes the lists. Any other reply
						// leaves mb, and so the lists, as they were.
						if (bean.getStatus() == 1) {
							mb = bean;
							// Volley delivers responses on the main thread, so swapping mb and
							// notifying both adapters happens in the same UI pass.
							myNewsListAdapter.notifyDataSetChanged();
							myChengeListAdapter.notifyDataSetChanged();
						} else
							Toast.makeText(mContext, "数据解析错误",
									Toast.LENGTH_SHORT).show();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		mSingleQueue.add(jsonObjectRequestMessage);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.com_title_back) {
			this.finish();
		} else if (id == R.id.com_title_right) {
			Intent intent = new Intent(mContext,
					MessageReleaseManActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(intent);
		} else if (id == R.id.com_title_back) {
			this.finish();
		} else if (id == R.id.more_news_text) {
			// 数据尚未加载完成
			if (mb == null || mb.data == null)
				return;
			Intent intent = new Intent(mContext,
					MessageMoreActivity.class);
			// The section's id is passed under the key "tid", which MessageMoreActivity reads
			// together with the section name.
			intent.putExtra("tid", mb.data.get(0).id);
			intent.putExtra("name", mb.data.get(0).name);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(intent);
		} else if (id == R.id.more_change_text) {
			// 数据尚未加载完成
			if (mb == null || mb.data == null)
				return;
			Intent intent = new Intent(mContext,
					MessageMoreActivity.class);
			intent.putExtra("tid", mb.data.get(1).id);
			intent.putExtra("name", mb.data.get(1).name);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(intent);
		} else if (id == R.id.com_title_search) {
			GlobalDetailBean gdb = new GlobalDetailBean();
			// The search bean carries id "0" and a link ending in an empty sinfo parameter. No
			// query text is added here.
			gdb.id = "0";
			gdb.from = "搜索信息";
			gdb.link_url = Constants.Message_search_url + "&sinfo=";
			Intent searchI = new Intent(mContext,
					GlobalSearchActivity.class);
			searchI.putExtra("gdb", gdb);
			searchI.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(searchI);
		}
	}

	/**
	 * Adapter for the upper list. It holds no data of its own and reads section 0 of the outer mb
	 * on every call.
	 */
	class NewsListAdapter extends BaseAdapter {
		private Context mContext;

		public NewsListAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			if (mb != null && mb.data != null
					&& mb.data.get(0).list != null) {
				// Shows at most five rows. For example, a list of 8 entries gives 5 rows, and a
				// list of 3 gives 3.
				return mb.data.get(0).list.size() >= 5 ? 5
						: mb.data.get(0).list.size();
			}

			return 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position boxed as an Integer, not the list entry. The click handlers
			// index mb themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes ListView ask isEnabled for each position. BaseAdapter's
			// isEnabled returns true, so every row can still be clicked.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Each call inflates a fresh row and ignores convertView, so no views are reused
			// between rows.
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.common_more_list_item, null);
			ImageView iamge = (ImageView) view.findViewById(R.id.message_image);
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView time = (TextView) view.findViewById(R.id.time);

			// Title, image and build time all come from the same section-0 entry, the one at
			// position.
			title.setText(mb.data.get(0).list.get(position).title);
			ViewFactory.getImageView(iamge, mb.data.get(0).list.get(position).img);
			time.setText(mb.data.get(0).list.get(position).builttime);
			return view;
		}
	}

	/**
	 * Mirrors NewsListAdapter, but reads section 1 of mb.data, with the same five-row cap.
	 */
	class ChengeListAdapter extends BaseAdapter {
		private Context mContext;

		public ChengeListAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			if (mb != null && mb.data != null
					&& mb.data.get(1).list != null) {
				return mb.data.get(1).list.size() >= 5 ? 5
						: mb.data.get(1).list.size();
			}
			return 0;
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
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = LayoutInflater.from(mContext).inflate(
					R.layout.common_more_list_item, null);
			ImageView iamge = (ImageView) view.findViewById(R.id.message_image);
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView time = (TextView) view.findViewById(R.id.time);

			title.setText(mb.data.get(1).list.get(position).title);
			ViewFactory.getImageView(iamge, mb.data.get(1).list.get(position).img);
			time.setText(mb.data.get(1).list.get(position).builttime);

			return view;
		}
	}
}
