/*
 * Loads the current user's team categories with one Volley request and shows this fragment's
 * category in a ListView, with a follow toggle on each row. onCreateView must run before onStart,
 * because onStart uses the context, request queue and loading animation set up there. The response
 * handler sorts each category into a static list: this class's nameList, or the lists held by
 * TeamMedalFragment and Team6Fragment. It then calls showList, which attaches a fresh adapter and
 * opens TeamDetailAvtivity on a row click. The adapter reads nameList directly, and each follow
 * button sends a follow or unfollow request chosen by the bean's is_fav value.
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

public class TeamNamedFragment extends Fragment{

	/**
	 * Application context from the hosting activity, used for requests, toasts, the adapter and
	 * intents.
	 */
	Context myContext = null;
	private GridView mGridView;
	private LinearLayout loadingLinearLayout;
	private ImageView loadingImageView;
	private AnimationDrawable anim;
    
    /**
     * Created in onCreateView and shared by the list request and every row's follow request.
     */
    private RequestQueue mSingleQueue;

	RelativeLayout myRelativeLayout;
    ListView mListView;

    /**
     * Static, so its contents outlive this fragment instance; the adapter and the row click
     * handler index it by list position.
     */
    static ArrayList<TeamBean> nameList = new ArrayList<TeamBean>();
    /**
     * Stays null until the first response reaches showList, and each later call to showList
     * replaces it.
     */
    NamedListAdapter myAdapter = null;
    
    @Override
	public void onStart() {
		super.onStart();
		// Cleared before each request so that returning to the tab does not append a second copy
		// of the teams, and the list still showing the old adapter is told.
		if(nameList != null && !nameList.isEmpty()) nameList.clear();
		if(myAdapter != null) myAdapter.notifyDataSetChanged();
		anim.start();
		
		// The URL is the base team URL with the user's uid appended as a query parameter. The
		// request body is null, so Volley sends a GET.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Constants.TEAM_brand_URL+"&uid="+Util.getUid(myContext), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            	try {
					// Only status 1 is parsed. Any other status leaves the lists empty but still
					// reaches showList, which hides the loader and shows an empty list.
					if( response.getInt("status") == 1){
						JSONArray arrays = response.getJSONArray("data");
						int leng = arrays.length();
						JSONObject obj = new JSONObject();
						for(int i=0; i< leng; i++){
							obj = arrays.getJSONObject(i);
							JSONArray list = obj.getJSONArray("list");
							String sTemp = obj.getString("name");
							// each category fills the list of its own tab
							ArrayList<TeamBean> aList = null;
							// The category is chosen by substring, and the first matching branch
							// wins. A list is cleared before it is filled, so if two categories
							// match the same branch, the second one's teams replace the first
							// one's.
							if(sTemp.contains("命名")){
								aList = nameList;
								aList.clear();
							}else if(sTemp.contains("金牌")){
								// Other tabs' lists are filled from this same response, so their
								// contents depend on this fragment's request.
								aList = TeamMedalFragment.medalList;
								aList.clear();
							}else if(sTemp.contains("六好")){
								aList = Team6Fragment.a6List;
								aList.clear();
							}
							// A category name that matches no branch is skipped whole.
							if(aList == null) continue;
							int leng1 = list.length();
							for (int k = 0; k < leng1; k++) {
								// getString throws JSONException on any missing key. The catch
								// below then ends all parsing, keeping only the beans added before
								// that point.
								JSONObject teamObj = list.getJSONObject(k);
								TeamBean teamBean = new TeamBean();
								teamBean.id 		= teamObj.getString("id");
								teamBean.name 		= teamObj.getString("name");
								teamBean.infor 		= teamObj.getString("infor");
								teamBean.content	= teamObj.getString("content");
								teamBean.is_fav 	= teamObj.getString("is_fav");
								teamBean.unit_id 	= teamObj.getString("unit_id");
								teamBean.unit_name 	= teamObj.getString("unit_name");
								teamBean.tid 		= teamObj.getString("tid");
								teamBean.t_name 	= teamObj.getString("t_name");
								teamBean.do_tid 	= teamObj.getString("do_tid");
								teamBean.do_t_name 	= teamObj.getString("do_t_name");
								teamBean.logo 		= teamObj.getString("logo");
								teamBean.builttime 	= teamObj.getString("builttime");
								teamBean.builttime 	= teamObj.getString("createtime");
								teamBean.builttime 	= teamObj.getString("updatetime");
								aList.add(teamBean);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	// Runs whether parsing succeeded, failed partway or was skipped, so the loader is
            	// always hidden after a response.
            	showList();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the list stays hidden, because it was set GONE in
                // onCreateView, and only the loader is removed.
                Toast.makeText(myContext, "网络错误" , Toast.LENGTH_SHORT).show();
                anim.stop();
                loadingLinearLayout.setVisibility(View.GONE);
            }
        });
        
        mSingleQueue.add(jsonObjectRequest);
	}
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	myContext = getActivity().getApplicationContext();
		mSingleQueue = Volley.newRequestQueue(myContext);
		myRelativeLayout = (RelativeLayout) getLayoutInflater(
				savedInstanceState).inflate(R.layout.team_list_layout, null);
		loadingLinearLayout = (LinearLayout) myRelativeLayout.findViewById(R.id.loading_View);
		loadingImageView = (ImageView) myRelativeLayout.findViewById(R.id.loading_imageView_info);
		anim = (AnimationDrawable) loadingImageView.getBackground();
		
		mListView = (ListView) myRelativeLayout.findViewById(R.id.team_listView);
		// Kept hidden until showList, so only the loading animation is visible while the request
		// is pending.
		mListView.setVisibility(View.GONE);
		
		return myRelativeLayout;
	}
    
    
    /**
     * Called only from the response listener, after the lists are filled. It stops the loader,
     * reveals the list and binds a new adapter over nameList.
     */
    void showList(){
    	anim.stop();
		loadingLinearLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		
		myAdapter = new NamedListAdapter(myContext);
		mListView.setAdapter(myAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {        
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	// The selected team's id is passed through a static field of the detail activity
            	// and must be set before that activity starts.
            	TeamDetailAvtivity.id = nameList.get(position).id;
                  Intent mIntent = new Intent(myContext, TeamDetailAvtivity.class);  
                  mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
                  startActivity(mIntent);  
            }  
        });
    }
    
    /**
     * Holds no copy of the data: getCount and getView read the static nameList on every call, so
     * they see changes made to it.
     */
    class NamedListAdapter extends BaseAdapter {
    	private Context mContext;
    	public NamedListAdapter(Context context) {
    		mContext = context;
		}
		public int getCount() {
			return nameList.size();
		}

		/**
		 * Returns the position itself, not the TeamBean at that position.
		 */
		public Object getItem(int position) {
			return position;
		}

		public boolean areAllItemsEnabled() {
			return false;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated only when none is offered for reuse. Its child views are
			// cached in a ViewHolder stored as the view's tag, so recycled rows skip findViewById.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.team_list_item, null);
				holder.team_image = (ImageView) convertView.findViewById(R.id.team_image);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.type = (TextView) convertView.findViewById(R.id.type);
				holder.honor_name = (TextView) convertView.findViewById(R.id.honor_name);
				holder.team_image_concern = (TextView) convertView.findViewById(R.id.team_image_concern);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			ViewFactory.getImageView(holder.team_image, nameList.get(position).logo);
			holder.title.setText(nameList.get(position).name);
			holder.type.setText("类型:" + nameList.get(position).do_t_name);
			holder.honor_name.setText("荣誉:" + nameList.get(position).t_name);
			
			// An is_fav of "0" means not followed; any other value is shown as followed.
			if(nameList.get(position).is_fav.equalsIgnoreCase("0")){
				holder.team_image_concern.setText("+ 关注");
				holder.team_image_concern.setBackgroundResource(R.drawable.text_view_no_concern);
			}else{
				holder.team_image_concern.setText("√ 已关注");
				holder.team_image_concern.setBackgroundResource(R.drawable.text_view_yes_concern);
			}

			// A final copy of the holder is needed so the response callback below can update this
			// row's follow button.
			final ViewHolder holderTemp = holder;
			holder.team_image_concern.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String url = null;
					// The URL is chosen from is_fav at click time: the follow URL when it is "0",
					// otherwise the unfollow URL. Both take the team id followed by the uid.
					if(nameList.get(position).is_fav.equalsIgnoreCase("0")){
						url = Constants.TEAM_fav_URL+nameList.get(position).id+"&uid="+Util.getUid(mContext);
					}else{
						url = Constants.TEAM_dfav_URL+nameList.get(position).id+"&uid="+Util.getUid(mContext);
					}
					JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								if( response.getInt("status") == 1){
									// is_fav is read again when the response arrives and then set
									// to the opposite value, so the next click sends the other
									// request. Example: "0" shows "√ 已关注" and becomes "1".
									if(nameList.get(position).is_fav.equalsIgnoreCase("0")){
										holderTemp.team_image_concern.setText("√ 已关注");
										holderTemp.team_image_concern.setBackgroundResource(R.drawable.text_view_yes_concern);
										nameList.get(position).is_fav = "1";
										ToastUtil.showToast(getActivity(), nameList.get(position).name+" 关注成功");
									}else{
										holderTemp.team_image_concern.setText("+ 关注");
										holderTemp.team_image_concern.setBackgroundResource(R.drawable.text_view_no_concern);	
										nameList.get(position).is_fav = "0";
										ToastUtil.showToast(getActivity(), nameList.get(position).name+" 已取消关注");
									}
									
								}
					        	
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						// Errors are ignored, so the button and is_fav stay as they were.
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
					mSingleQueue.add(jsonObjectRequest);
				}
			});

			return convertView;
		}
		/**
		 * Caches one row's child views so they are looked up only once per inflated view.
		 */
		public class ViewHolder{
			public ImageView team_image;
			public TextView title;
			public TextView type;
			public TextView honor_name;
			public TextView team_image_concern;
		}
	}
    
}
