/*
 * Shows three team lists in a swipeable pager under a shared title bar and keeps a bottom tab bar
 * in step with the visible page. Tab taps call initBottom with a 1-based tab number and move the
 * pager to the matching 0-based page. Swipes reach MyOnPageChangeListener, which turns the page
 * index back into a tab number for initBottom. The fragment list is built once in onCreate and
 * handed to MyFragmentPagerAdapter, so its order fixes both page and tab numbering. Title-bar taps
 * close the screen or open the followed-teams or search screen.
 */
package com.dravolor;

import android.content.Context;
import android.content.Intent;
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

import com.dravolor.bean.GlobalDetailBean;
import com.dravolor.constant.Constants;
import com.dravolor.pic.ui.StatusBarCompat;

import java.util.ArrayList;

/**
 * Hosts the brand team pager: three fragment pages, a bottom tab bar whose highlight follows the
 * current page, and title-bar actions for back, followed teams and search.
 */
public class TeamListAvtivity extends FragmentActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
	//声明ViewPager
	private ViewPager mViewPager;
	//声明放fragment的数组
	private ArrayList<Fragment> fragmentList;
	private ImageView mImageView;
	
	/**
	 * Base context, used only as the source context of the Intents built in onClick.
	 */
	private Context mContext;
	/**
	 * Bottom tab containers. mylinear4 is hidden and gets no click listener.
	 */
	LinearLayout mylinear1,mylinear2,mylinear3,mylinear4;
	/**
	 * Icons of the first three tabs, swapped between on and off drawables by initBottom.
	 */
	Button b1,b2,b3;
	/**
	 * Tab labels, coloured by initBottom: 0xFFEE2D2D for the selected tab and 0xFF313131 for the
	 * others.
	 */
	TextView t1,t2,t3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_list_activity);
		// Uses the same ARGB value that initBottom gives the selected tab label.
		StatusBarCompat.compat(this, 0xFFEE2D2D);
		
		mContext = this.getBaseContext();
		
		ImageView mComTitleback = (ImageView)findViewById(R.id.com_title_back);
		mComTitleback.setOnClickListener(this);
		
    	 TextView mComTitleTitle = (TextView)findViewById(R.id.com_title_title);
		 mComTitleTitle.setText("品牌班组");
		 
		 ImageView mComTitleright = (ImageView)findViewById(R.id.com_title_right);
		 mComTitleright.setBackgroundResource(R.drawable.team_concern);
		 mComTitleright.setOnClickListener(this);
			
		 ImageView mComTitlesearch = (ImageView)findViewById(R.id.com_title_search);
		 mComTitlesearch.setVisibility(View.VISIBLE);
		 mComTitlesearch.setOnClickListener(this);			
			
		//获取ViewPager
		mViewPager = (ViewPager)findViewById(R.id.team_pager);
		//初始化fragment数组
		fragmentList = new ArrayList<Fragment>();
		//首页
		Fragment t1Fragment = new TeamNamedFragment();
		//第二个tab
		Fragment t2Fragment = new TeamMedalFragment();
		//将Fragment加入集合
		fragmentList.add(t1Fragment);
		// This order fixes the page indices. Page 0 is TeamNamedFragment, page 1 is
		// TeamMedalFragment and page 2 is Team6Fragment, and both onClick and onPageSelected rely on it.
		fragmentList.add(t2Fragment);
		fragmentList.add(new Team6Fragment());
		//设置OnPageChangeListener监听，监听ViewPager人为滑动
		ViewPager.OnPageChangeListener myPageListener = new MyOnPageChangeListener();
		// onPageSelected fires for swipes and also for the setCurrentItem calls in onClick, so one
		// tab tap may run initBottom twice with the same number.
		mViewPager.setOnPageChangeListener(myPageListener);
		//设置适配器
		mViewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));

		mylinear1 = (LinearLayout)findViewById(R.id.com_bottom_1);
		mylinear2 = (LinearLayout)findViewById(R.id.com_bottom_2);
		mylinear3 = (LinearLayout)findViewById(R.id.com_bottom_3);
		mylinear4 = (LinearLayout)findViewById(R.id.com_bottom_4);
		// Only the first three bottom tabs stay visible, one for each page in fragmentList.
		mylinear4.setVisibility(View.GONE);
		mylinear1.setOnClickListener(this);
		mylinear2.setOnClickListener(this);
		mylinear3.setOnClickListener(this);
		b1 = (Button)findViewById(R.id.com_bottom_image1);
		b2 = (Button)findViewById(R.id.com_bottom_image2);
		b3 = (Button)findViewById(R.id.com_bottom_image3);
		
		t1 = (TextView)findViewById(R.id.com_bottom_name_1);
		t2 = (TextView)findViewById(R.id.com_bottom_name_2);
		t3 = (TextView)findViewById(R.id.com_bottom_name_3);

		
		t1.setText("命名班组");			
		t2.setText("金牌班组");			
		t3.setText("六好班组");
		// Page 0 is shown first, and ViewPager sends no page-selected callback for the initial
		// page, so tab 1 is highlighted here by hand.
		initBottom(1);

	}

	/**
	 * Takes a 1-based tab number from 1 to 3 and sets every tab's icon and label colour, so
	 * exactly one tab looks selected; any other value changes nothing. For example, which == 2
	 * shows the medal icon and the selected colour on tab 2 and turns tabs 1 and 3 off.
	 */
	public void initBottom(int which){
		if(which == 1){
			b1.setBackgroundResource(R.drawable.team_named_on);
			t1.setTextColor(0xFFEE2D2D);
			b2.setBackgroundResource(R.drawable.team_medal_off);
			t2.setTextColor(0xFF313131);
			b3.setBackgroundResource(R.drawable.team_liuhao_off);
			t3.setTextColor(0xFF313131);
		}else if(which == 2){
			b1.setBackgroundResource(R.drawable.team_named_off);
			t1.setTextColor(0xFF313131);
			b2.setBackgroundResource(R.drawable.team_medal_on);
			t2.setTextColor(0xFFEE2D2D);
			b3.setBackgroundResource(R.drawable.team_liuhao_off);
			t3.setTextColor(0xFF313131);
		}else if(which == 3){
			b1.setBackgroundResource(R.drawable.team_named_off);
			t1.setTextColor(0xFF313131);
			b2.setBackgroundResource(R.drawable.team_medal_off);
			t2.setTextColor(0xFF313131);
			b3.setBackgroundResource(R.drawable.team_liuhao_on);
			t3.setTextColor(0xFFEE2D2D);
		}	
	}
	
	
	@Override
	public void onClick(View v) {
		// Bottom tab N maps to page N-1, matching the order of fragmentList. Ids not listed fall
		// to default and are ignored.
		switch(v.getId()){
		case R.id.com_title_back:
			this.finish();
			break;
		case R.id.com_title_right:
			Intent intent0=new Intent(mContext,TeamConcernAvtivity.class);
			intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent0);
			break;
		case R.id.com_title_search:
			// The search screen gets a GlobalDetailBean that carries the team search URL, passed
			// as the Intent extra "gdb".
			GlobalDetailBean gdb = new GlobalDetailBean();
			gdb.id="100";
			gdb.from="搜索班组";
			gdb.link_url = Constants.TEAM_search_url;
			Intent searchI = new Intent(mContext,GlobalSearchActivity.class);
			searchI.putExtra("gdb", gdb);
			searchI.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(searchI);
			break;				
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
	 * ViewPager适配器
	 *
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Holds the same list object as fragmentList, not a copy, so its order is the page order.
		 */
		ArrayList<Fragment> list;
		public MyFragmentPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> list) {
			super(fragmentManager);
			this.list = list;
		}
		@Override
		public int getCount() {
			return list.size();//页卡数
		}
		/**
		 * Returns the instance already created in onCreate instead of making a new one.
		 * FragmentPagerAdapter calls this only when no fragment is attached yet for that position.
		 */
		@Override
		public Fragment getItem(int position) {
			return list.get(position);// 单个Item 
		}
		
	}
	/**
	 * 页卡切换监听
	 *
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		/**
		 * position is 0-based, so adding 1 gives initBottom's numbering. For example, swiping to
		 * page 2 highlights tab 3.
		 */
		@Override
		public void onPageSelected(int position) {
			//高亮当前页对应的底部图标
			initBottom(position+1);
			
		}
		
	}
}
