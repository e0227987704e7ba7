/*
 * Shows people ranked by walking figures: a header row for the current user and a list filled from
 * a JSON response. onCreateView fills the header from WalkActivity.userinfor, empties the static
 * RandingList and queues a GET request. The response listener turns each entry of "data" into a
 * WalkRandingBean, appends it to RandingList and then calls showList, which attaches a fresh
 * PersonListAdapter. The adapter reads RandingList directly, so showList must run only after
 * parsing has finished. onDestroyView stops the Volley queue that was created for the current
 * view.
 */
package com.dravolor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dravolor.bean.WalkRandingBean;
import com.dravolor.constant.Constants;
import com.dravolor.ui.CircleImageView;
import com.dravolor.util.Util;
import com.dravolor.util.ViewFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalkRandingPersonFragment extends Fragment{
	
	Context myContext;
	RelativeLayout myRelativeLayout;
	ListView mListView;
	PersonListAdapter myAdapter = null;
	/**
	 * Static, so one list is shared by every instance of this fragment class; onCreateView empties
	 * it before each fetch and the adapter indexes into it by row position.
	 */
	static ArrayList<WalkRandingBean> RandingList=new ArrayList<WalkRandingBean>();//用户信息
	// 等待界面的loading
	private LinearLayout loadingLinearLayout;
	private ImageView loadingImageView;
	private AnimationDrawable anim;
	
	//显示数据
	TextView walk_text_randing;//排名
	CircleImageView walk_image_head;//头像
	TextView walk_text_name;//昵称
	TextView walk_text_department;//部门
	TextView walk_text_total;
	private GridView mGridView;   
	/**
	 * A new queue is built in each onCreateView and stopped in onDestroyView, so each view
	 * lifetime has its own queue.
	 */
	private RequestQueue mSingleQueue;
	
	@Override
	@SuppressLint("ResourceAsColor")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Application context outlives the activity; it is later used to read the uid and to
		// inflate list rows.
		myContext = this.getActivity().getApplicationContext();
		mSingleQueue = Volley.newRequestQueue(getActivity());
		myRelativeLayout = (RelativeLayout) getLayoutInflater(savedInstanceState).inflate(R.layout.walk_randing_list_layout, null);
		
		loadingLinearLayout = (LinearLayout) myRelativeLayout.findViewById(R.id.loading_View);
		loadingImageView = (ImageView) myRelativeLayout.findViewById(R.id.loading_imageView_info);
		anim = (AnimationDrawable) loadingImageView.getBackground();
		loadingLinearLayout.setVisibility(View.GONE);
		
		walk_text_randing=(TextView) myRelativeLayout.findViewById(R.id.walk_text_randing);
		walk_image_head=(CircleImageView) myRelativeLayout.findViewById(R.id.walk_image_head);
		walk_text_name=(TextView) myRelativeLayout.findViewById(R.id.walk_text_name);
		walk_text_department=(TextView) myRelativeLayout.findViewById(R.id.walk_text_department);
		walk_text_total=(TextView) myRelativeLayout.findViewById(R.id.walk_text_total);
		
		// Opaque ARGB colour, the same value WebActivity passes to StatusBarCompat.
		walk_text_total.setTextColor(0xffee2d2d);
		walk_text_randing.setBackgroundResource(R.drawable.walk_ranking_my);
		// Concatenating with "" turns the rank into a string whatever its type, and parseInt reads
		// it back as an int; ranks of 100 or more get 7pt text so three digits fit the badge.
		if(Integer.parseInt(""+WalkActivity.userinfor.today_walk_rank)>=100){
			walk_text_randing.setTextSize(TypedValue.COMPLEX_UNIT_PT,7);
		}
		walk_text_randing.setText(""+WalkActivity.userinfor.today_walk_rank);

		ViewFactory.getImageView(walk_image_head,WalkActivity.userinfor.head);
		// The name falls back from realname to username to an empty string; a null or empty
		// realname counts as missing.
		if(WalkActivity.userinfor.realname!=null && WalkActivity.userinfor.realname.length()>0){
			walk_text_name.setText(WalkActivity.userinfor.realname);
		}else if(WalkActivity.userinfor.username !=null &&WalkActivity.userinfor.username.length()>0 ){
			walk_text_name.setText(WalkActivity.userinfor.username);
		}else{
			walk_text_name.setText("");
		}
		walk_text_department.setText(WalkActivity.userinfor.unit_name);
		walk_text_total.setText(""+WalkActivity.userinfor.walk7);

		mListView=(ListView) myRelativeLayout.findViewById(R.id.randing_listView);
		// Clearing here keeps rows from an earlier view of this fragment from staying in front of
		// the newly appended response.
		if( RandingList != null && !RandingList.isEmpty()){
			RandingList.clear();
		}
		// With a null request body Volley sends a GET; the uid is joined with "&", so it extends a
		// query string that the constant must already start.
		JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Constants.WALK_GET_PERSON_URL+"&uid="+Util.getUid(myContext), null,  
				new Response.Listener<JSONObject>() { 
			@Override 
			public void onResponse(JSONObject response) { 
				try {
					int status=response.getInt("status");
					// Only status 1 fills the list; any other status leaves it empty, but showList
					// still runs and the list shows no rows.
					if(status==1){
						JSONArray dataList=response.getJSONArray("data");
						int count=dataList.length();
						JSONObject mJsonItem=new JSONObject();
						// Entries are appended in response order, and that order is the ranking:
						// index 0 is drawn as first place.
						for(int i=0;i<count;i++){
							mJsonItem=dataList.getJSONObject(i);

							WalkRandingBean mWalkRandingBean=new WalkRandingBean();

							// getString throws JSONException when a key is absent, which ends the
							// loop; beans added before that point stay in the list and are still
							// shown.
							mWalkRandingBean.head=mJsonItem.getString("head");
							mWalkRandingBean.realname=mJsonItem.getString("realname");
							mWalkRandingBean.username=mJsonItem.getString("username");
							mWalkRandingBean.unit_name=mJsonItem.getString("unit_name");
							mWalkRandingBean.walk7=mJsonItem.getString("walk7");

							RandingList.add(mWalkRandingBean);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				// Runs after success and after a parse failure alike; the error listener does
				// nothing, so on a network error showList is never called and the list gets no
				// adapter.
				showList();
			} 
		},  
		new Response.ErrorListener() 
		{
			@Override 
			public void onErrorResponse(VolleyError error) { 
			} 
		});
		mSingleQueue.add(jsonObjectRequest);
		return myRelativeLayout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mSingleQueue.stop();
	}
	
	/**
	 * Called from the Volley listener on the main thread; a new adapter makes the ListView re-read
	 * RandingList from the start.
	 */
	void showList(){
		anim.stop();
		loadingLinearLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		myAdapter = new PersonListAdapter(myContext);
		mListView.setAdapter(myAdapter);
	}
	class PersonListAdapter extends BaseAdapter {
		private Context mContext;

		public PersonListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return RandingList.size();
		}
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public Object getItem(int position) {
			// Returns the index itself, not the bean; row data is read through
			// RandingList.get(position).
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a row is inflated and its child views cached in a ViewHolder tag
			// only once, and a reused row takes its holder back from the tag.
			if (convertView == null) {
				holder=new ViewHolder();
				convertView=LayoutInflater.from(mContext).inflate(R.layout.walk_randing_list_item, null);
				holder.walk_text_randing=(TextView) convertView.findViewById(R.id.walk_text_randing);
				holder.walk_image_head=(ImageView) convertView.findViewById(R.id.walk_image_head);
				holder.walk_text_name=(TextView) convertView.findViewById(R.id.walk_text_name);
				holder.walk_text_department=(TextView) convertView.findViewById(R.id.walk_text_department);
				holder.walk_text_total=(TextView) convertView.findViewById(R.id.walk_text_total);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			ViewFactory.getImageView(holder.walk_image_head,RandingList.get(position).head);
			// Cleared first because a recycled row may still hold the number of another rank.
			holder.walk_text_randing.setText("");
			// The first three positions use medal backgrounds with no number; from position 3 on,
			// the text is position + 1, e.g. position 3 shows 4 and position 99 shows 100, where
			// the 7pt size starts, matching the header's check of 100 or more.
			if(position==0){
				holder.walk_text_randing.setBackgroundResource(R.drawable.walk_ranking_1);
			}else if(position==1){
				holder.walk_text_randing.setBackgroundResource(R.drawable.walk_ranking_2);
			}else if(position==2){
				holder.walk_text_randing.setBackgroundResource(R.drawable .walk_ranking_3);
			}else{
				if(position>=99){
					holder.walk_text_randing.setTextSize(TypedValue.COMPLEX_UNIT_PT,7);
				}
				holder.walk_text_randing.setBackgroundResource(R.drawable.walk_ranking_my);
				holder.walk_text_randing.setText(position+1+"");
			}
			if(RandingList.get(position).realname!=null && RandingList.get(position).realname.length()>0){
				holder.walk_text_name.setText(RandingList.get(position).realname);
			}else if(RandingList.get(position).username !=null &&RandingList.get(position).username.length()>0 ){
				holder.walk_text_name.setText(RandingList.get(position).username);
			}else{
				holder.walk_text_name.setText("");
			}
			holder.walk_text_department.setText(RandingList.get(position).unit_name);
			holder.walk_text_total.setText(RandingList.get(position).walk7);

			return convertView;
		}
		public class ViewHolder{
			public TextView walk_text_randing;
			public ImageView walk_image_head;
			public TextView walk_text_name;
			public TextView walk_text_department;
			public TextView walk_text_total;
		}
	}
}
