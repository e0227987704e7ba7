/*
 * Activity that lists every entry of one group and supports pull-to-refresh and paged loading. The
 * caller's "tid" and "name" extras set the title and build urlMore by replacing "tid=0" in the
 * list URL constant. onCreate's first request and onRefresh both replace tsmb with the first page.
 * onLoad requests the page starting after the items already held and appends it to tsmb.data. The
 * adapter and the click handler read tsmb directly, so every change is followed by
 * notifyDataSetChanged.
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
import com.dravolor.bean.TeamSystemMoreBean;
import com.dravolor.constant.Constants;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.swipyrefreshlayoutdome.view.SwipyRefreshLayout;
import com.dravolor.util.GsonUtil;
import com.dravolor.util.Util;

import org.json.JSONObject;

public class TeamSystemMoreActivity extends Activity implements View.OnClickListener,SwipyRefreshLayout.OnRefreshListener {
	/**
	 * Overwritten in onCreate by the caller's "tid" extra.
	 */
	String tid = "0";
	private Context mContext;
	private ImageView mImageView;
	private RequestQueue mSingleQueue;
	private LinearLayout loadingLinearLayout;
	private LinearLayout BodyLayout;
	private ImageView loadingImageView;
	private  AnimationDrawable anim;
	/**
	 * Static, so it is shared by all instances, and the latest onCreate sets the label every
	 * instance uses as gdb.from.
	 */
	static String titl = "班组制度";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tid = getIntent().getStringExtra("tid");
		titl = getIntent().getStringExtra("name");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.mSingleQueue = Volley.newRequestQueue(getApplicationContext());
		setContentView(R.layout.common_more_activity);
		StatusBarCompat.compat(this, 0xFFEE2D2D);
		mContext = getBaseContext();
		// Only tid "2" gets the uid parameter. For example, tid "5" turns "tid=0" into "tid=5"
		// with no uid. If the constant lacks the literal "tid=0", the URL is left unchanged.
		if(tid.equalsIgnoreCase("2"))
		{
		   urlMore = (Constants.TEAM_system_list_URl.replace("tid=0", "tid="+tid))+"&uid="+Util.getUid(mContext);
		}
		else
		urlMore = Constants.TEAM_system_list_URl.replace("tid=0", "tid="+tid);
		ImageView ImageBack = (ImageView) findViewById(R.id.com_title_back);
		ImageBack.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.com_title_title);
		title.setText(titl);
		mSwipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.my_SwipyRefreshLayout);
		mSwipyRefreshLayout.setFirstIndex(0);
		mSwipyRefreshLayout.setOnRefreshListener(this);
		ListView mListView0 = (ListView) findViewById(R.id.more_listView);
		myNewsListAdapter = new NewsListAdapter(mContext);
		mListView0.setAdapter(myNewsListAdapter);
		mListView0.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				GlobalDetailBean gdb = new GlobalDetailBean();
				gdb.from = titl;
				// The position indexes tsmb.data, which after paging holds the first page plus
				// every appended page.
				gdb.title = tsmb.data.get(position).title;
				gdb.link_url = tsmb.data.get(position).link_url;
				Intent intent = new Intent(mContext, GlobalDetailActivity.class);
				intent.putExtra("gdb", gdb);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		
		// The first load shows no spinner, and its error listener is empty, so a failed request
		// leaves the list blank with no message.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(urlMore, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
                        tsmb = GsonUtil.json2Bean(response.toString(), TeamSystemMoreBean.class);
						// tsmb is replaced even when the status is not 1. Only status 1 refreshes
						// the list.
						if (tsmb.getStatus() == 1) {
							myNewsListAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(mContext, "暂无数据",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
	mSingleQueue.add(jsonObjectRequest);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			TeamSystemMoreActivity.this.finish();
			break;
		case R.id.com_title_right:
			break;
		}
	}
	/**
	 * tsmb holds every row shown. tsmbOnload holds only the most recent page from onLoad.
	 */
	TeamSystemMoreBean tsmb;
	TeamSystemMoreBean tsmbOnload;
	NewsListAdapter myNewsListAdapter;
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
			// Returns 0 until a reply sets tsmb with non-null data.
			return tsmb != null && tsmb.data != null ? tsmb.data.size() : 0;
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
			// Builds a fresh row on every call from the shared list-item layout.
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.common_more_list_item, null);
			ImageView iamge = (ImageView) view.findViewById(R.id.message_image);
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView time = (TextView) view.findViewById(R.id.time);
			title.setText(tsmb.data.get(position).title);
			// The image slot is hidden, so rows show title and update time only.
			iamge.setVisibility(View.GONE);
			time.setText(tsmb.data.get(position).updatetime);
			return view;

		}
	}

	SwipyRefreshLayout mSwipyRefreshLayout;
	/**
	 * Set once in onCreate and reused by the refresh and paging requests.
	 */
	String  urlMore = "";
	@Override
	public void onRefresh(int index) {
		// Refetches urlMore, the first page, and replaces tsmb, which drops any pages appended by
		// onLoad.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(urlMore,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
                        tsmb = GsonUtil.json2Bean(response.toString(), TeamSystemMoreBean.class);
						if (tsmb.getStatus() == 1) {
							myNewsListAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(mContext, "暂无数据",
									Toast.LENGTH_SHORT).show();
						}
						// Stops the refresh indicator whatever the status, so it never stays
						// spinning after a reply.
						mSwipyRefreshLayout.setRefreshing(false);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
						mSwipyRefreshLayout.setRefreshing(false);
					}
				});
		mSingleQueue.add(jsonObjectRequest);
	}
	@Override
	public void onLoad(int direction){
		// the next page starts after the items already loaded
		int start = 0;
		if (tsmb!=null && tsmb.data != null) {
			start = tsmb.data.size();
		}
		// For example, with 20 rows loaded, "start=0" becomes "start=20". The offset only changes
		// if urlMore contains the literal "start=0".
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(urlMore.replace("start=0", "start="+start),
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						tsmbOnload = GsonUtil.json2Bean(response.toString(), TeamSystemMoreBean.class);
						if (tsmbOnload.getStatus() == 1) {
							// With nothing loaded yet, the page is adopted as the whole list
							// instead of being appended.
							if (tsmb == null || tsmb.data == null) {
								tsmb = tsmbOnload;
							} else {
								// Appends in place to the list the adapter already reads, so
								// notifyDataSetChanged shows the new rows.
								tsmb.data.addAll(tsmbOnload.data);
							}
							myNewsListAdapter.notifyDataSetChanged();
						} else {
							// A status other than 1 is reported as having no more data, and the
							// existing rows stay.
							Toast.makeText(mContext, "没有数据啦~",
									Toast.LENGTH_SHORT).show();
						}
						mSwipyRefreshLayout.setRefreshing(false);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
						// Network failures keep the loaded rows and only clear the loading
						// indicator.
						mSwipyRefreshLayout.setRefreshing(false);
					}
				});
		mSingleQueue.add(jsonObjectRequest);
	}
}
