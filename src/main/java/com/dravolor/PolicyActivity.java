/*
 * Shows two policy pages in a ViewPager and keeps them in step with a two-button RadioGroup above
 * it. Checking a button animates the indicator image from its last offset to that button's offset,
 * switches the pager page and recolors the button texts. Swiping the pager clicks the matching
 * button, which leads back into the same check handler. mCurrentCheckedRadioLeft carries the
 * indicator's last offset from one check to the next. The title bar's back icon finishes the
 * activity and its search icon opens the search screen.
 */
package com.dravolor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dravolor.bean.GlobalDetailBean;
import com.dravolor.constant.Constants;
import com.dravolor.pic.ui.StatusBarCompat;

import java.util.ArrayList;

public class PolicyActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener,View.OnClickListener {

	
	/**
	 * Serves fragments straight from the given list by position, so the page count and order are
	 * exactly those of the list built in onCreate.
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		ArrayList<Fragment> list;

		public MyFragmentPagerAdapter(FragmentManager fragmentManager,
				ArrayList<Fragment> list) {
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
	private ImageView mImageView;
	private RadioButton mRadioButton1;
	private RadioButton mRadioButton2;
	private RadioGroup mRadioGroup;
	private float mCurrentCheckedRadioLeft;//当前被选中的RadioButton距离左侧的距离
	private HorizontalScrollView mHorizontalScrollView;//上面的水平滚动控件
	private ViewPager mViewPager;
	private Context mContext;
	private ArrayList<Fragment> fragmentList;	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageSelected(int position) {
			// Clicking rather than calling setChecked goes through the RadioGroup, so
			// onCheckedChanged still runs the indicator animation. Only positions 0 and 1 are
			// mapped, one for each fragment in the list.
			if (position==0){
				mRadioButton1.performClick();
			}else if(position==1){
				mRadioButton2.performClick();
			}
		}
	}
	private ArrayList<View> mViews;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.policy_activity);
		
		StatusBarCompat.compat(this,0xFFEE2D2D);
		mContext=getBaseContext();
		
		
		ImageView title_back = (ImageView) findViewById(R.id.com_title_back);
		title_back.setOnClickListener(this);
		
		TextView title_title= (TextView) findViewById(R.id.com_title_title);
		title_title.setText("政策库");

		ImageView title_search = (ImageView) findViewById(R.id.com_title_search);
		title_search.setVisibility(View.VISIBLE);
		title_search.setOnClickListener(this);

		mRadioGroup=(RadioGroup) findViewById(R.id.radioGroup);
		mRadioButton1=(RadioButton) findViewById(R.id.btn1);
		mRadioButton2=(RadioButton) findViewById(R.id.btn2);
		mImageView=(ImageView) findViewById(R.id.img1);
		mHorizontalScrollView=(HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		// Registered before the setChecked call below, so that call already runs onCheckedChanged
		// and animates the indicator from 0 to the first button's offset.
		mRadioGroup.setOnCheckedChangeListener(this);

		fragmentList = new ArrayList<Fragment>();
		Fragment btFragment = new PolicyGroupFragment();
		Fragment secondFragment = new PolicySocietyFragment();				
		
		// 把Fragment添加到List集合里面
		fragmentList.add(btFragment);
		fragmentList.add(secondFragment);

		mViewPager = (ViewPager) findViewById(R.id.pager);

		ViewPager.OnPageChangeListener myPageListener=new MyOnPageChangeListener();
		mViewPager.setOnPageChangeListener(myPageListener);
		// The adapter must be set before the first button is checked, because onCheckedChanged
		// calls setCurrentItem on this pager.
		mViewPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList));
		mRadioButton1.setChecked(true);
		mViewPager.setCurrentItem(0);
		// Seeds the stored offset and the text colors from the now checked first button, so the
		// next check animates from that offset.
		mCurrentCheckedRadioLeft=getCurrentCheckedRadioLeft();
		
		// Posted to the pager's message queue, so it runs after onCreate returns and clicks the
		// button for whatever page is current at that time.
		mViewPager.post(new Runnable() {
			@Override
			public void run() {
				myPageListener.onPageSelected(mViewPager.getCurrentItem());
			}
		});
		
		
	}
	/**
	 * Reads the checked button's offset from the rdo1 or rdo2 dimension and, as a side effect,
	 * colors that button's text with color_text_on and the other with color_text_off. Returns 0
	 * when neither button is checked.
	 */
	@SuppressLint("ResourceAsColor") private float getCurrentCheckedRadioLeft() {
		float left = 0;
		if (mRadioButton1.isChecked()) {
			left=getResources().getDimension(R.dimen.rdo1);

			mRadioButton1.setTextColor(getResources().getColor(R.color.color_text_on));
			mRadioButton2.setTextColor(getResources().getColor(R.color.color_text_off));
		} 
		else if (mRadioButton2.isChecked()) {
			left=getResources().getDimension(R.dimen.rdo2);
			mRadioButton1.setTextColor(getResources().getColor(R.color.color_text_off));
			mRadioButton2.setTextColor(getResources().getColor(R.color.color_text_on));
			
		} 
		return left;
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A TranslateAnimation moves only the drawing, not the layout, and fillAfter keeps the
		// image at its end point. Offsets are therefore measured from the image's laid-out place,
		// and the animation must start from the stored previous offset before that value is
		// updated below.
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation;
		if(checkedId== R.id.btn1){
			translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft,getResources().getDimension(R.dimen.rdo1),0f,0f);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(100);
			mImageView.startAnimation(animationSet);//动画开始
			mViewPager.setCurrentItem(0);

		}else if (checkedId == R.id.btn2) {
			translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft,getResources().getDimension(R.dimen.rdo2),0f,0f);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(100);
			mImageView.startAnimation(animationSet);//动画开始
			mViewPager.setCurrentItem(1);

		}
		// Updated only after the animation is built, so the next check starts where this one
		// ended. The scroll target is the checked offset minus the rdo2 offset; for example, with
		// the second button checked the target is 0.
		mCurrentCheckedRadioLeft =getCurrentCheckedRadioLeft();
		mHorizontalScrollView.smoothScrollTo(	(int)mCurrentCheckedRadioLeft-(int)getResources().getDimension(R.dimen.rdo2), 0);//让指示线跟随移动
	}
	
	@Override
	public void onClick(View v) {
		int id= v.getId();

		switch (id) {
		case R.id.com_title_back:
			finish();
			break;			
		case R.id.com_title_search://政策搜索
			
			// The search screen receives this bean as the "gdb" extra, with id "0", a source label
			// and the policy search URL.
			GlobalDetailBean gdb=new GlobalDetailBean();
			gdb.id="0";
			gdb.from="搜索政策";
			gdb.link_url=Constants.POLICY_search_url;
			Intent searchI=new Intent(mContext,GlobalSearchActivity.class);
			searchI.putExtra("gdb", gdb);
			searchI.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(searchI);
			
			break;
		}
	}
	
}
