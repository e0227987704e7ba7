/*
 * Shows a three-row message menu (system messages, association notices, point notices) in which
 * each row can carry a badge icon. The badges are worked out from flags that ShareManager stores
 * and from the "point_100" preferences file. Tapping a row opens the matching screen. For rows 1
 * and 2 it first stores false under the same names the adapter reads, which clears that row's
 * flag. onResume rebinds the adapter, so every return to this screen rereads the flags and redraws
 * the badges.
 */
package com.dravolor.mine;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravolor.GroupsAvtivity;
import com.dravolor.R;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.ShareManager;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Map;

public class MyNewsActivity extends Activity implements View.OnClickListener {
	public ListView mListView;
	private Context mContext;
	/**
	 * Row labels; their length is what getCount returns, so positions 0 to 2 are the only ones the
	 * click handler and getView ever receive.
	 */
	private String[] mListTitle = new String[] { "系统消息", "协会提示", "积分提示" };
	MyListAdapter myAdapter = null;
	/**
	 * Row icons, looked up by the same position as mListTitle; with three titles, getView only
	 * reads indices 0 to 2.
	 */
	private int[] mListImge = { R.drawable.news,
			R.drawable.corporation, R.drawable.point, R.drawable.authentication,
 };
	private LinearLayout headLayout;
	MyNewsActivity myThis;
	public ShareManager shareManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_activity);
		//沉浸式状态栏
		StatusBarCompat.compat(MyNewsActivity.this, 0xFFEE2D2D);
		((TextView) findViewById(R.id.com_title_title)).setText("我的消息");
		//共享内存
		shareManager = new ShareManager(MyNewsActivity.this);
		headLayout = (LinearLayout) findViewById(R.id.headLayout);
		headLayout.setVisibility(View.GONE);
		mContext = this;
		myThis = this;
		findViewById(R.id.com_title_back).setOnClickListener(this);
		findViewById(R.id.medal_1).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.myself_listView);
		myAdapter = new MyListAdapter(mContext);
		// 添加某个拥有状态改变的View，标题栏的奖牌
		ImageView medal = (ImageView) findViewById(R.id.medal_1);
		// Spins the title-bar medal around its horizontal axis, one turn every 2000 ms, restarting
		// each time; 3000 repeats give 3001 turns, about 6002 seconds of spinning.
		ObjectAnimator medalSpin = ObjectAnimator.ofFloat(medal,
				"rotationX", 0.0F, 360.0F);
		medalSpin.setDuration(2000);
		medalSpin.setRepeatMode(ObjectAnimator.RESTART);
		medalSpin.setRepeatCount(3000);
		medalSpin.start();
		
	}

	/**
	 * Runs after onCreate and again on every return from a launched screen; setting the adapter
	 * and notifying makes getView run again, so badge flags cleared meanwhile are shown as
	 * cleared.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// 给ListView绑定数据源adapter
		mListView.setAdapter(myAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 opens the system screen without touching any flag; its badge depends
				// on flags that other screens handle.
				if (position == 0) {
					Intent i = new Intent(MyNewsActivity.this, SystemActivity.class);
					// CLEAR_TOP reuses an instance of the target already in the task and drops the
					// activities above it, instead of stacking a second copy.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				} else if (position == 1){
					// Stores false under "group"/"group", the same pair getView reads for row 1,
					// so the badge is gone when this screen resumes.
					shareManager.storageObject(false, "group", "group");//更新为旧数据
					Intent i = new Intent(MyNewsActivity.this, GroupsAvtivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				} else if (position == 2){
					// Stores false under "pushuser"/"user", the value behind row 2's badge;
					// MyPointActivity stores the same value again in its onResume.
					shareManager.storageObject(false, "pushuser", "user");//更新为旧数据
					Intent i = new Intent(MyNewsActivity.this, MyPointActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			}
		});
		myAdapter.notifyDataSetChanged();
	}

	// 定义适配器
	public class MyListAdapter extends BaseAdapter {

		private Context mContext;
		private int[] colors = new int[] { 0xff626569, 0xff4f5257 };

		public MyListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mListTitle.length;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed position, not a data object; callers here only use the position
			// itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 实现装进listview里的内容的方法
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// 页面显示关键数据
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.my_listview_item, null);
			ImageView iamge = (ImageView) view.findViewById(R.id.image);
			TextView title = (TextView) view.findViewById(R.id.title);
			ImageView badgeView = (ImageView) view.findViewById(R.id.ivMessage);

			title.setText(mListTitle[position]);
			iamge.setImageResource(mListImge[position]);

			// The preferences file is opened and scanned once for every row that is built, so all
			// three rows see the same point_100 result.
			SharedPreferences sharedPreferences = getSharedPreferences(
					"point_100", Activity.MODE_PRIVATE); // 实例化SharedPreferences对象
			// (第一步)
			Map<String, ?> sMap = sharedPreferences.getAll();// (第二步)
			Boolean point_100 = false;
			// Each stored value is read as a Base64 string holding a serialized object whose
			// toString is comma-separated; one that fails to decode is skipped. A first field of
			// "true" (in any case) on any one key is enough to set the flag, and later keys never
			// clear it.
			for (String key : sMap.keySet()) { // （第三步）
				String[] strings = null;
				try {
					// 读取对象
					byte[] base64Bytes = Base64.decode(
							(String) sMap.get(key), Base64.DEFAULT);
					ByteArrayInputStream bais = new ByteArrayInputStream(
							base64Bytes);
					ObjectInputStream ois = new ObjectInputStream(bais);
					strings = ois.readObject().toString().split(",");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (strings != null && strings[0].equalsIgnoreCase("true")) {
					point_100 = true;
				}
			}
			// loadObject may return null or "" when nothing is stored; both cases count as false,
			// and any other value is cast to Boolean, e.g. nothing stored → false, a stored true →
			// true.
			Boolean system_public = shareManager.loadObject("system","public") == null|| shareManager.loadObject("system","public").equals("") ? false:(Boolean) shareManager.loadObject("system","public");
			Boolean system_notice = shareManager.loadObject("system","notice") == null || shareManager.loadObject("system","notice").equals("") ? false:(Boolean) shareManager.loadObject("system","notice");
			Boolean group_group = shareManager.loadObject("group","group") == null || shareManager.loadObject("group","group").equals("") ? false:(Boolean) shareManager.loadObject("group","group");
			Boolean user_user = shareManager.loadObject("pushuser","user") == null || shareManager.loadObject("pushuser","user").equals("") ? false:(Boolean) shareManager.loadObject("pushuser","user");
			Boolean user_birthday = shareManager.loadObject("pushuser","birthday") == null || shareManager.loadObject("pushuser","birthday").equals("")? false:(Boolean) shareManager.loadObject("pushuser","birthday");
			Boolean user_ca = shareManager.loadObject("pushuser","ca") == null || shareManager.loadObject("pushuser","ca").equals("")? false:(Boolean) shareManager.loadObject("pushuser","ca");
			// Row 0's badge is an OR over five flags, so it stays visible until all of them are
			// false; rows 1 and 2 each follow a single flag.
			if (position == 0) {
				if (system_public || system_notice || point_100 || user_ca || user_birthday) {// 头像推送提示
					badgeView.setVisibility(View.VISIBLE);
				} else {
					badgeView.setVisibility(View.GONE);
				}
			} else if (position == 1) {
				if (group_group) {
					badgeView.setVisibility(View.VISIBLE);
				} else {
					badgeView.setVisibility(View.GONE);
				}
			} else if (position == 2) {
				if (user_user) {
					badgeView.setVisibility(View.VISIBLE);
				} else {
					badgeView.setVisibility(View.GONE);
				}
			} 
			return view;
		}
	}

	@Override
	public void onClick(View v) {
		// medal_1 is also routed here but has no case, so tapping it does nothing.
		switch (v.getId()) {
		case R.id.com_title_back:
			finish();
			break;
		}
	}
}
