/*
 * Shows two pages of ReleaseSaveListFragment in a ViewPager, the first built with 1 and the second
 * with 0, switched by two radio buttons above a sliding indicator image. Checking a radio button
 * slides the indicator, recolours the labels and moves the pager. Selecting a page calls
 * performClick on the matching radio button, so each control drives the other.
 * mCurrentCheckedRadioLeft holds the indicator's last x offset and is the start point of the next
 * slide.
 */
package com.dravolor;

import android.annotation.SuppressLint;
import android.content.res.Resources;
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

import com.dravolor.pic.ui.StatusBarCompat;

import java.util.ArrayList;

public class ReleaseSaveListActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	private RadioGroup mRadioGroup;
	private RadioButton mRadioButton1, mRadioButton2;
	private ImageView mImageView;
	private ArrayList<Fragment> fragmentList;
	private ViewPager mViewPager;
	private ArrayList<View> mViews;
	private HorizontalScrollView mHorizontalScrollView;
	/**
	 * Refreshed in onCreate and after each check change.
	 */
	private float mCurrentCheckedRadioLeft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.release_save_list_activity);
		StatusBarCompat.compat(this, 0XFFEE2D2D);
		ImageView title_back = (ImageView) findViewById(R.id.com_title_back);
		title_back.setOnClickListener(this);
		TextView tit = (TextView) findViewById(R.id.com_title_title);
		tit.setText("发布列表");
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mRadioButton1 = (RadioButton) findViewById(R.id.btn1);
		mRadioButton2 = (RadioButton) findViewById(R.id.btn2);
		mImageView = (ImageView) findViewById(R.id.img1);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);

		mRadioGroup.setOnCheckedChangeListener(this);

		fragmentList = new ArrayList<Fragment>();

		Fragment fragment1 = new ReleaseSaveListFragment(1);
		Fragment fragment2 = new ReleaseSaveListFragment(0);
		fragmentList.add(fragment1);
		fragmentList.add(fragment2);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		final MyOnPageChangeListener myPageListener = new MyOnPageChangeListener();

		mViewPager.setOnPageChangeListener(myPageListener);// 页面变化时的监听器
		mViewPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList));
		// If the button was not already checked, this fires onCheckedChanged, which moves the
		// pager to page 0 and slides the indicator from offset 0.
		mRadioButton1.setChecked(true);
		mViewPager.setCurrentItem(0);
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();

		// Runs after the work already queued on the pager's thread, replaying the selection for
		// the current page so the radio state and label colours match it.
		mViewPager.post(new Runnable() {
			@Override
			public void run() {
				myPageListener.onPageSelected(mViewPager.getCurrentItem());
			}
		});

	}

	@SuppressLint("ResourceAsColor")
	private float getCurrentCheckedRadioLeft() {
		// Stays 0 if neither button is checked, giving the indicator a start offset of 0.
		float left = 0.0f;
		Resources resources = getResources();
		if (mRadioButton1.isChecked()) {
			mRadioButton1.setTextColor(resources.getColor(R.color.color_text_on));
			mRadioButton2.setTextColor(resources
					.getColor(R.color.color_text_off));
			left = resources.getDimension(R.dimen.rdo1);
		} else if (mRadioButton2.isChecked()) {
			mRadioButton1.setTextColor(resources
					.getColor(R.color.color_text_off));
			mRadioButton2.setTextColor(resources.getColor(R.color.color_text_on));
			left = resources.getDimension(R.dimen.rdo2);
		}
		return left;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		AnimationSet _AnimationSet = new AnimationSet(true);
		// Each branch slides the indicator over 100 ms from its previous offset to the dimension
		// for the chosen button. fillAfter keeps it at the end point, since the animation does not
		// move the view itself.
		if (checkedId == R.id.btn1) {
			TranslateAnimation _TranslateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(
							R.dimen.rdo1), 0f, 0f);
			_AnimationSet.addAnimation(_TranslateAnimation);
			_AnimationSet.setFillBefore(false);
			_AnimationSet.setFillAfter(true);
			_AnimationSet.setDuration(100L);
			mImageView.startAnimation(_AnimationSet);
			mViewPager.setCurrentItem(0);
		} else if (checkedId == R.id.btn2) {
			TranslateAnimation _TranslateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(
							R.dimen.rdo2), 0f, 0f);
			_AnimationSet.addAnimation(_TranslateAnimation);
			_AnimationSet.setFillBefore(false);
			_AnimationSet.setFillAfter(true);
			_AnimationSet.setDuration(100L);
			mImageView.startAnimation(_AnimationSet);
			mViewPager.setCurrentItem(1);
		}
		// Must run after the branch above, because the slide that just started used the old offset
		// as its start.
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
		// Scrolls the tab strip to the new offset minus rdo2. For example, with rdo1 at 0 and rdo2
		// at 120, the second button scrolls to 0 and the first to -120, which the scroll view
		// clamps to its left edge.
		mHorizontalScrollView.smoothScrollTo((int) mCurrentCheckedRadioLeft
				- (int) getResources().getDimension(R.dimen.rdo2), 0);
	}

	// 定义适配器
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		/**
		 * The same Fragment objects from fragmentList are handed out for each position, and
		 * getCount follows the list's size.
		 */
		ArrayList<Fragment> list;

		/**
		 * Constructor
		 * 
		 * @param fragmentManager
		 *            the <code>FragmentManager</code>.
		 */
		public MyFragmentPagerAdapter(FragmentManager fragmentManager,
				ArrayList<Fragment> list) {
			super(fragmentManager);
			this.list = list;
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Fragment getItem(int arg0) {
			return this.list.get(arg0);
		}

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled
		 * (int, float, int)
		 */
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.support.v4.view.ViewPager.OnPageChangeListener#
		 * onPageScrollStateChanged(int)
		 */
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int)
		 */
		@Override
		public void onPageSelected(int position) {

			// performClick checks the button, and onCheckedChanged runs only when the checked
			// button actually changes. Setting the pager to the page it already shows does not
			// select that page again, so the round trip ends. Positions other than 0 and 1 are
			// ignored.
			if (position == 0) {
				mRadioButton1.performClick();
			} else if (position == 1) {
				mRadioButton2.performClick();
			}

		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.com_title_back) {
			finish();
		}
	}

}
