/*
 * Loads the brand team lists from the server each time the fragment starts, and shows the
 * medal-team group as a list with follow buttons. One response holds several named groups. Each
 * group is sorted by its name into this class's static medalList or into the static lists of
 * TeamNamedFragment and Team6Fragment, so one load refills all three. showList then stops the
 * loading animation and attaches a fresh MedalListAdapter, which reads medalList directly. Tapping
 * a row passes the team id through a static field of TeamDetailAvtivity. Tapping the follow label
 * sends a follow or unfollow request and flips the row's state when it succeeds.
 */
package com.dravolor;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dravolor.bean.TeamBean;
import com.dravolor.constant.Constants;
import com.dravolor.util.ToastUtil;
import com.dravolor.util.Util;
import com.dravolor.util.ViewFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamMedalFragment extends Fragment{
	private LinearLayout loadingLinearLayout;
	private GridView mGridView;
	ListView mListView;
	private ImageView loadingImageView;
	private AnimationDrawable anim;
	
	Context myContext;
	RelativeLayout myRelativeLayout;
	/**
	 * Static, so it outlives any one fragment instance and can be filled by whichever fragment
	 * parses the brand response. The adapter and the item click both read it by position.
	 */
	static ArrayList<TeamBean> medalList = new ArrayList<TeamBean>();
	/**
	 * Created in onCreateView and used both for the list load and for follow toggles.
	 */
	private RequestQueue mSingleQueue;
	@Override
	public void onStart() {
		super.onStart();
		// Cleared before reloading so entries from an earlier start are not shown twice, and the
		// list still showing the old adapter is told.
		if(medalList != null && !medalList.isEmpty()){
			medalList.clear();
		}
		if(myAdapter != null){
			myAdapter.notifyDataSetChanged();
		}
		// anim is set in onCreateView, which the fragment lifecycle runs before onStart.
		anim.start();
		// The current user's uid is added as a query parameter, and the one response carries all
		// three groups.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Constants.TEAM_brand_URL+"&uid="+Util.getUid(myContext) ,null, 
				new Response.Listener<JSONObject>() {
			
			@Override
            public void onResponse(JSONObject response) {
				try {
					int status  = response.getInt("status");
					// Any status other than 1 skips parsing but still reaches showList, so the
					// list appears with whatever medalList holds.
					if(status == 1){
						JSONArray data = response.getJSONArray("data");
						int Length = data.length();
						JSONObject group = new JSONObject();
						for(int i=0;i<Length;i++){
							group = data.getJSONObject(i);
							JSONArray listArray = group.getJSONArray("list");
							ArrayList<TeamBean> tmp = null;
							// Groups are matched by a substring of their name, and the first match
							// wins. The matched list is cleared before it is refilled, so it holds
							// only this response's entries.
							String which = group.getString("name");
							if(which.contains("命名")){
								tmp = TeamNamedFragment.nameList;
								tmp.clear();
							}else if(which.contains("金牌")){
								tmp = TeamMedalFragment.medalList;
								tmp.clear();
							}else if(which.contains("六好")){
								tmp = Team6Fragment.a6List;
								tmp.clear();
							}
							//未知分类直接跳过
							if(tmp == null){
								continue;
							}
							int LengthList = listArray.length();
							// getString throws JSONException when a key is missing, which stops
							// the rest of the parse. Entries already added stay in their lists,
							// and showList still runs.
							for(int j=0;j<LengthList;j++){
								JSONObject tmpO = listArray.getJSONObject(j);
								TeamBean tmpBean = new TeamBean();
								tmpBean.id = tmpO.getString("id");
								tmpBean.name = tmpO.getString("name");
								tmpBean.infor = tmpO.getString("infor");
								tmpBean.content= tmpO.getString("content");
								tmpBean.is_fav= tmpO.getString("is_fav");
								tmpBean.unit_id= tmpO.getString("unit_id");
								tmpBean.unit_name= tmpO.getString("unit_name");
								tmpBean.tid= tmpO.getString("tid");
								tmpBean.t_name= tmpO.getString("t_name");
								tmpBean.do_tid= tmpO.getString("do_tid");
								tmpBean.do_t_name= tmpO.getString("do_t_name");
								tmpBean.logo= tmpO.getString("logo");
								tmpBean.builttime= tmpO.getString("builttime");
								tmpBean.builttime= tmpO.getString("createtime");
								tmpBean.builttime= tmpO.getString("updatetime");
								tmp.add(tmpBean);
							}
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed after the try so that a JSON error still hides the loading view and shows
				// the list.
				showList();
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error only the loading view is removed, and the list stays hidden.
				Toast.makeText(myContext, "网络错误", Toast.LENGTH_SHORT).show();
				anim.stop();
				loadingLinearLayout.setVisibility(View.GONE);
				
			}
		});

		mSingleQueue.add(jsonObjectRequest);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The application context, not the activity, backs the request queue, the Toast and the
		// adapter's inflater.
		myContext = getActivity().getApplicationContext();
		mSingleQueue = Volley.newRequestQueue(myContext);
		myRelativeLayout = (RelativeLayout)getLayoutInflater(savedInstanceState).inflate(R.layout.team_list_layout, null);
		loadingLinearLayout = (LinearLayout)myRelativeLayout.findViewById(R.id.loading_View);
		loadingImageView = (ImageView) myRelativeLayout.findViewById(R.id.loading_imageView_info);
		anim = (AnimationDrawable) loadingImageView.getBackground();
		mListView = (ListView)myRelativeLayout.findViewById(R.id.team_listView);
		
		// Hidden behind the loading view until showList runs.
		mListView.setVisibility(View.GONE);
		
		return myRelativeLayout;
	}
	
	/**
	 * Null until the first showList. onStart uses it to refresh the old list after clearing
	 * medalList.
	 */
	MedalListAdapter myAdapter = null;
    void showList(){
    	anim.stop();
		loadingLinearLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		// A new adapter is made on every load. It keeps no copy and reads medalList on each call.
		myAdapter = new MedalListAdapter(myContext);
		mListView.setAdapter(myAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row position, which indexes medalList the same way getView
				// does.
				TeamDetailAvtivity.id = medalList.get(arg2).id;
				Intent intent0=new Intent(myContext,TeamDetailAvtivity.class);
				intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent0);
				
			}
		});
    }
    class MedalListAdapter extends BaseAdapter{

				private Context mContext;
				public MedalListAdapter(Context context) {
					mContext = context;
				}

				@Override
				public int getCount() {
					return medalList.size();
				}

				@Override
				public boolean areAllItemsEnabled() {
					return false;
				}

				@Override
				public Object getItem(int position) {
					// Returns the position itself rather than a TeamBean, because callers index
					// medalList directly.
					return position;
				}

				@Override
				public long getItemId(int position) {
					return position;
				}
				
				public class ViewHolder{
					public ImageView team_image;
					public TextView title;
					public TextView type;
					public TextView honor_name;
					public TextView team_image_concern;
				}
				
				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {
					// Rows are recycled. A row is inflated and its views cached in a ViewHolder
					// tag only when convertView is null; otherwise the cached holder is reused and
					// every field is rewritten below.
					ViewHolder holder;
					if(	convertView == null )
					{
						holder = new ViewHolder();
						convertView = LayoutInflater.from(mContext).inflate( R.layout.team_list_item, null );
						holder.team_image = (ImageView)convertView.findViewById(R.id.team_image);
						holder.title = (TextView)convertView.findViewById(R.id.title);
						holder.type = (TextView)convertView.findViewById(R.id.type);
						holder.honor_name = (TextView)convertView.findViewById(R.id.honor_name);
						holder.team_image_concern = (TextView)convertView.findViewById(R.id.team_image_concern);

						convertView.setTag(holder);
					}
					else
					{
						holder = (ViewHolder)convertView.getTag();
					 
					}
					
					ViewFactory.getImageView(holder.team_image, medalList.get(position).logo);
					holder.title.setText(medalList.get(position).name);
					holder.type.setText("类型:"+medalList.get(position).do_t_name);
					holder.honor_name.setText("荣誉:"+medalList.get(position).t_name);
					
					
					// is_fav "0" means not followed, and any other value is shown as followed.
					if(medalList.get(position).is_fav.equalsIgnoreCase("0")){//没有关注
						holder.team_image_concern.setText("+ 关注");
						holder.team_image_concern.setBackgroundResource(R.drawable.text_view_no_concern);
					}else{
						holder.team_image_concern.setText("√ 已关注");
						holder.team_image_concern.setBackgroundResource(R.drawable.text_view_yes_concern);
					}

					// Captured so the async response can restyle this row; position is final for
					// the same reason.
					final ViewHolder holderTemp = holder;
					holder.team_image_concern.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							String url = null;
							// The current is_fav picks the endpoint: follow when it is "0",
							// unfollow otherwise, each with the team id and uid appended.
							if(medalList.get(position).is_fav.equalsIgnoreCase("0")){
								url = Constants.TEAM_fav_URL + medalList.get(position).id+"&uid="+Util.getUid(mContext);
							}else{
								url = Constants.TEAM_dfav_URL + medalList.get(position).id+"&uid="+Util.getUid(mContext);
							}
							JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url,
									null, 
									new Response.Listener<JSONObject>() {
										
										@Override
							            public void onResponse(JSONObject response) {
											try {
												int status  = response.getInt("status");
												// The row and is_fav change only after the server
												// reports status 1, so a failed request leaves the
												// label as it was. For example, a row with is_fav
												// "0" becomes "1" and switches to the followed text
												// and background.
												if(status == 1){
													if(medalList.get(position).is_fav.equalsIgnoreCase("0")){//没有关注
														
														holderTemp.team_image_concern.setText("√ 已关注");
														holderTemp.team_image_concern.setBackgroundResource(R.drawable.text_view_yes_concern);
														
														medalList.get(position).is_fav = "1";
														ToastUtil.showToast(getActivity(), medalList.get(position).name + " 关注成功");
													}else{
														holderTemp.team_image_concern.setText("+ 关注");
														holderTemp.team_image_concern.setBackgroundResource(R.drawable.text_view_no_concern);
														
														medalList.get(position).is_fav = "0";
														ToastUtil.showToast(getActivity(), medalList.get(position).name + " 已取消关注");
													}
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
								        }
									}, new Response.ErrorListener() {
										
										@Override
										public void onErrorResponse(VolleyError error) {
										}
									});

							// Sent on the fragment's queue, the same one the list load uses.
							mSingleQueue.add(jsonObjectRequest);
						}
					});
					return convertView;
				}
    }
}
