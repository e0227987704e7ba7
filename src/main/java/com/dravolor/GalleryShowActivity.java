/*
 * Shows a full-screen, swipeable gallery of the image URLs passed in the launching intent.
 * onCreate reads the URL list, the start index and the view mode, then builds one zoomable
 * PhotoView per URL before handing that list to the inner pager adapter. Each image loads
 * asynchronously with the shared optionsChat settings and fades in once its bitmap arrives. The
 * page listener keeps the position field and the "n/total" counter in step with the visible page.
 */
package com.dravolor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dravolor.photo.zoom.PhotoView;
import com.dravolor.photo.zoom.ViewPagerFixed;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class GalleryShowActivity extends Activity {
	
	
	private ViewPagerFixed pager;
	private int position;
	private Button back_bt, gallery_del, cur_view_count_bt;
	private RelativeLayout headview;
	private RelativeLayout bottom_layout;
	
	private Intent intent;
	
	private List<String>  urlList = new ArrayList<String>();
	private ArrayList<View> listViews = null;
	private CustomPageAdapter adapter;
	/**
	 * Only page selection matters here. It stores the new index and redraws the counter, so
	 * selecting index 2 of 5 shows "3/5".
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			GalleryShowActivity.this.position = arg0;
			GalleryShowActivity.this.setCurViewCount(GalleryShowActivity.this.position);
		}
	};
	
	/**
	 * Every image load shares these settings. A placeholder shows while loading, and the
	 * empty-photo drawable shows for an empty or failing URI. Decoding uses RGB_565, which takes
	 * two bytes per pixel instead of four for ARGB_8888. The Handler binds to the thread that
	 * constructs the activity.
	 */
	public DisplayImageOptions optionsChat = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.icon_gallery)
	.showImageForEmptyUri(R.drawable.empty_photo)
	.showImageOnFail(R.drawable.empty_photo)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.considerExifParams(false)
	.imageScaleType(ImageScaleType.EXACTLY)
	.displayer(new SimpleBitmapDisplayer())
	.handler(new Handler())
	.build();

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		setContentView(R.layout.plugin_camera_gallery);
		headview = (RelativeLayout)this.findViewById(R.id.headview);
		bottom_layout = (RelativeLayout)this.findViewById(R.id.bottom_layout);
		back_bt = (Button) findViewById(R.id.gallery_back);
		gallery_del = (Button) findViewById(R.id.gallery_del);
		gallery_del.setVisibility(View.INVISIBLE);
		cur_view_count_bt = (Button) findViewById(R.id.send_button);
		back_bt.setText("返回");
		back_bt.setOnClickListener(new BackListener());
		
		intent = getIntent();
		// String.valueOf turns a missing extra into the text "null", so this check cannot throw.
		// Only the exact value "SingleImage" hides the header and bottom bar.
		String from=String.valueOf(intent.getStringExtra("ViewType"));
		if(from.equals("SingleImage")){
			headview.setVisibility(View.GONE);
			bottom_layout.setVisibility(View.GONE);
		}
		
		// A missing "img" value becomes an empty list, so later size checks see zero pages instead
		// of null.
		urlList = (List<String>) (intent.getExtras().getSerializable("img"));
		if(urlList == null){
			urlList = new ArrayList<String>();
		}
		position = intent.getIntExtra("position", 0);
		setCurViewCount(position);
		
		pager = (ViewPagerFixed) findViewById(R.id.gallery01);
		pager.setOnPageChangeListener(pageChangeListener);
		
		initViewList(urlList);
		adapter = new CustomPageAdapter(listViews);
		pager.setAdapter(adapter);
		pager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.ui_10_dip));
		// ViewPager clamps an index past the last page to the last page.
		pager.setCurrentItem(position);
		
	}
	
	/**
	 * Appends one PhotoView per URL in list order, so view i shows urlList.get(i). Every load
	 * starts here, not when its page first becomes visible.
	 */
	private void initViewList(List<String> urlList) {
		
		if (listViews == null) {
			listViews = new ArrayList<View>();
		}
		for (int i = 0; i < urlList.size(); i++) {
			PhotoView img = new PhotoView(this);// 构造PhotoView对象
			img.setBackgroundColor(0xff000000);
			ImageLoader.getInstance().displayImage(urlList.get(i), img,optionsChat,new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					
					// SimpleBitmapDisplayer sets the bitmap without animation, so the 500 ms fade
					// is added here. It is skipped when no bitmap was produced.
					if (loadedImage != null) {
						FadeInBitmapDisplayer.animate(view, 500);
					}
				}
			});
			img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			listViews.add(img);// 添加view
		}
	}
	
	class CustomPageAdapter extends PagerAdapter {

		private ArrayList<View> viewList;
		/**
		 * The page count is captured when the list is passed in. Later changes to the list are
		 * ignored until setListViews runs again.
		 */
		private int size;

		public CustomPageAdapter(ArrayList<View> listViews) {
			this.viewList = listViews;
			size = listViews == null ? 0 : listViews.size();
		}

		public void setListViews(ArrayList<View> listViews) {
			this.viewList = listViews;
			size = listViews == null ? 0 : listViews.size();
		}

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged.
			return POSITION_NONE;
		}

		/**
		 * Detaches the page's view but keeps it in viewList, so the same view can be re-added
		 * later. Because getCount equals size, position is always below size and the modulo leaves
		 * it unchanged.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPagerFixed) container).removeView(viewList.get(position % size));
		}

		@Override
		public void finishUpdate(View container) {

		}

		/**
		 * addView throws if the view is still attached from an earlier call. That exception is
		 * swallowed and the existing view is returned as the page object.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			try {
				((ViewPagerFixed) container).addView(viewList.get(position % size), 0);
			} catch (Exception e) {
			}
			return viewList.get(position % size);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	private class BackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			GalleryShowActivity.this.finish();
		}
	}
	
	/**
	 * Writes a 1-based counter in white, so position 0 with 4 URLs shows "1/4". With no URLs the
	 * text is left as it was and turns grey. The button is made non-clickable in both cases, so it
	 * acts only as a label.
	 */
	public void setCurViewCount(int position) {
		if (urlList.size()>0) {
			cur_view_count_bt.setText((position + 1) + "/" + urlList.size());
			cur_view_count_bt.setPressed(false);
			cur_view_count_bt.setClickable(false);
			cur_view_count_bt.setTextColor(0xffffffff);
		} else {
			cur_view_count_bt.setPressed(false);
			cur_view_count_bt.setClickable(false);
			cur_view_count_bt.setTextColor(Color.parseColor("#E1E0DE"));
		}
	}
	
}
