/*
 * Shows a pull-to-refresh list of group policies fetched as JSON pages with Volley. onCreateView
 * requests the first page, onRefresh empties the list and requests it again, and onLoad asks for
 * more rows starting at the current row count. Each response with status 1 turns every element of
 * "data" into a PolicyBean appended to pb. pb is the only store that the ListAdapter reads and
 * that the item click indexes, so each change to it is followed by notifyDataSetChanged. Tapping a
 * row opens the detail screen with that row's title and link.
 */
package com.dravolor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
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
import com.dravolor.bean.PolicyBean;
import com.dravolor.constant.Constants;
import com.dravolor.swipyrefreshlayoutdome.view.SwipyRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolicyGroupFragment extends Fragment implements SwipyRefreshLayout.OnRefreshListener {
	/**
	 * A new queue is created each time onCreateView runs.
	 */
	private RequestQueue mSingleQueue;
	private SwipyRefreshLayout mSwipyRefreshLayout;
	private ListView mListView;
	 Context myContext;
	 private ListAdapter myAdapter;

	 /**
	  * Rows in server order; list positions index it directly. Only onRefresh clears it.
	  */
	 ArrayList<PolicyBean> pb=new ArrayList<PolicyBean>();
	 { myAdapter =null; }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myContext = getActivity().getApplicationContext();
		mSingleQueue=Volley.newRequestQueue(myContext);
	
		LinearLayout rootView = (LinearLayout) getLayoutInflater(
				savedInstanceState).inflate(R.layout.policy_group, null);

		mSwipyRefreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.my_SwipyRefreshLayout);
		
		mListView = (ListView) rootView.findViewById(R.id.polict_group_listView);

		
		 // The adapter's constructor also installs its scroll listener on mListView, and that
		 // listener tracks the scroll direction used for row animations.
		 myAdapter = new ListAdapter(myContext,mListView);
		
		mListView.setAdapter(myAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				GlobalDetailBean gdb=new GlobalDetailBean();
				gdb.from="集团政策";
				// Position maps straight onto pb, the same list the adapter draws its rows from.
				gdb.title=pb.get(position).title;
				gdb.link_url=pb.get(position).link_url;
				Intent intent=new Intent(myContext,GlobalDetailActivity.class);
				intent.putExtra("gdb", gdb);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		
		mSwipyRefreshLayout.setFirstIndex(0);
		mSwipyRefreshLayout.setOnRefreshListener(this);
		
		// The first page uses start=0&end=9, while refresh uses end=10. Its error listener is
		// empty, so a failed first load leaves the list empty with no message.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Constants.POLICY_GROUP_URL+"&start=0&end=9", null,
	    new Response.Listener<JSONObject>() {
	        @Override
	        public void onResponse(JSONObject response) {
	            try {
	            	// Beans are appended one at a time inside the try, so if a later element lacks
	            	// a key, the beans parsed before it stay in pb. notifyDataSetChanged runs
	            	// after the catch either way, and a status other than 1 adds nothing.
	            	int state=response.getInt("status");
					if(state==1){
						
		        		JSONArray array=response.getJSONArray("data");
		        		int Length=array.length();
		        		for(int i=0;i<Length;i++){
		        			
		        			JSONObject obj=array.getJSONObject(i);
		        			
		        			PolicyBean bean=new  PolicyBean();
		        			bean.title=obj.getString("title");
		        			bean.img=obj.getString("img");
		        			bean.link_url=obj.getString("link_url");
		        			bean.builttime=obj.getString("builttime");
		        			pb.add(bean);
		        			
		        		}
		        		
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
	           myAdapter.notifyDataSetChanged();
	        }
	    }, new Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {
	        }
	    });
		mSingleQueue.add(jsonObjectRequest);
		return rootView;
	}
	@Override
	public void onRefresh(int index) {
		// Clearing before the request means the list shows empty while it waits, and it stays
		// empty if the request fails.
		pb.clear();
		myAdapter.notifyDataSetChanged();
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Constants.POLICY_GROUP_URL+"&start=0&end=10", null,
	    new Response.Listener<JSONObject>() {
	        @Override
	        public void onResponse(JSONObject response) {
	            try {
	            	int state=response.getInt("status");
					if(state==1){
		        		JSONArray array=response.getJSONArray("data");
		        		int Length=array.length();
		        		for(int i=0;i<Length;i++){
		        			
		        			JSONObject obj=array.getJSONObject(i);
		        			
		        			PolicyBean bean=new  PolicyBean();
		        			bean.title=obj.getString("title");
		        			bean.img=obj.getString("img");
		        			bean.link_url=obj.getString("link_url");
		        			bean.builttime=obj.getString("builttime");
		        			pb.add(bean);
		        			
		        		}
		        		
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
	           myAdapter.notifyDataSetChanged();
	           // Stops the refresh indicator on success; the error listener below also stops it on
	           // failure.
	           mSwipyRefreshLayout.setRefreshing(false);
	        }
	    }, new Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {
	           mSwipyRefreshLayout.setRefreshing(false);
	           Toast.makeText(myContext, "网络错误", Toast.LENGTH_SHORT).show();
	        }
	    });
		mSingleQueue.add(jsonObjectRequest);
		
	}
	@Override
	public void onLoad(int index) {
		 // The next page starts at the current row count; for example, after 10 rows the URL
		 // carries start=10&end=10. end is 10 on every call.
		 int start=pb.size();
		 int end=10;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Constants.POLICY_GROUP_URL+"&start="+start+"&end="+end, null,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					int state=response.getInt("status");
					if(state==1){
						
		        		JSONArray array=response.getJSONArray("data");
		        		int Length=array.length();
		        		for(int i=0;i<Length;i++){
		        			
		        			JSONObject obj=array.getJSONObject(i);
		        			
		        			PolicyBean bean=new  PolicyBean();
		        			bean.title=obj.getString("title");
		        			bean.img=obj.getString("img");
		        			bean.link_url=obj.getString("link_url");
		        			bean.builttime=obj.getString("builttime");
		        			pb.add(bean);
		        			
		        		}
						}else{
							// Any status other than 1 is reported as no more data, and pb is left
							// unchanged.
							Toast.makeText(myContext, "没有数据啦~", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					myAdapter.notifyDataSetChanged();
					mSwipyRefreshLayout.setRefreshing(false);

				

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mSwipyRefreshLayout.setRefreshing(false);
				Toast.makeText(myContext, "网络错误", Toast.LENGTH_SHORT).show();
			}
		});
		mSingleQueue.add(jsonObjectRequest);
	}
	 // listView Adapter
	 class ListAdapter extends BaseAdapter{
			
			/**
			 * One animation instance is shared by every row, which is why getView clears it from
			 * all visible children before starting it again.
			 */
			private Animation animation;
			/**
			 * Set by the scroll listener from the latest scroll; getView animates a row only while
			 * it is true, so rows appearing during an upward scroll are not animated.
			 */
			private boolean isScrollDown;
			private Context mContext;
			public ListAdapter(Context context,ListView listView) {
				this.mContext =context;
				this.animation = AnimationUtils.loadAnimation(context, R.anim.bottom_in_anim);
				this.mListView = listView;
				this.mListView.setOnScrollListener(mOnScrollListener);
			}
			
			@Override
			public int getCount() {
				return pb.size();
			}
			
			@Override
			public boolean areAllItemsEnabled() {
				return false;
			}
			
			@Override
			public Object getItem(int arg0) {
				// Returns the position itself, not the bean; callers read the bean with
				// pb.get(position).
				return arg0;
			}
			
			@Override
			public long getItemId(int arg0) {
				return arg0;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				// A newly inflated row gets a fresh holder holding its TextViews; a recycled row
				// gets its holder back from the tag set below.
				if (convertView == null){
					holder = new ViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(R.layout.policy_group_list_item, null);
					
					holder.title = (TextView) convertView.findViewById(R.id.title);
					holder.time = (TextView) convertView.findViewById(R.id.time);
				}else{
					holder = (ViewHolder) convertView.getTag();
				}
				
				convertView.setTag(holder);
				// Because the single Animation object is shared, it is cleared from every visible
				// row before it is restarted on this one.
				for (int i = 0; i < mListView.getChildCount(); i++) {
					View v = mListView.getChildAt(i);
	                v.clearAnimation();  

				}
				if(isScrollDown){
					convertView.startAnimation(animation);
				}

				
				holder.title.setText(pb.get(position).title);  
				holder.time.setText(pb.get(position).builttime+"");
				return convertView;
			}
	        
			public class ViewHolder {  
				ImageView iamge = null; 
				TextView title=null;
				TextView time=null;
			} 
			/**
			 * Position and top pixel of the first visible row at the previous onScroll call; both
			 * start at 0.
			 */
			private int mFirstPosition;
			private int mFirstTop;
			/**
			 * Field initializers run before the constructor body, so this listener already exists
			 * when the constructor passes it to setOnScrollListener.
			 */
			AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
					View topChild = view.getChildAt(0);
					// With no children, the list is empty and the stored position and top are left
					// as they were.
					if (topChild != null) {
						int newTop = topChild.getTop();
						// Counts as downward when the first visible index grew or the first
						// child's top decreased. For example, a top going from -10 to -30 gives
						// -10 > -30, so downward; no movement counts as not downward.
						if (firstVisibleItem > mFirstPosition || mFirstTop > newTop) {
							//向下移动
							isScrollDown = true;
						} else {
							isScrollDown = false;
						}
						
						mFirstTop = newTop;
						mFirstPosition = firstVisibleItem;
					}
				}
			};
			/**
			 * Assigned in the constructor; getView walks its visible children.
			 */
			private ListView mListView;
			
		}
}
