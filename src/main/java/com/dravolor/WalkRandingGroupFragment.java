/*
 * Shows the group ranking page: a header describing the current user's unit, taken from
 * WalkActivity.userinfor, and a list of groups with their daily average steps. onCreateView fills
 * the header, empties the shared static list and requests the ranking. The response callback fills
 * RandingList, and then showList attaches a new GroupListAdapter that reads straight from that
 * static list. Row position sets the badge: the first three rows get medal backgrounds and the
 * rest show their rank number.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalkRandingGroupFragment extends Fragment {
	
	Context myContext;
	private GridView mGridView;
	private RequestQueue mSingleQueue;
	RelativeLayout myRelativeLayout;
	ListView mListView;
	/**
	 * Static, so every instance of this fragment shares it; it is emptied in each onCreateView
	 * before it is refilled, so rows are not duplicated when the view is rebuilt.
	 */
	static ArrayList<WalkRandingBean> RandingList= new ArrayList<WalkRandingBean>();
	GroupListAdapter myAdapter = null;
	TextView walk_text_randing,walk_text_name,walk_text_department,walk_text_total;
	CircleImageView walk_image_head;
	
	private ImageView loadingImageView;
	private LinearLayout loadingLinearLayout;
    private AnimationDrawable anim;
	
    @SuppressLint("ResourceAsColor")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context is used for the uid lookup and for the adapter's inflater.
        myContext = getActivity().getApplicationContext();
        mSingleQueue = Volley.newRequestQueue(getActivity());
        myRelativeLayout = (RelativeLayout) getLayoutInflater(savedInstanceState).inflate(R.layout.walk_randing_list_layout, null);
        walk_text_randing = (TextView) myRelativeLayout.findViewById(R.id.walk_text_randing);
        // The rank is parsed from its string form, and a non-numeric value throws. Ranks of 100 or
        // more get a 7pt font, the same cutoff the list rows use.
        if(Integer.parseInt(WalkActivity.userinfor.my_unit_rank+"") >= 100){
        	walk_text_randing.setTextSize(TypedValue.COMPLEX_UNIT_PT, 7);
        }
        walk_text_randing.setText(""+WalkActivity.userinfor.my_unit_rank);
        walk_image_head = (CircleImageView) myRelativeLayout.findViewById(R.id.walk_image_head);
        // The header shows only the unit, so the avatar and name views are hidden.
        walk_image_head.setVisibility(View.GONE);
        walk_text_name = (TextView) myRelativeLayout.findViewById(R.id.walk_text_name);
        walk_text_name.setVisibility(View.GONE);
        walk_text_department = (TextView) myRelativeLayout.findViewById(R.id.walk_text_department);
        walk_text_department.setText(WalkActivity.userinfor.unit_name);
        walk_text_total = (TextView) myRelativeLayout.findViewById(R.id.walk_text_total);
        walk_text_total.setTextColor(0xFFEE2D2D);
        walk_text_total.setText("日人均步数"+WalkActivity.userinfor.my_unit_walk_all_avg);
        //--------------------------------------------------------------
        loadingLinearLayout = ((LinearLayout) myRelativeLayout.findViewById(R.id.loading_View));
        loadingImageView = (ImageView) myRelativeLayout.findViewById(R.id.loading_imageView_info);
        anim = (AnimationDrawable) loadingImageView.getBackground();
        // The loading view starts hidden and its animation is never started here, though showList
        // still calls stop on it.
        loadingLinearLayout.setVisibility(View.GONE);
        //--------------------------------------------------------------
        mListView = (ListView) myRelativeLayout.findViewById(R.id.randing_listView);
        
        if (RandingList != null && !RandingList.isEmpty() ) {
            RandingList.clear();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Constants.WALK_GET_GROUP_URL+"&uid="+Util.getUid(myContext), null,
				new com.android.volley.Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Rows are added only when status is 1; any other status leaves the
							// list empty.
							if(response.getInt("status")==1){
								JSONArray array = response.getJSONArray("data");
								int Length = array.length();          //取出数组的长度，这样可以知道Json中包含了几个Json对象
								JSONObject row = new JSONObject();
								for(int i=0;i<Length;i++){
									row = array.getJSONObject(i);
									WalkRandingBean wrb = new WalkRandingBean();
									
									// Each row takes img, name, short_name and walk_all_avg. A
									// missing key throws JSONException, which ends the loop and
									// keeps the rows parsed so far.
									wrb.head = row.getString("img");
									wrb.realname = row.getString("name");
									wrb.unit_name = row.getString("short_name");
									wrb.walk_all = row.getString("walk_all_avg");
									RandingList.add(wrb);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// showList runs after both a normal parse and a caught exception, so the
						// list appears with whatever rows were collected.
						showList();
					}
				}, new Response.ErrorListener() {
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
        // Stops the queue's dispatcher threads when the view goes away; the next onCreateView
        // makes a new queue.
        mSingleQueue.stop();
    }

    void showList(){
    	anim.stop();
    	loadingLinearLayout.setVisibility(View.GONE);
    	mListView.setVisibility(View.VISIBLE);
		// A new adapter each time; it holds no list of its own and reads the static RandingList.
		myAdapter = new GroupListAdapter(myContext);
		mListView.setAdapter(myAdapter);
    }

	class GroupListAdapter extends BaseAdapter {
		private Context mContext;
		public GroupListAdapter(Context context) {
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
			// Returns the position itself, not a bean, so row data has to be read from RandingList
			// by index.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are inflated once and their children are cached in a ViewHolder tag; recycled
			// views reuse that holder, so every field is set again below.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.walk_randing_list_item, null);
				holder.walk_text_randing = (TextView) convertView.findViewById(R.id.walk_text_randing);
				holder.walk_image_head = (ImageView) convertView.findViewById(R.id.walk_image_head);
				holder.walk_text_name = (TextView) convertView.findViewById(R.id.walk_text_name);
				holder.walk_text_department = (TextView) convertView.findViewById(R.id.walk_text_department);
				holder.walk_text_total = (TextView) convertView.findViewById(R.id.walk_text_total);
				holder.walk_text_total_type = (TextView) convertView.findViewById(R.id.walk_text_total_type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.walk_image_head.setVisibility(View.GONE);
			// The text is cleared first so that a recycled row that showed a number does not keep
			// it behind a medal.
			holder.walk_text_randing.setText("");
			// Positions 0 to 2 show medal backgrounds with no text. From position 3 the label is
			// position+1, and from position 99 (rank 100) the font drops to 7pt.
			if(position == 0){
				holder.walk_text_randing.setBackgroundResource(R.drawable.walk_ranking_1);
			}else if(position == 1){
				holder.walk_text_randing.setBackgroundResource(R.drawable.walk_ranking_2);
			}else if(position == 2){
				holder.walk_text_randing.setBackgroundResource(R.drawable.walk_ranking_3);
			}else{
				if(position >= 99){
					holder.walk_text_randing.setTextSize(TypedValue.COMPLEX_UNIT_PT, 7);
				}
				holder.walk_text_randing.setBackgroundResource(R.drawable.walk_ranking_my);
				holder.walk_text_randing.setText(""+(position+1));
			}
			holder.walk_text_name.setText(RandingList.get(position).realname);
			// Group rows leave the department empty and show the daily average label next to the
			// total.
			holder.walk_text_department.setText("");
			holder.walk_text_total_type.setText("日人均步数");
			holder.walk_text_total.setText(RandingList.get(position).walk_all);
			return convertView;
		}
		public class ViewHolder {
			public TextView walk_text_randing, walk_text_name,walk_text_department,walk_text_total,walk_text_total_type;
			public ImageView walk_image_head;
		}
	}
    
}
