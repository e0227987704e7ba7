/*
 * Shows a filterable list of medal results for the id passed in the intent. onCreate starts three
 * Volley requests: award types, units, and an unfiltered search. showList reveals the filter bar,
 * list and total badge only once all three replies are stored. Three bottom wheel dialogs pick a
 * type, year or unit. Each choice is stored in w_h_t_p_s_id, builttime or w_h_t_w_id, and
 * downLoadData then rebuilds the search URL and replaces resultList, which ListAdapter reads. The
 * static Bean must be assigned before the activity starts, because onCreate reads Bean.name for
 * the title.
 */
package com.dravolor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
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
import com.dravolor.bean.MedalBean1;
import com.dravolor.bean.MedalBean2;
import com.dravolor.constant.Constants;
import com.dravolor.message.ActionBarActivity;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.GsonUtil;
import com.dravolor.util.wheel.OnWheelScrollListener;
import com.dravolor.util.wheel.WheelView;
import com.dravolor.util.wheel.adapters.AbstractWheelTextAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MedalListActivity2 extends ActionBarActivity implements
		View.OnClickListener {
	/**
	 * Must be set by whoever launches this screen, since onCreate dereferences it for the title
	 * text.
	 */
	public static MedalBean1 Bean;
	Context myContext;
	TextView  type;
	TextView  year;
	TextView  union;
	TextView  medal_total,medal_total_block;
	ListView  medal_listView;
	/**
	 * Read from the intent extra; sent as tid in the type request and as w_h_t_p_b_id in every
	 * search request.
	 */
	String    w_h_t_p_b_id;
	private ListAdapter myAdapter = null;
	// 下载数据
	private RequestQueue mSingleQueue;

	/**
	 * Each of these three stays null until its request succeeds, and showList waits until none is
	 * null.
	 */
	MedalBean2 typeList;
	MedalBean2 resultList;
	MedalBean2 unionList;
	LinearLayout  select_layout;
	private Boolean scrolling=false;
	/**
	 * A value of -1 means no type filter; otherwise it is a wheel position that downLoadData maps
	 * to an id.
	 */
	int w_h_t_p_s_id=-1;
	/**
	 * An empty string means no year filter; otherwise it holds the picked year text, sent as
	 * builttime.
	 */
	String builttime="";
	/**
	 * A value of -1 means no unit filter; otherwise it is a wheel position that is mapped through
	 * unionList.data.
	 */
	int w_h_t_w_id=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medal_list_activity);
		StatusBarCompat.compat(this, 0xFFEE2D2D);

		myContext = getBaseContext();
		
		
		w_h_t_p_b_id = getIntent().getStringExtra("w_h_t_p_b_id");
		
		
		// One queue carries every request from this screen. Volley delivers listener callbacks on
		// the main thread, so the callbacks can touch fields and views directly.
		mSingleQueue = Volley.newRequestQueue(myContext);
		
		ImageView ImageBack = (ImageView) findViewById(R.id.com_title_back);
		ImageBack.setOnClickListener(this);
		
		TextView title = (TextView) findViewById(R.id.com_title_title);
        title.setText(Bean.name);
		
		type    = (TextView) findViewById(R.id.type);
		type.setOnClickListener(this);
		
		year  = (TextView) findViewById(R.id.year);
		year.setOnClickListener(this);
		
		union = (TextView) findViewById(R.id.union);
		union.setOnClickListener(this);
		
		select_layout  = (LinearLayout) findViewById(R.id.select_layout);
		// These views start hidden and are shown together in showList.
		select_layout.setVisibility(View.GONE);
		
		medal_total    = (TextView) findViewById(R.id.medal_total);
		medal_total.setVisibility(View.GONE);
		medal_total.setOnClickListener(this);
		
		medal_total_block    = (TextView) findViewById(R.id.medal_total_block);
		medal_total_block.setOnClickListener(this);
		medal_total_block.setVisibility(View.GONE);
		
		medal_listView = (ListView) findViewById(R.id.medal_listView);
		medal_listView.setVisibility(View.GONE);
		myAdapter = new ListAdapter(myContext);
		medal_listView.setAdapter(myAdapter);
		
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Constants.Medal_type_URL+"&tid="+w_h_t_p_b_id,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject arg0) {
						typeList = GsonUtil.json2Bean(arg0.toString(), MedalBean2.class);
						// A status other than 1 still leaves typeList non-null, so the views can
						// still appear when a later reply calls showList.
						if (typeList.getStatus() ==1) {
							showList();
						}else{
							Toast.makeText(myContext, "奖项数据解析错误", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				});
		mSingleQueue.add(jsonObjectRequest);
		
		// The unit request carries no id, so every screen gets the same unit list.
		JsonObjectRequest jsonObjectRequest1 = new JsonObjectRequest(Constants.Medal_union_URL,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject arg0) {
						unionList = GsonUtil.json2Bean(arg0.toString(), MedalBean2.class);
						if (unionList.getStatus() ==1) {
							showList();
						}else{
							Toast.makeText(myContext, "单位数据解析错误", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				});
		mSingleQueue.add(jsonObjectRequest1);
		
		// This is the initial unfiltered search; downLoadData repeats it with filter parameters
		// appended.
		JsonObjectRequest jsonObjectRequest2 = new JsonObjectRequest(Constants.Medal_search_URL+"&w_h_t_p_b_id="+w_h_t_p_b_id,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject arg0) {
						resultList = GsonUtil.json2Bean(arg0.toString(), MedalBean2.class);
						if (resultList.getStatus() ==1) {
							showList();
						}else{
							Toast.makeText(myContext, "数据解析错误", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				});
		mSingleQueue.add(jsonObjectRequest2);
		
	}
	

	     /**
	      * The set plays two translations. The first slides the view in from 0.6 of its own width
	      * to its place over 500 ms. The second starts at 3000 ms and moves it one full width to
	      * the right over 500 ms. setFillAfter keeps it in the final, shifted position. The
	      * parameter hides the field of the same name.
	      */
	     private void doTranslateAnimation (View medal_total) 
	     { 
	          AnimationSet animationSet = new AnimationSet(true); 
	         TranslateAnimation readyAnim = new TranslateAnimation( 
	                    Animation.RELATIVE_TO_SELF, 0.6f, Animation.RELATIVE_TO_SELF, 0.0f, 
	                   Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f); 
	         readyAnim.setDuration(500); 
	          animationSet.addAnimation( readyAnim); 
	         TranslateAnimation outAnim = new TranslateAnimation( 
	                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f, 
	                  Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f); 
	         outAnim.setDuration(500); 
	         outAnim.setStartOffset(3000); 
	          animationSet.addAnimation( outAnim); 
	         animationSet.setFillAfter(true); 
	         medal_total.startAnimation (animationSet); 
	    } 

	void showList() {
		// Runs after each of the three requests in onCreate and after every filter search, but
		// only reveals the views once typeList, unionList and resultList are all non-null, so it
		// does not matter which response arrives last. The error listeners do nothing, so if any
		// request fails its field stays null and the list stays hidden.
		if (typeList != null && unionList != null && resultList != null) {
			
			// This looks up again the same views that onCreate already stored in these fields.
			select_layout  = (LinearLayout) findViewById(R.id.select_layout);
			select_layout.setVisibility(View.VISIBLE);
		
			medal_listView = (ListView) findViewById(R.id.medal_listView);
			medal_listView.setVisibility(View.VISIBLE);
			
			// Because showList runs after every search reply, each reply makes the badge visible
			// and replays the slide.
			medal_total.setVisibility(View.VISIBLE);
			medal_total_block.setVisibility(View.VISIBLE);
			doTranslateAnimation(medal_total);
			
			// Only data can be null here. For example, a reply with 12 records shows "12".
			if(resultList!=null&&resultList.data!=null)
				medal_total.setText(resultList.data.size()+"");
			else
				medal_total.setText("0");
			
			myAdapter.notifyDataSetChanged();
		}
	}
	
	
	void downLoadData() {
		// Parameters are appended in a fixed order: type, then year, then unit. For example, type
		// position 2 and year Y with no unit gives "&w_h_t_p_s_id=" plus the id of
		// typeList.data[2], then "&builttime=Y".
		String filters="";
		if(w_h_t_p_s_id!=-1)
		{
			// w_h_t_p_s_id holds the wheel position, not a server id. It is turned into an id here
			// via typeList.data, so it is only valid while typeList keeps the order the wheel was
			// built from. Plain assignment works because this is the first parameter appended to
			// the empty filters string.
			filters= "&w_h_t_p_s_id="+typeList.data.get(w_h_t_p_s_id).id;
		}
		if(!builttime.isEmpty())
		{
			filters+="&builttime="+builttime;
		}
		if(w_h_t_w_id!=-1)
		{
			// Like the type filter, this maps a wheel position to an id, so it relies on unionList
			// keeping the order the wheel was built from.
			filters+="&w_h_t_w_id="+unionList.data.get(w_h_t_w_id).id;
		}

		
		JsonObjectRequest jsonObjectRequest2 = new JsonObjectRequest(Constants.Medal_search_URL+"&w_h_t_p_b_id="+w_h_t_p_b_id+filters,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject arg0) {
						resultList = GsonUtil.json2Bean(arg0.toString(), MedalBean2.class);
						// Both branches call showList. With a failed status and no data, the badge
						// shows 0 and getCount returns 0, so the list empties.
						if (resultList.getStatus() ==1) {
							showList();
						}else{
							showList();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				});
		mSingleQueue.add(jsonObjectRequest2);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Tapping the badge or the block behind it replays the slide-in and slide-out.
		case R.id.medal_total:
		case R.id.medal_total_block:
			doTranslateAnimation(medal_total);
			break;
		case R.id.com_title_back:
			finish();
			break;
		case R.id.year:
		{

			Date d=new java.util.Date();  //获取当前日期
			SimpleDateFormat myFmt=new SimpleDateFormat("yyyy");  //日期格式化类型
			String dateNowStr=myFmt.format(d); //日期转换为字符串
			// With the device's current year Y, this gives Y−1948 entries, from Y down to 1949.
			// The "all years" entry is then appended as the last item.
			int many=Integer.parseInt(dateNowStr)-1948;
			List<String> sList = new ArrayList<String>();
			for(int i=0;i<many;i++)
			{
				sList.add((Integer.parseInt(dateNowStr)-i)+"");
			}
			sList.add("全部年度");
			// The same dialog field serves all three pickers; each opening replaces the reference,
			// and the OK and cancel handlers dismiss whatever the field holds when clicked.
			dialog = createAppDialog1(R.layout.genderwheel, R.style.AvatarDialog,
					Gravity.BOTTOM);
			final WheelView wheelView = (WheelView) dialog.findViewById(R.id.gender);
			TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
			TextView okbtn = (TextView) dialog.findViewById(R.id.ok);
			TextView titleView = (TextView) dialog.findViewById(R.id.title);
			titleView.setText("年度选择");
			wheelView.setVisibleItems(1);		
			final WheelTextAdapter tmp=new WheelTextAdapter(this, sList);
			wheelView.setViewAdapter(tmp);
			wheelView.addScrollingListener(new OnWheelScrollListener() {
				@Override
				public void onScrollingStarted(WheelView wheel) {
					scrolling=true;
				}
				
				@Override
				public void onScrollingFinished(WheelView wheel) {
					scrolling=false;
				}
			});
			dialog.show();
			okbtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					year.setText(tmp.getItemText(wheelView.getCurrentItem())+" ▼");
					// The last position is always the appended "all" entry, so choosing it clears
					// the year filter.
					if(wheelView.getCurrentItem() == sList.size()-1)
					{
						builttime="";
					}
					else
					{
						// Any other position uses the year text itself as the filter value.
						builttime=(String) tmp.getItemText(wheelView.getCurrentItem());
					}
					downLoadData();
					dialog.dismiss();
				}
			});

			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
		}
		case R.id.type:
		{
			List<String> sList = new ArrayList<String>();
			// A type reply without data (a status other than 1) leaves only the "all" entry.
			for(int i=0,many=typeList.data==null?0:typeList.data.size();i<many;i++)
			{
				sList.add(typeList.data.get(i).name);
			}
			sList.add("全部奖项");

			dialog = createAppDialog1(R.layout.genderwheel, R.style.AvatarDialog,
					Gravity.BOTTOM);
			final WheelView wheelView = (WheelView) dialog.findViewById(R.id.gender);
			TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
			TextView okbtn = (TextView) dialog.findViewById(R.id.ok);
			TextView titleView = (TextView) dialog.findViewById(R.id.title);
			titleView.setText("奖项选择");
			wheelView.setVisibleItems(1);		
			final WheelTextAdapter tmp=new WheelTextAdapter(this, sList);
			wheelView.setViewAdapter(tmp);
			wheelView.addScrollingListener(new OnWheelScrollListener() {
				@Override
				public void onScrollingStarted(WheelView wheel) {
					scrolling=true;
				}
				
				@Override
				public void onScrollingFinished(WheelView wheel) {
					scrolling=false;
				}
			});
			dialog.show();
			okbtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The label is updated before the search, so it shows the new choice even if
					// the request fails.
					type.setText(tmp.getItemText(wheelView.getCurrentItem())+" ▼");
					if(wheelView.getCurrentItem() == sList.size()-1)
					{
						w_h_t_p_s_id=-1;
					}
					else
					{
						// Only the position is stored here; downLoadData turns it into the type
						// id.
						w_h_t_p_s_id=wheelView.getCurrentItem();
					}
					downLoadData();
					dialog.dismiss();
				}
			});

			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
		}
		case R.id.union:
		{
			List<String> sList = new ArrayList<String>();
			// This requires unionList and its data to be non-null when the unit label is tapped.
			for(int i=0,many=unionList.data.size();i<many;i++)
			{
				sList.add(unionList.data.get(i).name);
			}
			sList.add("全部单位");

			dialog = createAppDialog1(R.layout.genderwheel, R.style.AvatarDialog,
					Gravity.BOTTOM);
			final WheelView wheelView = (WheelView) dialog.findViewById(R.id.gender);
			TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
			TextView okbtn = (TextView) dialog.findViewById(R.id.ok);
			TextView titleView = (TextView) dialog.findViewById(R.id.title);
			titleView.setText("单位选择");
			wheelView.setVisibleItems(1);		
			final WheelTextAdapter tmp=new WheelTextAdapter(this, sList);
			wheelView.setViewAdapter(tmp);
			wheelView.addScrollingListener(new OnWheelScrollListener() {
				@Override
				public void onScrollingStarted(WheelView wheel) {
					scrolling=true;
				}
				
				@Override
				public void onScrollingFinished(WheelView wheel) {
					scrolling=false;
				}
			});
			dialog.show();
			okbtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					union.setText(tmp.getItemText(wheelView.getCurrentItem())+" ▼");
					if(wheelView.getCurrentItem() == sList.size()-1)
					{
						w_h_t_w_id=-1;
					}
					else
					{
						// The position indexes unionList.data; the appended "all" entry at index
						// size has already been handled above.
						w_h_t_w_id=wheelView.getCurrentItem();
					}
					downLoadData();
					dialog.dismiss();
				}
			});

			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
		}
		}
	}
	
	private Dialog dialog;


	/**
	 * Adapter for the wheel text items
	 */
	private class WheelTextAdapter extends AbstractWheelTextAdapter {
		/**
		 * The constructor replaces this with the caller's list, so the wheel shows exactly the
		 * sList built in onClick.
		 */
		private List<String> list = new ArrayList<String>();

		protected WheelTextAdapter(Context context,List<String> list) {
			// Each wheel row inflates country_layout, and setItemTextResource directs the item
			// text into its country_name view.
			super(context, R.layout.country_layout, 0);
			setItemTextResource(R.id.country_name);
			this.list=list;
			setTextSize(21);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			// This count fixes the wheel's range of positions, which is why the "all" entry sits
			// at index size−1.
			return list.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return list.get(index);
		}
	}
	
	/**
	 * The row count and row contents come from whatever resultList currently holds. A reply from
	 * downLoadData replaces it, and notifyDataSetChanged in showList() redraws.
	 */
	class ListAdapter extends BaseAdapter {
		private Context mContext;

		public ListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {

			// There are zero rows before the first search reply arrives, or when a reply carries
			// no data.
			if (resultList != null && resultList.data != null)
				return resultList.data.size();
			else
				return 0;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public Object getItem(int position) {
			// This returns the position itself rather than a record; rows read resultList
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int index, View view, ViewGroup parent)
		{
			// A new row is inflated on every call, and the recycled view argument is not used.
			View layoutView = LayoutInflater.from(mContext).inflate(R.layout.medal_list_item2, null);
			
			TextView name  = (TextView) layoutView.findViewById(R.id.name);
			// Only the unit name and build time are shown in each row.
			name.setVisibility(View.GONE);
			
			TextView title = (TextView) layoutView.findViewById(R.id.title);
			TextView time  = (TextView) layoutView.findViewById(R.id.time);
			
			title.setText(resultList.data.get(index).unit_name);
			time.setText(resultList.data.get(index).builttime);
			
			return layoutView;

		}

	}

}
