/*
 * Lists public notices from a JSON endpoint page by page, opens a detail screen for notices whose
 * end date has not passed, and offers a search screen. An add button is shown only for admin
 * users. onResume empties pbList and loads the first ten entries each time the screen becomes
 * visible, and it switches between the list and an empty-state layout. onRefresh reloads the same
 * first page, and onLoad appends entries starting at the current list size. Expiry is decided by
 * comparing today's "yyyy-MM-dd" string with each notice's endtime string, both when drawing the
 * expired marker and when a row is tapped.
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
import com.dravolor.bean.PublicityBean;
import com.dravolor.constant.Constants;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.swipyrefreshlayoutdome.view.SwipyRefreshLayout;
import com.dravolor.util.ShareManager;
import com.dravolor.util.Util;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicityActivity extends Activity implements View.OnClickListener,SwipyRefreshLayout.OnRefreshListener{

	private Context mContext;
	private RequestQueue mSingleQueue;
	public static int menuselect = 0;
	private SwipyRefreshLayout mSwipyRefreshLayout;
	private ImageView mImageView;
	ListAdapter myListAdapter;
	/**
	 * Only the onResume response switches between this layout and the refresh layout.
	 */
	LinearLayout ll;//空界面

	/**
	 * pbList backs the adapter and is indexed by ListView position both in the adapter and in the
	 * tap handler.
	 */
	ArrayList<PublicityBean> pbList = new ArrayList<PublicityBean>();
	public ShareManager shareManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publicity_activity);
		StatusBarCompat.compat(this,0xFFEE2D2D);
		mContext = getBaseContext();

		mSingleQueue = Volley.newRequestQueue(mContext);

		shareManager = new ShareManager(mContext);

		ImageView ImageBack = (ImageView) findViewById(R.id.com_title_back);
		ImageBack.setOnClickListener(this);
		TextView TVtitle = (TextView) findViewById(R.id.com_title_title);
		TVtitle.setText("公示台");

		ll = (LinearLayout) findViewById(R.id.nothing_layout);
		mSwipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.my_SwipyRefreshLayout);
		mSwipyRefreshLayout.setFirstIndex(0);
		mSwipyRefreshLayout.setOnRefreshListener(this);


		ImageView addButton=(ImageView) findViewById(R.id.com_title_right);
		addButton.setBackgroundResource(R.drawable.detail_add);
		addButton.setOnClickListener(this);
		// The add button shows only when getAdmin returns "1", compared ignoring case. In every
		// other case it is GONE and takes no space in the title bar.
		if(Util.getAdmin(mContext).equalsIgnoreCase("1")){
			addButton.setVisibility(View.VISIBLE);
		}else{
			addButton.setVisibility(View.GONE);
		}

		ImageView search = (ImageView) findViewById(R.id.com_title_search);
		search.setVisibility(View.VISIBLE);
		search.setOnClickListener(this);

		ListView mListView0=(ListView) findViewById(R.id.publicity_listView);
		myListAdapter=new ListAdapter(mContext);
		mListView0.setAdapter(myListAdapter);
		mListView0.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				// Zero-padded, fixed-width fields make string order match date order. A notice
				// whose endtime equals today's string compares as 0 and still opens. If endtime
				// has extra text after the date, it still opens on that day, because the shorter
				// prefix sorts first.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				// The java.sql.Date class extends java.util.Date, so SimpleDateFormat formats it
				// like any other Date.
				Date curDate = new Date(System.currentTimeMillis());
				String str = formatter.format(curDate);
				if(str.compareTo(pbList.get(position).endtime)<=0){
					// The bean reaches the detail screen through this static field rather than
					// through the intent, so it must be assigned before startActivity.
					PublicityDetailActivity.myDetailBean=pbList.get(position);
					Intent i = new Intent(mContext,PublicityDetailActivity.class);
					i.setFlags(i.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}else{
					Toast.makeText(mContext,"该条公告过期啦~",Toast.LENGTH_SHORT).show();

				}
			}
		});
	}

	@Override
	public void onResume(){
		super.onResume();

		shareManager.storageObject(false, "system", "public");
		// Clearing on every resume means that returning from the detail, release or search screen
		// drops any pages added by onLoad and shows only the first page again.
		if(pbList!=null&&!pbList.isEmpty())pbList.clear();
		myListAdapter.notifyDataSetChanged();

		// Parameters are added with "&", so they join whatever query string the constant already
		// contains.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest (Constants.Publicity_URL+ "&start=0&end=10", null, new Response.Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject response) {
				try {
					int status = response.getInt("status");
					if(status == 1){
						JSONArray jsonArray = response.getJSONArray("data");
						int Length = jsonArray.length();
						JSONObject obj = new JSONObject();
						for(int i=0;i<Length;i++){
							obj = jsonArray.getJSONObject(i);
							PublicityBean item = new PublicityBean();
							item.id=obj.getString("id");
							item.title = obj.getString("title");
							item.img=obj.getString("img");
							item.link_url = obj.getString("link_url");
							item.builttime=obj.getString("builttime");
							item.endtime = obj.getString("endtime");
							pbList.add(item);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// An empty result shows the empty layout; rows show the list again.
				if(pbList.isEmpty()){
					ll.setVisibility(View.VISIBLE);
					mSwipyRefreshLayout.setVisibility(View.GONE);
				}else{
					ll.setVisibility(View.GONE);
					mSwipyRefreshLayout.setVisibility(View.VISIBLE);
					// The empty branch needs no notification, because the adapter was already told
					// about the clear in onResume before the request was sent.
					myListAdapter.notifyDataSetChanged();
				}

			}

		}, new Response.ErrorListener() {

			// A failed load leaves the list emptied by the clear above, and the empty layout and
			// list keep whatever visibility they had before.
			@Override
			public void onErrorResponse(VolleyError arg0) {

			}
		});
		mSingleQueue.add(jsonObjectRequest);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.com_title_right) {
			Intent i = new Intent(mContext, PublicityReleaseActivity.class);
			i.setFlags(i.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}else if(id == R.id.com_title_back) {

			finish();

		}else if(id == R.id.com_title_search) {

			// Search gets a bean with id "0", a "from" label and the search URL in link_url,
			// passed as the "gdb" extra.
			GlobalDetailBean gdb = new GlobalDetailBean();
			gdb.id="0";
			gdb.from = "搜索公示";
			gdb.link_url = Constants.Publicity_search_url;
			Intent intent = new Intent(mContext, GlobalSearchActivity.class);
			intent.putExtra("gdb", gdb);
			intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}


	@Override
	public void onRefresh(int currentIndex) {
		// Unlike onResume, a refresh does not touch the empty-state layout. An empty result here
		// leaves an empty list rather than showing ll.
		if(pbList!=null)pbList.clear();
		myListAdapter.notifyDataSetChanged();


		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest (Constants.Publicity_URL+ "&start=0&end=10", null, new Response.Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject response) {
				try {
					int status = response.getInt("status");
					if(status == 1){
						JSONArray jsonArray = response.getJSONArray("data");
						int Length = jsonArray.length();
						JSONObject obj = new JSONObject();
						for(int i=0;i<Length;i++){
							obj = jsonArray.getJSONObject(i);
							PublicityBean item = new PublicityBean();
							item.id=obj.getString("id");
							item.title = obj.getString("title");
							item.img=obj.getString("img");
							item.link_url = obj.getString("link_url");
							item.builttime=obj.getString("builttime");
							item.endtime = obj.getString("endtime");
							pbList.add(item);

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				myListAdapter.notifyDataSetChanged();
				mSwipyRefreshLayout.setRefreshing(false);
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				mSwipyRefreshLayout.setRefreshing(false);
				Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
			}
		});
		mSingleQueue.add(jsonObjectRequest);
	}

	@Override
	public void onLoad(int currentPage) {
		//从pbList长度算开始
		int start = pbList.size();

		// For example, after the first page of 10 rows the request ends in "&start=10&end=10". The
		// end value stays 10 on every call.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest (Constants.Publicity_URL+ "&start="+start+"&end=10", null, new Response.Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject response) {
				try {
					int status = response.getInt("status");
					if(status == 1){
						JSONArray jsonArray = response.getJSONArray("data");
						int Length = jsonArray.length();
						JSONObject obj = new JSONObject();
						for(int i=0;i<Length;i++){
							obj = jsonArray.getJSONObject(i);
							PublicityBean item = new PublicityBean();
							item.id=obj.getString("id");
							item.title = obj.getString("title");
							item.img=obj.getString("img");
							item.link_url = obj.getString("link_url");
							item.builttime=obj.getString("builttime");
							item.endtime = obj.getString("endtime");
							pbList.add(item);

						}
					}else{
						Toast.makeText(mContext,"没有数据啦~",Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				myListAdapter.notifyDataSetChanged();
				mSwipyRefreshLayout.setRefreshing(false);
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				mSwipyRefreshLayout.setRefreshing(false);
				Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
			}
		});
		mSingleQueue.add(jsonObjectRequest);
	}

	/**
	 * The adapter reads the outer pbList directly, and getItem returns the position instead of the
	 * bean.
	 */
	class ListAdapter extends BaseAdapter {
		private Context mContext;

		public ListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return pbList.size();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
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
		public View getView(int position, View view, ViewGroup parent) {
			View row = LayoutInflater.from(mContext).inflate(R.layout.publicity_list_item, null);
			TextView title = (TextView) row.findViewById(R.id.title);
			TextView time = (TextView) row.findViewById(R.id.time);
			// The expired marker stays as the layout defines it unless the notice is still
			// current. Every row is inflated fresh, so no recycled row can carry a hidden marker
			// into an expired entry.
			ImageView publicity_timeout = (ImageView) row.findViewById(R.id.publicity_timeout);
			//判断时间是否过期
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date curDate = new Date(System.currentTimeMillis());//获取当前时间
			String str = formatter.format(curDate);
			// This uses the same string comparison as the tap handler, so a row without the marker
			// is always one that opens on tap.
			if(str.compareTo(pbList.get(position).endtime)<=0){
				publicity_timeout.setVisibility(View.GONE);
			}
			title.setText(pbList.get(position).title);
			time.setText(""+pbList.get(position).builttime);
			return row;
		}
	}


}
