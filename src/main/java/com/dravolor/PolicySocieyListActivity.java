/*
 * Shows a paged list of policy entries for one category, fetched as JSON with Volley, and opens a
 * detail screen when a row is tapped. onCreate requests the first page for the id in the static
 * category field, or for the intent's "id" extra when that field is null. onRefresh clears the
 * list and reloads that page, and onLoad appends the next batch starting at the current list size.
 * All three copy the same four fields from the response's "data" array into pb. The inner adapter
 * reads pb directly, so each change to pb is followed by notifyDataSetChanged.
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
import com.dravolor.bean.GlobalDetailBean;
import com.dravolor.bean.PolicyBean;
import com.dravolor.constant.Constants;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.swipyrefreshlayoutdome.view.SwipyRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolicySocieyListActivity extends Activity implements View.OnClickListener,SwipyRefreshLayout.OnRefreshListener{

	Context myContext;
	private ListView mListView;
	private ListAdapter myAdapter = null;

	private RequestQueue mSingleQueue;
	private SwipyRefreshLayout mSwipyRefreshLayout;

	/**
	 * Because this is static, it outlives the activity. A later launch that does not assign it
	 * keeps the previous category and never reads the intent's "id" extra.
	 */
	public static PolicyBean category;//要展示的政策的实体

	/**
	 * This list backs the adapter, and a ListView position is used directly as an index into it.
	 */
	ArrayList<PolicyBean> pb = new ArrayList<PolicyBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.policy_sociey_list_activity);
		StatusBarCompat.compat(this,0xFFEE2D2D);
		myContext = getBaseContext();


		mSingleQueue = Volley.newRequestQueue(myContext);

		mSwipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.my_SwipyRefreshLayout);
		mSwipyRefreshLayout.setFirstIndex(0);
		mSwipyRefreshLayout.setOnRefreshListener(this);



		ImageView ImageBack = (ImageView) findViewById(R.id.com_title_back);
		ImageBack.setOnClickListener(this);
		TextView TVtitle = (TextView) findViewById(R.id.com_title_title);
		TVtitle.setText("社会制度");
		mListView = (ListView) findViewById(R.id.polict_sociey_listView);
		myAdapter = new ListAdapter(myContext);
		mListView.setAdapter(myAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long arg3) {
				// Only the title and link of the tapped row, plus a fixed "from" label, reach the
				// detail screen. The bean travels as the "gdb" extra, so GlobalDetailBean must be
				// Serializable or Parcelable for putExtra to accept it.
				GlobalDetailBean gdb = new GlobalDetailBean();
				gdb.from="社会制度";
				gdb.title=pb.get(position).title;
				gdb.link_url=pb.get(position).link_url;
				Intent intent = new Intent(myContext,GlobalDetailActivity.class);
				intent.putExtra("gdb",gdb);
				intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});


		// category is set before this activity starts; when the process was restored it is null again,
		// and the id comes back from the intent.
		if (category == null) {
			category = new PolicyBean();
			category.id = getIntent().getStringExtra("id");
		}
		// category.id is read here. The URL constant must contain the literal "tid=1": with category.id 7
		// it becomes "tid=7", followed by "&start=0&end=10". Without that literal the id is not
		// applied.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest (Constants.POLICY_SOCITY_detail_URL.replace("tid=1", "tid="+category.id)+ "&start=0&end=10", null, new Response.Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject response) {
				try {
					// Only status 1 adds rows, and any other status leaves pb untouched. A missing
					// key throws JSONException and ends the loop, but rows added before that point
					// stay in pb.
					int status = response.getInt("status");
					if(status == 1){
						JSONArray jsonArray = response.getJSONArray("data");
						int Length = jsonArray.length();
						JSONObject obj = new JSONObject();
						for(int i=0;i<Length;i++){
							obj = jsonArray.getJSONObject(i);
							PolicyBean item = new PolicyBean();
							item.title = obj.getString("title");
							item.img = obj.getString("img");
							item.link_url = obj.getString("link_url");
							item.builttime = obj.getString("builttime");
							pb.add(item);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This runs even when parsing failed, so the list shows whatever rows made it into
				// pb.
				myAdapter.notifyDataSetChanged();
			}

		}, new Response.ErrorListener() {

			// A failed first load shows no message and leaves the list empty until the user pulls
			// to refresh.
			@Override
			public void onErrorResponse(VolleyError arg0) {

			}
		});
		mSingleQueue.add(jsonObjectRequest);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.com_title_back:
				finish();
				break;

			default:
				break;
		}
	}

	@Override
	public void onRefresh(int currentIndex) {

		// The list is emptied before the request, so it stays empty until a response arrives. After
		// a network error the list stays empty and the refresh indicator stops.
		if(pb!=null)pb.clear();
		// The notification comes straight after the clear, so the ListView stops using positions
		// that no longer exist in pb.
		myAdapter.notifyDataSetChanged();

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest (Constants.POLICY_SOCITY_detail_URL.replace("tid=1", "tid="+category.id)+ "&start=0&end=10", null, new Response.Listener<JSONObject>(){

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
							PolicyBean item = new PolicyBean();
							item.title = obj.getString("title");
							item.img = obj.getString("img");
							item.link_url = obj.getString("link_url");
							item.builttime = obj.getString("builttime");
							pb.add(item);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				myAdapter.notifyDataSetChanged();
				// This stops the pull indicator on success. Both listeners stop it, so it never
				// stays spinning after a response or an error.
				mSwipyRefreshLayout.setRefreshing(false);
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				mSwipyRefreshLayout.setRefreshing(false);
				Toast.makeText(myContext, "网络错误", Toast.LENGTH_SHORT).show();
			}
		});
		mSingleQueue.add(jsonObjectRequest);
	}
	/**
	 * currentPage is not read. The offset comes from pb.size(), and end stays 10 in every request.
	 * For example, with 10 rows loaded the URL ends in "&start=10&end=10", and with 23 rows it
	 * ends in "&start=23&end=10".
	 */
	@Override
	public void onLoad(int currentPage) {

		int start = pb.size();

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest (Constants.POLICY_SOCITY_detail_URL.replace("tid=1", "tid="+category.id)+ "&start="+start+"&end=10", null, new Response.Listener<JSONObject>(){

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
							PolicyBean item = new PolicyBean();
							item.title = obj.getString("title");
							item.img = obj.getString("img");
							item.link_url = obj.getString("link_url");
							item.builttime = obj.getString("builttime");
							pb.add(item);
						}
					}else{
						Toast.makeText(myContext,"没有数据啦~",Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				myAdapter.notifyDataSetChanged();
				mSwipyRefreshLayout.setRefreshing(false);
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				mSwipyRefreshLayout.setRefreshing(false);
				Toast.makeText(myContext, "网络错误", Toast.LENGTH_SHORT).show();
			}
		});
		mSingleQueue.add(jsonObjectRequest);
	}

	/**
	 * The adapter has no data of its own and reads the outer activity's pb list. getItem returns
	 * the position, not the bean, so callers index pb themselves.
	 */
	class ListAdapter extends BaseAdapter {
		private Context mContext;

		public ListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return pb.size();
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes the ListView ask isEnabled for each row. BaseAdapter's default
			// isEnabled returns true, so every row stays clickable.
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
			// A new row is inflated on each call and the passed-in view is not reused. The layout
			// is inflated without a parent.
			View row = LayoutInflater.from(mContext).inflate(R.layout.policy_group_list_item, null);
			TextView title = (TextView) row.findViewById(R.id.title);
			TextView time = (TextView) row.findViewById(R.id.time);
			title.setText(pb.get(position).title);
			// The string concatenation always yields a String, so a null builttime is shown as the
			// text "null".
			time.setText(""+pb.get(position).builttime);
			return row;
		}
	}
}
