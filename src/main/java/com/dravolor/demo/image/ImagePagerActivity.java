/*
 * Runs a pager whose adapter builds a zoomable PhotoView for each URL on demand and removes it
 * when the pager discards that page. A page-change listener keeps the indicator text in step with
 * the current page.
 */
package com.dravolor.demo.image;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dravolor.R;
import com.dravolor.photo.zoom.PhotoView;
import com.dravolor.photo.zoom.ViewPagerFixed;
import com.dravolor.util.ViewFactory;

/** Full screen, zoomable pictures of the extra image_urls, starting at image_index, with "n/N" below. */
public class ImagePagerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_detail_pager);
		final String[] urls = getIntent().getStringArrayExtra("image_urls");
		final TextView indicator = (TextView) findViewById(R.id.indicator);
		ViewPagerFixed pager = (ViewPagerFixed) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is the PhotoView itself, as returned by instantiateItem.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				PhotoView view = new PhotoView(container.getContext());
				ViewFactory.getImageView(view, urls[position]);
				container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Positions start at zero, so the third of five pictures reads 3/5.
				indicator.setText((position + 1) + "/" + urls.length);
			}
		});
		// The indicator is also set by hand here, because setCurrentItem to page 0, the page
		// already current, does not fire onPageSelected.
		int index = getIntent().getIntExtra("image_index", 0);
		pager.setCurrentItem(index);
		indicator.setText((index + 1) + "/" + urls.length);
	}
}
