/*
 * Shows the user's joined associations in a horizontal ViewPager and all associations in a
 * ListView. Both are filled by Volley JSON GET requests keyed by the uid read at creation.
 * get_usergroups and get_groups each replace their backing list on a status-1 reply and hand the
 * new list to the matching adapter, and both run from onCreate and onResume, so the screen
 * refetches whenever it returns to the foreground. Title-bar buttons close the screen, open
 * search, or run get_user, which checks the user's real-name state before allowing group creation.
 */
package com.dravolor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dravolor.bean.GroupsBean;
import com.dravolor.bean.UserGroupsBean;
import com.dravolor.bean.UserInfoBean;
import com.dravolor.constant.Constants;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.GsonUtil;
import com.dravolor.util.ShareManager;
import com.dravolor.util.Util;
import com.dravolor.util.ViewFactory;
import com.dravolor.widget.AlertDialogCustom;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工会兴趣列表（入口）
 */
public class GroupsAvtivity extends Activity implements View.OnClickListener {
	private ViewPager mViewPager;
	private MyListAdapter myAdapter = null;
	private MyViewPagerAdapter myViewPagerAdapter = null;
	private Context mContext;
	/**
	 * Replaced, not cleared, by each successful get_usergroups reply; the pager adapter only sees
	 * the new list through its notifyDataSetChanged(list) overload.
	 */
	private ArrayList<UserGroupsBean> userGroups = new ArrayList<UserGroupsBean>();
	/**
	 * The list click handler reads ids from this field, and it stays aligned with the ListView
	 * because get_groups passes the same new list object to the adapter.
	 */
	private ArrayList<GroupsBean> allGroups = new ArrayList<GroupsBean>();
	private int uid;
	private RequestQueue mSingleQueue;
	public ShareManager shareManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groups_activity);
		StatusBarCompat.compat(this, Color.parseColor("#ee2d2d"));
		mContext = getBaseContext();
		shareManager = new ShareManager(mContext);
		// Util.getUid must return a numeric string; otherwise parseInt throws
		// NumberFormatException and onCreate stops before the views are wired.
		uid = Integer.parseInt(Util.getUid(mContext));
		((TextView) findViewById(R.id.com_title_title)).setText("兴趣协会");
		ImageView com_title_back = (ImageView) findViewById(R.id.com_title_back);
		ImageView com_title_2 = (ImageView) findViewById(R.id.com_title_2);
		ImageView com_title_3 = (ImageView) findViewById(R.id.com_title_3);
		com_title_2.setVisibility(View.VISIBLE);
		com_title_3.setVisibility(View.VISIBLE);
		com_title_back.setOnClickListener(this);
		com_title_2.setOnClickListener(this);
		com_title_3.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.group_viewPager);
		// The pager starts on the still-empty userGroups list, so it shows no pages until a reply
		// arrives.
		myViewPagerAdapter = new MyViewPagerAdapter(mContext,userGroups);
		mViewPager.setAdapter(myViewPagerAdapter);
		mViewPager.setBackgroundResource(R.drawable.groups_none_joined);

		ListView mListView = (ListView) findViewById(R.id.group_listView);

		myAdapter = new MyListAdapter(mContext,allGroups);
		mListView.setAdapter(myAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Position maps straight into allGroups, e.g. tapping the third row sends
				// allGroups.get(2).id as the "id" extra.
				Intent intent = new Intent(mContext,GroupsDetailAllAvtivity.class);
				intent.putExtra("id", allGroups.get(position).id);
				// FLAG_ACTIVITY_CLEAR_TOP makes Android finish any activities above an existing
				// instance of the target rather than stacking a second one.
				intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		// The queue must exist before the two fetches below, since each adds its request to it.
		mSingleQueue = Volley.newRequestQueue(getApplicationContext());
		get_usergroups();
		get_groups();
	}

	@Override
	protected void onResume() {
		super.onResume();
		shareManager.storageObject(false, "group", "group");
		shareManager.storageObject(false, "pushuser", "ca");
		// On first start onResume follows onCreate, so both lists are requested twice; each reply
		// replaces its list wholesale, so repeated replies do not duplicate rows.
		get_usergroups();
		get_groups();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			finish();
			break;
		case R.id.com_title_2:
			// Creation is not opened directly; get_user first checks the server's certification
			// flags for this uid.
			get_user();
			break;
		case R.id.com_title_3:
			Intent intent = new Intent(mContext,GroupsSearchActivity.class);
			intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
	}

	private void get_user(){

		String Get_use_info = "http://"+ Constants.SERVER_NAME +"/api/moudle/user/get_user.php?action=search&id=";
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Get_use_info+uid, null,
				new Response.Listener<JSONObject>() {
					private UserInfoBean userinfor;

					@Override
					public void onResponse(JSONObject response) {
						userinfor=GsonUtil.json2Bean(response.toString(), UserInfoBean.class);
						// Any status other than 1 only shows a toast and opens nothing.
						if(userinfor.getStatus()==1){
							if("1".equals(userinfor.is_ca)){
								Intent intent = new Intent(mContext,GroupsCreateAvtivity.class);
								intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}else{
								String is_ca_post_info = "";
								// is_ca_post "1" means the review is pending, "3" means it was
								// rejected, and any other value gets the not-yet-certified
								// message.
								if("1".equals(userinfor.is_ca_post)){
									is_ca_post_info = "正在审核您的实名认证信息，请耐心等待.";
								}else if("3".equals(userinfor.is_ca_post)){
									is_ca_post_info = "您的实名认证被拒绝，如欲创建协会，请再次进行实名认证。";
								}else{
									is_ca_post_info = "您还未经过实名认证，如欲创建协会，请先进行实名认证。";
								}
								AlertDialogCustom dialog = new AlertDialogCustom(GroupsAvtivity.this)
										.builder().setTitle("温馨提示")
										.setMsg(is_ca_post_info)
										.setNegativeButton("取消", new View.OnClickListener() {
											@Override
											public void onClick(View v) {
											}
										})
										.setPositiveButton("确认",new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// Only while a review is pending does confirming do
												// nothing; rejected or uncertified users are sent to
												// real-name authentication.
												if(!"1".equals(userinfor.is_ca_post)){
													Intent intent = new Intent(mContext,RealNameAuthActivity.class);
													intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
													startActivity(intent);
												}
											}
										});
								dialog.show();
							}
						}else{
							Toast.makeText(mContext, "数据解析错误",Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(mContext, "网络错误",Toast.LENGTH_SHORT).show();
			}
		});
		mSingleQueue.add(jsonObjectRequest);
	}

	private void get_usergroups(){
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET,
				"http://"+ Constants.SERVER_NAME +"/api/moudle/group/get_groups.php?action=user&start=0&end=100&uid="+uid,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Only statuses 1 and 0 are handled; any other status, or a missing
							// key throwing JSONException, leaves the pager showing its previous
							// pages.
							if(response.getInt("status")==1){
								JSONArray array = response.getJSONArray("data");
								JSONObject oJsonObject = new JSONObject();
								userGroups = new ArrayList<UserGroupsBean>();
								for (int i = 0; i < array.length(); i++) {
									oJsonObject = array.getJSONObject(i);
									UserGroupsBean bean = new UserGroupsBean();
									bean.gid =oJsonObject.getInt("gid");
									bean.t_name =oJsonObject.getString("t_name");
									bean.name = oJsonObject.getString("name");
									bean.link_url =oJsonObject.getString("link_url");
									bean.logo =oJsonObject.getString("logo");
									bean.builttime =oJsonObject.getString("builttime");
									bean.createtime =oJsonObject.getString("createtime");
									bean.updatetime =oJsonObject.getString("updatetime");
									userGroups.add(bean);
								}
								// The reply may hold fewer pages than before, so the pager is
								// moved back to the first page before the new list is applied.
								if(userGroups != null && userGroups.size() > 0){
									mViewPager.setCurrentItem(0);
								}
								myViewPagerAdapter.notifyDataSetChanged(userGroups);
							}else if(response.getInt("status")==0){
								ArrayList<UserGroupsBean> emptyList = new ArrayList<UserGroupsBean>();
								// A status-0 reply swaps in a fresh adapter over an empty list,
								// which removes all pages and leaves only the background image.
								myViewPagerAdapter = new MyViewPagerAdapter(mContext,emptyList);
								mViewPager.setAdapter(myViewPagerAdapter);
								mViewPager.setBackgroundResource(R.drawable.groups_none_joined);
								myViewPagerAdapter.notifyDataSetChanged(emptyList);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			// Network errors are ignored, so the previously shown groups stay on screen.
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		mSingleQueue.add(jsonObjectRequest);
	}

	private void get_groups(){
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET,
				"http://"+ Constants.SERVER_NAME +"/api/moudle/group/get_groups.php?action=all&start=0&end=100&tid=1&uid="+uid,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if(response.getInt("status")==1){
								JSONArray array = response.getJSONArray("data");
								JSONObject oJsonObject = new JSONObject();
								// A status-1 reply with an empty data array creates a new empty
								// list but never passes it to the adapter, so the old rows remain
								// until a status-0 reply arrives.
								allGroups = new ArrayList<GroupsBean>();
								for (int i = 0; i < array.length(); i++) {
									oJsonObject = array.getJSONObject(i);
									GroupsBean bean = new GroupsBean();
									bean.id =oJsonObject.getInt("id");
									bean.t_name =oJsonObject.getString("t_name");
									bean.name = oJsonObject.getString("name");
									bean.link_url =oJsonObject.getString("link_url");
									bean.logo =oJsonObject.getString("logo");
									bean.builttime =oJsonObject.getString("builttime");
									bean.createtime =oJsonObject.getString("createtime");
									bean.updatetime =oJsonObject.getString("updatetime");
									allGroups.add(bean);
									// Runs once per parsed row, repointing the adapter at the same
									// growing list each time; the ListView redraws against the
									// final list.
									myAdapter.notifyDataSetChanged(allGroups);
								}
							}else if(response.getInt("status")==0){
								ArrayList<GroupsBean> emptyList = new ArrayList<GroupsBean>();
								// The adapter is pointed at an empty list, but allGroups itself is
								// not cleared here.
								myAdapter.notifyDataSetChanged(emptyList);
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
		mSingleQueue.add(jsonObjectRequest);
	}

	private class MyListAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<GroupsBean> list = new ArrayList<GroupsBean>();
		public MyListAdapter(Context mContext,ArrayList<GroupsBean> list) {
			this.mContext  = mContext;
			this.list = list;
		}

		public void notifyDataSetChanged(ArrayList<GroupsBean> list) {
			this.list = list;
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Row count follows whatever list was last passed in, not the activity's allGroups
			// field.
			return list.size();
		}
		@Override
		public boolean areAllItemsEnabled(){
			return false;
		}
		@Override
		public Object getItem(int position) {
			// Returns the index itself rather than a GroupsBean; callers use allGroups directly to
			// get the bean.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is never reused.
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.groups_item, null);
			ImageView image = (ImageView) view.findViewById(R.id.group_image);
			TextView text = (TextView) view.findViewById(R.id.group_title);
			RatingBar ratingBar = (RatingBar) view.findViewById(R.id.group_ratingbar);
			// The first five rows get star counts from their position: index 0 shows 1 star and
			// index 4 shows 5. Every later row, e.g. index 7, shows 4.
			if(position < 5){
				ratingBar.setIsIndicator(true);
				ratingBar.setNumStars(position + 1);
				ratingBar.setRating(position + 1);
			}else{
				ratingBar.setIsIndicator(true);
				ratingBar.setNumStars(4);
				ratingBar.setRating(4);
			}
			ViewFactory.getImageView(image, list.get(position).logo);
			text.setText(list.get(position).name);
			return view;
		}
	}

	private class MyViewPagerAdapter extends PagerAdapter {

		private ArrayList<UserGroupsBean> groups = new ArrayList<UserGroupsBean>();
		private LayoutInflater inflater;

		public MyViewPagerAdapter(Context mContext, ArrayList<UserGroupsBean> list) {
			inflater = LayoutInflater.from(mContext);
			// The constructor also assigns the activity's own mContext field, so the context
			// passed here becomes the one used by the activity's later intents and toasts.
			GroupsAvtivity.this.mContext = mContext;
			groups = list;
		}

		public void notifyDataSetChanged(ArrayList<UserGroupsBean> list) {
			// Together with getItemPosition returning POSITION_NONE, this makes the ViewPager
			// rebuild every page from the new list.
			groups = list;
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return groups.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View userLayout = inflater.inflate(R.layout.groups_item, container, false);
			assert userLayout != null;
			ImageView image = (ImageView) userLayout.findViewById(R.id.group_image);
			TextView text = (TextView) userLayout.findViewById(R.id.group_title);
			RatingBar ratingBar = (RatingBar) userLayout.findViewById(R.id.group_ratingbar);
			// Same star rule as the list rows: positions 0 to 4 show 1 to 5 stars, and later
			// positions show 4.
			if(position < 5){
				ratingBar.setIsIndicator(true);
				ratingBar.setNumStars(position + 1);
				ratingBar.setRating(position + 1);
			}else{
				ratingBar.setIsIndicator(true);
				ratingBar.setNumStars(4);
				ratingBar.setRating(4);
			}

			ViewFactory.getImageView(image, groups.get(position).logo);
			text.setText(groups.get(position).name);

			userLayout.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,GroupsDetailMineAvtivity.class);
					// The captured final position indexes whatever list groups points to at tap
					// time; this matches the page as long as the pages are rebuilt after each list
					// swap.
					intent.putExtra("gid", groups.get(position).gid);
					intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
			// Index 0 puts the page at the front of the container's child list; the ViewPager
			// positions pages itself, so the order does not set the on-screen slot.
			container.addView(userLayout, 0);
			return userLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE tells the ViewPager that every existing page is stale, so
			// notifyDataSetChanged destroys and recreates all pages instead of keeping old views.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key object, so a plain equality
			// check pairs each view with its key.
			return arg0.equals(arg1);
		}
	}
}
