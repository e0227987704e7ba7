/*
 * Lets the user pick pictures from the device. onCreate queries MediaStore newest-first and groups
 * the results into buckets: one "全部图片" bucket with every picture, then one per folder name. shown
 * points at the image list of the bucket on display. Selection lives in the shared
 * Bimp.tempSelectBitmap list, matched by file path, and is capped at PublicWay.num. A picked cell
 * gets a red background. Every change goes through showState, which updates the counter and
 * redraws the grid. The activity is in PublicWay.activityList from onCreate until onDestroy.
 */
package com.dravolor.photo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravolor.photo.util.Bimp;
import com.dravolor.photo.util.BitmapCache;
import com.dravolor.photo.util.ImageBucket;
import com.dravolor.photo.util.ImageItem;
import com.dravolor.photo.util.PublicWay;
import com.dravolor.photo.util.Res;
import com.dravolor.util.ViewFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's pictures, newest first. A tap picks or drops a picture in Bimp.tempSelectBitmap,
 * up to PublicWay.num; the title chooses a folder; 完成 goes back to the composer.
 */
public class AlbumActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Index 0 is always the all-pictures bucket. Folder buckets follow in the order the
	 * newest-first cursor first meets them, so each folder's position follows its newest picture.
	 */
	private final List<ImageBucket> buckets = new ArrayList<ImageBucket>();
	private List<ImageItem> shown;
	private BaseAdapter adapter;
	private TextView title, okButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Res.getLayoutID("plugin_camera_album"));
		PublicWay.activityList.add(this);
		loadBuckets();
		// Index 0 exists even when the query returns null, because the all bucket is added before
		// the query.
		shown = buckets.get(0).imageList;
		title = (TextView) findViewById(Res.getWidgetID("album_title"));
		title.setOnClickListener(this);
		okButton = (TextView) findViewById(Res.getWidgetID("album_ok"));
		okButton.setOnClickListener(this);
		findViewById(Res.getWidgetID("album_back")).setOnClickListener(this);
		// Four square columns: on a 1080 px wide screen each cell is 270 px.
		final int size = getResources().getDisplayMetrics().widthPixels / 4;
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return shown.size();
			}

			@Override
			public Object getItem(int position) {
				return shown.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = (ImageView) convertView;
				if (image == null) {
					image = new ImageView(AlbumActivity.this);
					image.setLayoutParams(new AbsListView.LayoutParams(size, size));
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// The 4 px padding lets the background colour show as a frame around a picked
					// picture.
					image.setPadding(4, 4, 4, 4);
				}
				String path = shown.get(position).getImagePath();
				// A cell counts as picked when its path is found in Bimp.tempSelectBitmap,
				// whichever bucket it came from.
				image.setBackgroundColor(indexOf(path) >= 0 ? 0xFFEE2D2D : Color.TRANSPARENT);
				// The placeholder is set before ViewFactory loads the file, so a reused cell
				// starts from it instead of its previous picture.
				image.setImageBitmap(BitmapCache.bimap);
				ViewFactory.getImageView(image, "file://" + path);
				return image;
			}
		};
		GridView grid = (GridView) findViewById(Res.getWidgetID("album_gridview"));
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		showState();
	}

	/** One bucket of all pictures, then one per folder. */
	private void loadBuckets() {
		ImageBucket all = bucket("全部图片");
		buckets.add(all);
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null,
				null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (c == null)
			return;
		Map<String, ImageBucket> folders = new HashMap<String, ImageBucket>();
		while (c.moveToNext()) {
			ImageItem item = new ImageItem();
			// Column 0 is DATA, the file path, and column 1 is BUCKET_DISPLAY_NAME, following the
			// projection order.
			item.setImagePath(c.getString(0));
			ImageBucket folder = folders.get(c.getString(1));
			if (folder == null) {
				// Buckets are keyed by display name, so two directories with the same name end up
				// in one bucket.
				folders.put(c.getString(1), folder = bucket(c.getString(1)));
				buckets.add(folder);
			}
			// The same ImageItem goes into both buckets, and each count is raised with its list,
			// so count equals imageList.size().
			for (ImageBucket b : new ImageBucket[] { all, folder }) {
				b.imageList.add(item);
				b.count++;
			}
		}
		c.close();
	}

	private static ImageBucket bucket(String name) {
		ImageBucket b = new ImageBucket();
		b.bucketName = name;
		b.imageList = new ArrayList<ImageItem>();
		return b;
	}

	/**
	 * Compares paths rather than objects and returns the position in the selection, or -1 when the
	 * path is not picked.
	 */
	private static int indexOf(String path) {
		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++)
			if (path.equals(Bimp.tempSelectBitmap.get(i).getImagePath()))
				return i;
		return -1;
	}

	private void showState() {
		// For example, two picks with a limit of 9 read "完成(2/9)". The grid redraw also refreshes
		// the red frames.
		okButton.setText("完成(" + Bimp.tempSelectBitmap.size() + "/" + PublicWay.num + ")");
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int i = indexOf(shown.get(position).getImagePath());
		if (i >= 0) {
			Bimp.tempSelectBitmap.remove(i);
			// Keeps Bimp.max no larger than the selection size: with max 3, dropping from 3 picks
			// to 2 lowers it to 2.
			Bimp.max = Math.min(Bimp.max, Bimp.tempSelectBitmap.size());
		} else if (Bimp.tempSelectBitmap.size() < PublicWay.num) {
			// Adds only while under PublicWay.num; at the limit a toast shows and the method
			// returns without a redraw.
			Bimp.tempSelectBitmap.add(shown.get(position));
		} else {
			Toast.makeText(this, "最多选择" + PublicWay.num + "张图片", Toast.LENGTH_SHORT).show();
			return;
		}
		showState();
	}

	@Override
	public void onClick(View v) {
		if (v == title) {
			// Labels carry each bucket's count, for example "全部图片(120)".
			String[] names = new String[buckets.size()];
			for (int i = 0; i < names.length; i++)
				names[i] = buckets.get(i).bucketName + "(" + buckets.get(i).count + ")";
			new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Switching folders only changes shown; the selection stays, because it is
					// kept in Bimp by path.
					shown = buckets.get(which).imageList;
					title.setText(buckets.get(which).bucketName);
					showState();
				}
			}).show();
		} else {
			// Both back and 完成 land here; the picks are already in Bimp, so closing is all that is
			// needed.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		PublicWay.activityList.remove(this);
		super.onDestroy();
	}
}
