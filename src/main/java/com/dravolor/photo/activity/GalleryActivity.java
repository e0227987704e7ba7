/*
 * Shows the picked pictures in Bimp.tempSelectBitmap one per page, starting at the "ID" extra. The
 * pager adapter reads that shared list directly, and getItemPosition returns POSITION_NONE, so
 * after a delete every page is rebuilt from the shortened list. 删除 removes the current picture and
 * clamps Bimp.max. The screen closes when nothing is left. 完成 shows the current position out of
 * the total and closes the screen like back.
 */
package com.dravolor.photo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.dravolor.photo.util.Bimp;
import com.dravolor.photo.util.PublicWay;
import com.dravolor.photo.util.Res;
import com.dravolor.photo.zoom.PhotoView;
import com.dravolor.photo.zoom.ViewPagerFixed;

/** The picked pictures full screen from extra ID on; 删除 drops the one shown, 完成 goes back. */
public class GalleryActivity extends Activity implements View.OnClickListener {
	private ViewPagerFixed pager;
	private Button delButton, sendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Res.getLayoutID("plugin_camera_gallery"));
		PublicWay.activityList.add(this);
		Button back = (Button) findViewById(Res.getWidgetID("gallery_back"));
		back.setText("返回");
		back.setOnClickListener(this);
		delButton = (Button) findViewById(Res.getWidgetID("gallery_del"));
		delButton.setOnClickListener(this);
		sendButton = (Button) findViewById(Res.getWidgetID("send_button"));
		sendButton.setOnClickListener(this);
		pager = (ViewPagerFixed) findViewById(Res.getWidgetID("gallery01"));
		// Adds a 10 dp gap between pages, converted to pixels by screen density.
		pager.setPageMargin((int) (10 * getResources().getDisplayMetrics().density));
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return Bimp.tempSelectBitmap.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes the pager discard and recreate every page on
				// notifyDataSetChanged, so pages after a removed picture shift correctly.
				return POSITION_NONE;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				PhotoView view = new PhotoView(GalleryActivity.this);
				view.setBackgroundColor(0xFF000000);
				// The bitmap is fetched from the item each time a page is created.
				view.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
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
				showCount();
			}
		});
		// Starts on the picture whose index the caller passed in "ID", or 0 if the extra is
		// missing.
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
		// Sets the label for the starting page; for example, ID 2 with five picks gives "完成(3/5)".
		showCount();
	}

	private void showCount() {
		// Shown 1-based: current index plus one, out of the selection size.
		sendButton.setText("完成(" + (pager.getCurrentItem() + 1) + "/" + Bimp.tempSelectBitmap.size() + ")");
	}

	@Override
	public void onClick(View v) {
		if (v == delButton) {
			Bimp.tempSelectBitmap.remove(pager.getCurrentItem());
			// Keeps Bimp.max no larger than the remaining number of picks, as AlbumActivity does.
			Bimp.max = Math.min(Bimp.max, Bimp.tempSelectBitmap.size());
			// While pictures remain, the pager is rebuilt and stays open. Removing the last one
			// falls through to finish.
			if (!Bimp.tempSelectBitmap.isEmpty()) {
				pager.getAdapter().notifyDataSetChanged();
				showCount();
				return;
			}
		}
		// Reached by back, by 完成, and by deleting the final picture.
		finish();
	}

	@Override
	protected void onDestroy() {
		PublicWay.activityList.remove(this);
		super.onDestroy();
	}
}
