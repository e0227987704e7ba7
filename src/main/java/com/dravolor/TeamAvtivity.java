/*
 * Shows a fixed menu of five image rows and opens a different screen for each tapped row.
 * Positions 2 and 4 open TeamPhotoActivity after setting its static menuString, url and menu
 * fields. Position 1 passes a GlobalDetailBean to GlobalDetailActivity under the key "gdb", and
 * position 0 opens TeamSystemActivity. The remaining position, 3, opens TeamListAvtivity.
 */
package com.dravolor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravolor.bean.GlobalDetailBean;
import com.dravolor.constant.Constants;
import com.dravolor.pic.ui.StatusBarCompat;

public class TeamAvtivity extends Activity implements View.OnClickListener {
	private Context mContext;
	private ImageView mImageView;

	/**
	 * The row count is this array's length, and the click handler's positions 0 to 4 follow its
	 * order.
	 */
	private int[] mListImge = new int[] { R.drawable.team_1, R.drawable.team_2, R.drawable.team_3, R.drawable.team_4,
			R.drawable.team_5 };
	MyListAdapter myAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_activity);
		StatusBarCompat.compat(this, 0xFFEE2D2D);
		// Used for the adapter's inflation and to build each Intent below.
		mContext = getBaseContext();

		ImageView back = (ImageView) findViewById(R.id.com_title_back);
		back.setOnClickListener(this);

		TextView Title = (TextView) findViewById(R.id.com_title_title);
		Title.setText("班组天地");
		ListView mListView = (ListView) findViewById(R.id.group_listView);
		myAdapter = new MyListAdapter(mContext);
		mListView.setAdapter(myAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
				// TeamPhotoActivity takes its settings from static fields, so they are assigned
				// before the start; menu receives the position, 2 here and 4 below.
				if (position == 2) {
					TeamPhotoActivity.menuString = "班组文化手册";
					TeamPhotoActivity.url = Constants.TEAM_culture_URL;
					TeamPhotoActivity.menu = position;
					Intent i = new Intent(mContext,TeamPhotoActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				} else if (position == 4) {
					TeamPhotoActivity.url = Constants.TEAM_ability_URL;
					TeamPhotoActivity.menuString = "班组能力建设";
					TeamPhotoActivity.menu = position;
					Intent i = new Intent(mContext,TeamPhotoActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				} else if (position == 1) {
					GlobalDetailBean mGlobalDetailBean = new GlobalDetailBean();
					mGlobalDetailBean.from = "班组标准实践";
					mGlobalDetailBean.link_url = Constants.TEAM_practice_URL;
					mGlobalDetailBean.title = "班组标准实践";
					Intent i = new Intent(mContext, GlobalDetailActivity.class);
					i.putExtra("gdb", mGlobalDetailBean);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				} else if (position == 0) {
					Intent i = new Intent(mContext,TeamSystemActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				} else {
					Intent i = new Intent(mContext,TeamListAvtivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 自定义适配器类
	 */
	private class MyListAdapter extends BaseAdapter {
		private Context mContext;

		public MyListAdapter(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			return mListImge.length;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;// 不可用
		}

		public Object getItem(int arg0) {
			return arg0;
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(mContext).inflate(R.layout.team_activity_item, null);
			ImageView mImageView = (ImageView) view.findViewById(R.id.group_image);
			mImageView.setImageResource(mListImge[position]);
			return view;
		}
	}
}
