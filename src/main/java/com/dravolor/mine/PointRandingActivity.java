/*
 * Shows a points leaderboard: a header row for the logged-in user built from Constants.loginUser,
 * and below it a list of the rows returned by one ranking request. onCreate fills the header, then
 * either calls pointRanding or, if the static RandingList already holds rows, goes straight to
 * showList. pointRanding appends each parsed row to RandingList and then calls showList, which
 * attaches a fresh PersonListAdapter that reads RandingList directly by position. Because
 * RandingList is static, rows fetched once outlive this activity instance and stop later instances
 * in the same process from requesting again.
 */
package com.dravolor.mine;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravolor.R;
import com.dravolor.bean.WalkRandingBean;
import com.dravolor.constant.Constants;
import com.dravolor.message.ActionBarActivity;
import com.dravolor.message.HttpResClient;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.ui.CircleImageView;
import com.dravolor.util.ViewFactory;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointRandingActivity extends ActionBarActivity implements
		View.OnClickListener {

	LinearLayout common_layout;

	RelativeLayout myRelativeLayout;
	ListView mListView;	
	Context myContext;
	PersonListAdapter myAdapter = null;
	/**
	 * Shared by the activity and PersonListAdapter for the life of the process; its order is the
	 * rank order shown, since getView labels row i as rank i+1.
	 */
	static ArrayList<WalkRandingBean> RandingList = new ArrayList<WalkRandingBean>();
	
	private LinearLayout loadingLinearLayout;
	private ImageView loadingImageView;
	private AnimationDrawable anim;
	private GridView mGridView;

	CircleImageView walk_image_head;
	TextView walk_text_randing,walk_text_name,walk_text_total,walk_text_bu;
	TextView walk_text_department;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; the window gets no system title, and the layout's own
		// common_layout bar with back button and title is shown instead.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.walk_randing_list_layout);
		// Tints the status bar with the opaque ARGB colour 0xFFEE2D2D.
		StatusBarCompat.compat(PointRandingActivity.this, 0xFFEE2D2D);
		myContext = this.getApplicationContext();
		common_layout = (LinearLayout) findViewById(R.id.common_layout);
		common_layout.setVisibility(View.VISIBLE);
		ImageView back = (ImageView) findViewById(R.id.com_title_back);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.com_title_title);
		title.setText("排行榜");
		ImageView right = (ImageView) findViewById(R.id.com_title_right);
		right.setVisibility(View.GONE);
		loadingLinearLayout = (LinearLayout) findViewById(R.id.loading_View);
		loadingImageView = (ImageView) this.findViewById(R.id.loading_imageView_info);
		// The loading image's background must be an AnimationDrawable in the layout, or this cast
		// throws ClassCastException.
		anim = (AnimationDrawable)loadingImageView.getBackground();
		loadingLinearLayout.setVisibility(View.GONE);
		
		walk_text_randing=(TextView) findViewById(R.id.walk_text_randing);
		walk_image_head=(CircleImageView) findViewById(R.id.walk_image_head);
		walk_text_name=(TextView) findViewById(R.id.walk_text_name);
		walk_text_department=(TextView) findViewById(R.id.walk_text_department);
		walk_text_total=(TextView) findViewById(R.id.walk_text_total);
		walk_text_bu=(TextView) findViewById(R.id.walk_text_bu);

		walk_text_bu.setText("分");
		walk_text_randing.setBackgroundResource(R.drawable.walk_ranking_my);
		// Ranks of three or more digits are drawn at 7pt, e.g. rank 100 shrinks while rank 99
		// keeps the layout's size.
		if (Constants.loginUser.point_rank>=100){
			walk_text_randing.setTextSize(TypedValue.COMPLEX_UNIT_PT, 7);
	    }				
		walk_text_randing.setText(String.valueOf(Constants.loginUser.point_rank));		
		ViewFactory.getImageView(walk_image_head,Constants.loginUser.head);
		// The display name falls back from real name to username to an empty string; getView uses
		// the same order for each list row.
		if (Constants.loginUser.realname!=null &&Constants.loginUser.realname.length()>0){
			walk_text_name.setText(Constants.loginUser.realname);			
		}
		else if (Constants.loginUser.username!=null &&Constants.loginUser.username.length()>0){
			walk_text_name.setText(Constants.loginUser.username);			
		}
		else{
			walk_text_name.setText("");			
		}
		walk_text_department.setText(Constants.loginUser.unit_name);
		walk_text_total.setText(String.valueOf(Constants.loginUser.point));	
		
		mListView = (ListView) findViewById(R.id.randing_listView);
		// Only an empty cache triggers the network request; a filled one is shown as is, so a
		// second visit reuses the earlier ranking without refreshing it.
		if ( RandingList==null || RandingList.isEmpty()){
			pointRanding();
		}
		else{
			showList();
		}
		
	}
	
	/**
	 * Runs asynchronously, with the callbacks firing later. Only a reply whose status is 1 and
	 * that carries a data array changes RandingList and the screen. Any other status is ignored
	 * silently, and array-shaped error bodies get a network toast.
	 */
	public void pointRanding() {
		HttpResClient.pointRanding(Constants.loginUser.uid, 0, 100, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(PointRandingActivity.this, "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {				
				super.onSuccess(statusCode, headers, response);
				int status = response.optInt("status");
				switch (status) {
					case 1:
						JSONArray jsonArray=response.optJSONArray("data");
						if (jsonArray!=null){
							JSONObject row;
							WalkRandingBean bean;
							for (int i = 0; i < jsonArray.length(); i++) {
								row= jsonArray.optJSONObject(i);
								bean=new WalkRandingBean();
								// is_ca decides which name field is read: 0 fills username, 1
								// fills realname, and any other value leaves both unset, so that
								// row shows an empty name.
								int is_ca=row.optInt("is_ca");
								bean.head=row.optString("head");
								if (is_ca==0){
									bean.username=row.optString("username");									
								}
								else if (is_ca==1){
									bean.realname=row.optString("realname");		
								}
								bean.unit_name=row.optString("unit_name");								
								// The point total is kept in walk_all as the raw string from the
								// reply and is shown unchanged in the row's total field.
								bean.walk_all=row.optString("point");									  	
								RandingList.add(bean); 
							}			
							// Called once per reply after all rows are appended, so the list
							// appears with the full set rather than row by row.
							showList();			
						}						
						break;		
					}
			}
		});
	}	
	
	void showList() {
		anim.stop();
		loadingLinearLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		// A new adapter is made on every call; it holds no copy of the data and reads RandingList
		// in each getCount and getView.
		myAdapter = new PersonListAdapter(myContext);
		mListView.setAdapter(myAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {				
			}			
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			finish();			
			break;
		}
	}
	
	/**
	 * Binds RandingList rows to walk_randing_list_item views and reuses each recycled row through
	 * the ViewHolder stored in its tag.
	 */
	class PersonListAdapter extends BaseAdapter {
	
		private Context mContext;
		public PersonListAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return RandingList.size();
		}

		/**
		 * Returning false makes ListView ask isEnabled for each row, which BaseAdapter answers
		 * true by default.
		 */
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflation and the findViewById lookups run only for a new row; a recycled
			// convertView already carries its holder as the tag set below.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.walk_randing_list_item, null);
				holder.walk_text_randing=(TextView) convertView.findViewById(R.id.walk_text_randing);
				holder.walk_image_head=(ImageView) convertView.findViewById(R.id.walk_image_head);
				holder.walk_text_name=(TextView) convertView.findViewById(R.id.walk_text_name);
				holder.walk_text_department=(TextView) convertView.findViewById(R.id.walk_text_department);
				holder.walk_text_total=(TextView) convertView.findViewById(R.id.walk_text_total);
				holder.walk_text_bu=(TextView) convertView.findViewById(R.id.walk_text_bu);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
						
			ViewFactory.getImageView(holder.walk_image_head,RandingList.get(position).head);			
			// Cleared first because a recycled view may still hold a number from a lower row; the
			// top three rows show only their own background drawable.
			holder.walk_text_randing.setText("");			
			if (position==0){
				holder.walk_text_randing.setBackgroundResource(R.drawable.walk_ranking_1);
			}
			else if(position==1){
				holder.walk_text_randing.setBackgroundResource(R.drawable.walk_ranking_2);
			}
			else if(position==2){
				holder.walk_text_randing.setBackgroundResource(R.drawable.walk_ranking_3);
			}
			else {
				// Position 99 is rank 100, the first three-digit rank, which matches the header's
				// threshold of point_rank >= 100.
				if (position>=99 ){
					holder.walk_text_randing.setTextSize(TypedValue.COMPLEX_UNIT_PT, 7);
				}
				holder.walk_text_randing.setBackgroundResource(R.drawable.walk_ranking_my);
				// The rank is position plus one, e.g. position 3 shows 4, the first row that gets
				// a number.
				holder.walk_text_randing.setText(String.valueOf(position+1));
			}
			if (RandingList.get(position).realname!=null &&RandingList.get(position).realname.length()>0){
				holder.walk_text_name.setText(RandingList.get(position).realname);			
			}
			else if (RandingList.get(position).username!=null &&RandingList.get(position).username.length()>0){
				holder.walk_text_name.setText(RandingList.get(position).username);			
			}
			else{
				holder.walk_text_name.setText("");			
			}
			holder.walk_text_department.setText(RandingList.get(position).unit_name);			
			holder.walk_text_total.setText(RandingList.get(position).walk_all);
			holder.walk_text_bu.setText("分");			
			return convertView;
		}
		/**
		 * Caches the six child views of one row so that getView skips repeated findViewById calls
		 * on recycled rows.
		 */
		public class ViewHolder {			
			public TextView walk_text_randing;			
			public ImageView walk_image_head;
			public TextView walk_text_name;	
			public TextView walk_text_department;
			public TextView walk_text_total;
			public TextView walk_text_bu;
		}
	}
}
