/*
 * Shows a three-tab ranking screen for walking steps. onCreate resets the stored daily step record
 * if its date is not today, then uploads that step count. A successful upload triggers a user-info
 * request, whose result is stored in the static WalkActivity.userinfor. Only when that result has
 * status 1 are the pager, the tab bar and the three ranking fragments created. The fragments read
 * the shared user info when they build their views, so it must be assigned before the adapter is
 * set. Tab taps and page swipes both call initBottom, which keeps the highlighted tab in step with
 * the visible page.
 */
package com.dravolor;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dravolor.bean.UserInfoBean;
import com.dravolor.bean.WalkBean;
import com.dravolor.constant.Constants;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.GsonUtil;
import com.dravolor.util.Security;
import com.dravolor.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class WalkRandingAvtivity extends FragmentActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {
	
	/**
	 * Base context captured in onCreate; it is used for the stored step record, the uid lookup,
	 * the toasts and the TeamConcernAvtivity intent.
	 */
	private Context mContext;
	private RequestQueue mSingleQueue;
	private ViewPager mViewPager;
	/**
	 * The bottom tab bar and its four slots; slot 4 is hidden in onCreate, so there are three tabs
	 * to match the three pages.
	 */
	LinearLayout common_bottom_layout,mylinear1,mylinear2,mylinear3,mylinear4;
	Button b1,b2,b3;
	TextView t1,t2,t3;
	/**
	 * Pages in tab order, so index 0 to 2 matches tabs 1 to 3; the list is built only after the
	 * user info arrives with status 1.
	 */
	private ArrayList<Fragment> fragmentList;
	
	private ImageView mImageView,loadingImageView;
	private LinearLayout loadingLinearLayout;
    private AnimationDrawable anim;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walk_randing_activity);
        // The status bar uses the same red (0xFFEE2D2D) as the text of the active tab.
        StatusBarCompat.compat(this, 0xFFEE2D2D);
        // ----------------------------------------------------------------------------
        mContext = getBaseContext();
        // The queue is built from the application context and stopped in onDestroy, so its
        // dispatcher threads end with this screen.
        mSingleQueue = Volley.newRequestQueue(getApplicationContext());
        // 导航
        ImageView back= (ImageView) findViewById(R.id.com_title_back);
        back.setOnClickListener(this);
        TextView title1= (TextView) findViewById(R.id.com_title_title);
        title1.setText("排行榜");
        ImageView right= (ImageView) findViewById(R.id.com_title_right);
        right.setVisibility(View.GONE);
        
        mViewPager = (ViewPager) findViewById(R.id.randing_pager);
        common_bottom_layout = (LinearLayout) findViewById(R.id.common_bottom_layout);
        mylinear1 = (LinearLayout) findViewById(R.id.com_bottom_1);
        mylinear2 = (LinearLayout) findViewById(R.id.com_bottom_2);
        mylinear3 = (LinearLayout) findViewById(R.id.com_bottom_3);
        mylinear4 = (LinearLayout) findViewById(R.id.com_bottom_4);
        // Only three pages exist, so the fourth tab slot is hidden.
        mylinear4.setVisibility(View.GONE);
        mylinear1.setOnClickListener(this);
        mylinear2.setOnClickListener(this);
        mylinear3.setOnClickListener(this);
        
        b1 = (Button) findViewById(R.id.com_bottom_image1);
        b2 = (Button) findViewById(R.id.com_bottom_image2);
        b3 = (Button) findViewById(R.id.com_bottom_image3);
        t1 = (TextView) findViewById(R.id.com_bottom_name_1);
        t2 = (TextView) findViewById(R.id.com_bottom_name_2);
        t3 = (TextView) findViewById(R.id.com_bottom_name_3);
        t1.setText("个人排名  (集团)");
        t2.setText("个人排名  (单位)");
        t3.setText("团体排名");
        // The pager and the tab bar stay hidden behind the loading animation until the user info
        // arrives with status 1; after any failure they are never shown.
        mViewPager.setVisibility(View.GONE);
        common_bottom_layout.setVisibility(View.GONE);
        
        //--------------------------------------------------------------
        loadingLinearLayout = ((LinearLayout) findViewById(R.id.loading_layout));
        loadingImageView = (ImageView) findViewById(R.id.loading_imageView_info);
        // The loading image's background must be an AnimationDrawable, or this cast throws.
        anim = (AnimationDrawable) loadingImageView.getBackground();
        anim.start();
        //--------------------------------------------------------------
        Date d = new Date();
        // Today's date as an eight-digit yyyyMMdd string, in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String dateNowStr = sdf.format(d);
        WalkBean wb = Util.loadWalkDate(mContext);
        // The stored record is reset when its date is empty or does not contain today's string, so
        // a total from an earlier day is not uploaded; the new timestamp is in seconds.
        if(wb.date.isEmpty() || ! wb.date.contains(dateNowStr)){
        	wb.date = dateNowStr;
        	wb.total = 0;
        	wb.tamp = System.currentTimeMillis()/1000;
        	Util.saveWalkDate(mContext, wb);
        }
        //--------------------------------------------------------------------------------------------
        long tamp = System.currentTimeMillis();
        String tampString = tamp+"";
        // Keeping the first ten digits of the millisecond clock drops its last three, so
        // 1234567890123 becomes 1234567890, the value in seconds.
        tampString = tampString.substring(0, 10);
        long step = wb.total;
        // A negative stored total is sent as 0.
        if(step < 0){
        	step = 0;
        }
        //--------------------------------------------------------------------------------------------
		{
			int app_version = Util.getAPPVersionCodeFromAPP(mContext);
			// Device and app details are appended as extra query parameters. The model is
			// URL-encoded, since a device name may hold spaces.
			String deviceQuery = "&os=android&version=" + Build.VERSION.SDK + "_"
					+ Build.VERSION.RELEASE + "&model="
					+ Uri.encode(Build.MANUFACTURER + "_" + Build.HARDWARE + "_"
					+ Build.MODEL) + "&app_version=" + app_version;
			// The step count is passed through Security.encryptWithURLEncoder before it goes into
			// the query, while the uid and the seconds timestamp are sent as they are.
			StringRequest getStringRequest = new StringRequest(
					Constants.WALK_ADD_URL + "&date_stamp=" + tampString
					+ "&uid=" + Util.getUid(mContext) + "&walk="
					 + Security.encryptWithURLEncoder(step+"")
					+ deviceQuery,
					new ResponseListener(), new ResponseErrorListener());
			// Its success handler starts the user-info request, so the two requests always run one
			// after the other.
			mSingleQueue.add(getStringRequest);
		}
        //--------------------------------------------------------------------------------------------
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSingleQueue.stop();
	}
	/**
	 * Runs only when the upload succeeds; the response body is ignored and serves only to trigger
	 * the user-info fetch.
	 */
	private class ResponseListener implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Constants.Get_use_info+Util.getUid(mContext), null,
					new com.android.volley.Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// The parsed bean is stored in a static field so the three fragments
							// can read it; this happens before setAdapter, which is what leads the
							// pager to build the fragments' views.
							WalkActivity.userinfor = GsonUtil.json2Bean(response.toString(),UserInfoBean.class);
							 //-----------------------------------------------
							 anim.stop();
							 loadingLinearLayout.setVisibility(View.GONE);
    						 if(WalkActivity.userinfor.getStatus() == 1){
	    						 //-----------------------------------------------
								 mViewPager.setVisibility(View.VISIBLE);
								 common_bottom_layout.setVisibility(View.VISIBLE);
	    						//——————————————————————————————————————————————————————————————————————
	    						fragmentList = new ArrayList<Fragment>();
	    						Fragment t1Fragment = new WalkRandingPersonFragment();
	    						Fragment t2Fragment =  new WalkRandingUnitPersonFragment();
	    						Fragment t3Fragment =  new WalkRandingGroupFragment();
	    						fragmentList.add(t1Fragment);
	    						fragmentList.add(t2Fragment);
	    						fragmentList.add(t3Fragment);
	    						ViewPager.OnPageChangeListener myPageListener= new MyOnPageChangeListener();
	    						mViewPager.setOnPageChangeListener(myPageListener);
	    				        // The pager creates the fragments' views only after this call, and
	    				        // those views read WalkActivity.userinfor.
	    				        mViewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
	    				        // Page 0 shows first, so tab 1 is highlighted to match.
	    				        initBottom(1);
    						 }else{
    							 Toast.makeText(mContext, "数据解析错误", Toast.LENGTH_SHORT).show();
    						 }
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							 // When the user-info request fails, the loading view is hidden and
							 // the pager stays hidden.
							 anim.stop();
							 loadingLinearLayout.setVisibility(View.GONE);
							 Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
						}
					});
			mSingleQueue.add(jsonObjectRequest);
		}
	}
	/**
	 * Runs when the upload fails; the user-info request is then never sent, so only the toast
	 * appears.
	 */
	private class ResponseErrorListener implements Response.ErrorListener {
		public void onErrorResponse(VolleyError error) {
			 anim.stop();
			 loadingLinearLayout.setVisibility(View.GONE);
			 Toast.makeText(mContext, "数据解析错误", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Highlights tab which (1 to 3) with its red text and "on" icon and greys the other two; any
	 * other value changes nothing. Tabs 1 and 2 use the team_named icons and tab 3 uses
	 * team_medal.
	 */
	public void initBottom(int which){
		switch(which){
			case 1:
				b1.setBackgroundResource(R.drawable.team_named_on);
				t1.setTextColor(0xFFEE2D2D);
				b2.setBackgroundResource(R.drawable.team_named_off);
				t2.setTextColor(0xFF313131);
				b3.setBackgroundResource(R.drawable.team_medal_off);
				t3.setTextColor(0xFF313131);
				break;
			case 2:
				b1.setBackgroundResource(R.drawable.team_named_off);
				t1.setTextColor(0xFF313131);
				b2.setBackgroundResource(R.drawable.team_named_on);
				t2.setTextColor(0xFFEE2D2D);
				b3.setBackgroundResource(R.drawable.team_medal_off);
				t3.setTextColor(0xFF313131);
				break;
			case 3:
				b1.setBackgroundResource(R.drawable.team_named_off);
				t1.setTextColor(0xFF313131);
				b2.setBackgroundResource(R.drawable.team_named_off);
				t2.setTextColor(0xFF313131);
				b3.setBackgroundResource(R.drawable.team_medal_on);
				t3.setTextColor(0xFFEE2D2D);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
        switch (v.getId()) {
        case R.id.com_title_back:
            finish();
            break;
        case R.id.com_title_right:
            intent = new Intent(mContext, TeamConcernAvtivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            break;
        // Each tab highlights itself and moves the pager to index tab minus one; if the page
        // changes, onPageSelected applies the same highlight again.
        case R.id.com_bottom_1:
        	initBottom(1);
        	mViewPager.setCurrentItem(0);
            break;
        case R.id.com_bottom_2:
        	initBottom(2);
        	mViewPager.setCurrentItem(1);
            break;
        case R.id.com_bottom_3:
        	initBottom(3);
        	mViewPager.setCurrentItem(2);
            break;
        default:
            break;
        }
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
	}


    /**
     * Serves a fixed fragment list by position; getCount is the list size, here three, one page
     * per tab.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> list;

        public MyFragmentPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> list) {
            super(fragmentManager);
            this.list = list;
        }

        @Override
        public int getCount() {

            return list.size();

        }



        @Override
        public Fragment getItem(int position) {

            return list.get(position);

         }

    }
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageScrollStateChanged(int state) {
        }
        @Override
        public void onPageSelected(int position) {
 
        	// Pager index 0 to 2 maps to tab 1 to 3, so swiping to index 2 highlights the group
        	// ranking tab.
        	initBottom(position+1);
        	
        }
    }


}
