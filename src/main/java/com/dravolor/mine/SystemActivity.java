/*
 * Message list screen that merges stored notices with three fixed message entries and lets the
 * user open them, mark them as read or delete them all. On each onResume, show rebuilds
 * mListNotice from the point_100 preferences, decoding each value into a comma-separated record.
 * It then appends the notice, public and birthday messages read through ShareManager when they are
 * non-empty. MyListAdapter draws each row straight from mListNotice by position, so show refills
 * the list and the adapter together. Tapping a row writes its record back with the first field set
 * to false, and deleting clears five preference files before rebuilding the list.
 */
package com.dravolor.mine;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravolor.GlobalDetailActivity;
import com.dravolor.R;
import com.dravolor.bean.GlobalDetailBean;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.ShareManager;
import com.dravolor.widget.AlertDialogCustom;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SystemActivity extends Activity implements View.OnClickListener {
	private Context mContext;

	/**
	 * Built in onCreate; show and the click handlers use it to read and write message records.
	 */
	public ShareManager shareManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_activity);
		StatusBarCompat.compat(this, 0xffEE2D2D);
		TextView titleText = (TextView) findViewById(R.id.com_title_title);
		titleText.setText("我的消息");
		ImageView ImageRight = (ImageView) findViewById(R.id.com_title_right);
		ImageRight.setBackgroundResource(R.drawable.message_clear);
		ImageRight.setOnClickListener(this);
		
		shareManager = new ShareManager(this);
		headLayout = (LinearLayout) findViewById(R.id.headLayout);
		// The head section of the shared layout is hidden on this screen.
		headLayout.setVisibility(View.GONE);
		mContext = this;
		findViewById(R.id.com_title_back).setOnClickListener(this);
		findViewById(R.id.medal_1).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.myself_listView);
		// The adapter is created here but attached to the list only in show, which onResume calls.
		myAdapter = new MyListAdapter(mContext);

		ImageView medal = (ImageView) findViewById(R.id.medal_1);
		// Spins the medal around its X axis at 2000 ms per turn. setRepeatCount(3000) gives 3001
		// runs, about 6002 seconds of spinning in all.
		ObjectAnimator medalSpin = ObjectAnimator.ofFloat(medal,
				"rotationX", 0.0F, 360.0F);
		medalSpin.setDuration(2000);
		medalSpin.setRepeatMode(ValueAnimator.RESTART);
		medalSpin.setRepeatCount(3000);
		medalSpin.start();
	}

	MyListAdapter myAdapter = null;

	/**
	 * Rebuilds the list, reusing mListNotice or creating it and then clearing it, so repeated
	 * calls from onResume, after a tap or after a delete do not stack duplicate rows.
	 */
	void show() {
		if (mListNotice != null) {
			mListNotice.clear();
		} else {
			mListNotice = new ArrayList<Notice>();
		}

		shareManager.storageObject(false, "system", "public");
		shareManager.storageObject(false, "system", "notice");
		shareManager.storageObject(false, "pushuser", "birthday");
		SharedPreferences sharedPreferences = getSharedPreferences(
				"point_100", Activity.MODE_PRIVATE);
		Map<String, ?> sMap = sharedPreferences.getAll();

		// Rows follow the key order of the map returned by getAll, so this code does not fix the
		// order of the stored notices.
		for (String s : sMap.keySet()) {

			String[] strings = null;
			try {
				// Each value must be Base64 of a serialized object whose text is comma-separated; one
				// that fails to decode is skipped. Indexes 0 to 2 are read without a length check, so
				// every stored entry needs at least three fields.
				byte[] base64Bytes = Base64.decode((String) sMap.get(s),
						Base64.DEFAULT);
				ByteArrayInputStream bais = new ByteArrayInputStream(
						base64Bytes);
				ObjectInputStream ois = new ObjectInputStream(bais);
				strings = ois.readObject().toString().split(",");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A record that failed to decode leaves strings null and adds no row.
			if (strings == null)
				continue;
			messageString = strings[1];
			urlString = strings[2];
			if (messageString != null && messageString.equals("")) {
			}
			Notice notice = new Notice();
			notice.url = strings[2];
			notice.key = s;
			// Index 0 holds the state: only the text true, in any letter case, sets stats to true,
			// which turns on the ivMessage indicator for the row.
			if (strings[0].equalsIgnoreCase("true")) {
				notice.stats = true;
			} else {
				notice.stats = false;
			}
			notice.title = messageString;
			mListNotice.add(notice);
		}
		messagenotice = (String) shareManager.loadObject("notice", "message");
		messagepublic = (String) shareManager.loadObject("public", "message");
		messagebirthday = (String) shareManager
				.loadObject("birthday", "message");
		// Each fixed entry is added only when its stored text is non-null and non-empty. It always
		// comes after the point_100 rows, with stats true and an empty url.
		if (messagenotice != null && !messagenotice.equals("")) {
			Notice notice = new Notice();
			notice.url = "";
			notice.key = "notice";
			notice.stats = true;
			notice.title = messagenotice;
			mListNotice.add(notice);
		}
		if (messagepublic != null && !messagepublic.equals("")) {
			Notice notice = new Notice();
			notice.url = "";
			notice.key = "public";
			notice.stats = true;
			notice.title = messagepublic;
			mListNotice.add(notice);
		}
		if (messagebirthday != null && !messagebirthday.equals("")) {
			Notice notice = new Notice();
			notice.url = "";
			notice.key = "birthday";
			notice.stats = true;
			notice.title = messagebirthday;
			mListNotice.add(notice);
		}

		myAdapter.clear();
		myAdapter.addAll(mListNotice);
		mListView.setAdapter(myAdapter);
		// A new listener is set on each call to show, replacing the previous one.
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						messagenotice = (String) shareManager.loadObject(
								"notice", "message");
						messagepublic = (String) shareManager.loadObject(
								"public", "message");
						messagebirthday = (String) shareManager.loadObject(
								"birthday", "message");
						// Rows that have a url and are not one of the three fixed keys open that
						// url in GlobalDetailActivity. Every other row is only written back, and
						// then the list is rebuilt.
						if (!mListNotice.get(position).url.equals("")
								&& !mListNotice.get(position).key
										.equals("notice")
								&& !mListNotice.get(position).key
										.equals("public")
								&& !mListNotice.get(position).key
										.equals("birthday")) {
							GlobalDetailBean gdb = new GlobalDetailBean();
							gdb.from = "";
							gdb.title = "";
							gdb.link_url = mListNotice.get(position).url;
							Intent intent100 = new Intent(SystemActivity.this,
									GlobalDetailActivity.class);
							intent100.putExtra("gdb", gdb);
							intent100.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent100);
							// The record is rebuilt in the same field order that show splits on
							// (state, title, url, key), with the state set to false.
							String back = "false,"
									+ mListNotice.get(position).title + ","
									+ mListNotice.get(position).url + ","
									+ mListNotice.get(position).key;
							// No rebuild happens here; onResume calls show when the user comes
							// back from the detail page.
							shareManager.storageObject(back, "point_100",
									mListNotice.get(position).key);
						} else {
							String back = "false,"
									+ mListNotice.get(position).title + ","
									+ mListNotice.get(position).url + ","
									+ mListNotice.get(position).key;
							// Fixed entries are written under a name equal to their own key, while
							// the rest go back under point_100 with their preference key.
							if (mListNotice.get(position).key.equals("notice")
									|| mListNotice.get(position).key
											.equals("public")
									|| mListNotice.get(position).key
											.equals("birthday")) {
								shareManager.storageObject(back,
										mListNotice.get(position).key,
										mListNotice.get(position).key);
							} else {
								shareManager.storageObject(back, "point_100",
										mListNotice.get(position).key);
							}
							show();
						}
					}
				});
		myAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		show();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			finish();
			break;
		case R.id.medal_1:

			break;
		case R.id.com_title_right:
			AlertDialogCustom dialog = new AlertDialogCustom(this)
					.builder()
					.setTitle("温馨提示")
					.setMsg("确认删除记录？")
					.setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
						}
					})
					.setPositiveButton("确认", new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Each preference file is cleared with commit, which writes
							// synchronously, before show rebuilds the now-empty list.
							SharedPreferences prefs = getSharedPreferences(
									"point_100", Activity.MODE_PRIVATE);
							prefs.edit().clear().commit();
							prefs = getSharedPreferences("public", Activity.MODE_PRIVATE);
							prefs.edit().clear().commit();
							prefs = getSharedPreferences("notice", Activity.MODE_PRIVATE);
							prefs.edit().clear().commit();
							prefs = getSharedPreferences("birthday", Activity.MODE_PRIVATE);
							prefs.edit().clear().commit();
							prefs = getSharedPreferences("ca", Activity.MODE_PRIVATE);
							prefs.edit().clear().commit();
							show();
						}
					});
			dialog.show();
			break;
		}
	}

	/**
	 * The adapter's own items only set the row count. getView reads title and stats from
	 * mListNotice at the same position, so both must hold the same entries in the same order.
	 */
	public class MyListAdapter extends ArrayAdapter<Object> {
		private Context cxt;
		private int[] colors = new int[] { 0xFF626569, 0xFF4F5257 };

		public MyListAdapter(Context context) {
			super(context, 0);
			cxt = context;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;
			{
				// A fresh row is inflated on every call, and convertView is not reused.
				view = LayoutInflater.from(cxt).inflate(
						R.layout.my_listview_item, null);
				ImageView iamge = (ImageView) view.findViewById(R.id.image);
				iamge.setVisibility(View.GONE);
				TextView title = (TextView) view.findViewById(R.id.title);
				ImageView iv = (ImageView) view.findViewById(R.id.ivMessage);
				title.setText(mListNotice.get(position).title);
				if (mListNotice.get(position).stats) {
					// The indicator shows only for stored point_100 rows whose stats is true. The
					// three fixed entries never show it, even though show sets their stats to
					// true.
					if (!mListNotice.get(position).key.equals("notice")
							&& !mListNotice.get(position).key.equals("public")
							&& !mListNotice.get(position).key
									.equals("birthday")) {
						iv.setVisibility(View.VISIBLE);
					} else {
						iv.setVisibility(View.GONE);
					}
				} else {
					iv.setVisibility(View.GONE);
				}
			}
			return view;
		}
	}

	/**
	 * Backing list for the rows, shared by show, the item click handler and MyListAdapter.getView.
	 */
	private List<Notice> mListNotice = new ArrayList<Notice>();

	public List<Notice> noticeList = new ArrayList<Notice>();
	public ListView mListView;

	public Boolean point_100 = false;
	public Boolean system_public = false;

	/**
	 * One list row. key is the preference key for stored rows, or notice, public or birthday for
	 * the fixed ones, whose url is empty.
	 */
	class Notice {
		public String title;
		public String url;
		public String key;
		public Boolean stats;
	}

	public String urlString = "";
	public Boolean system_notice = false;
	public String messagepublic = "";
	public String messagenotice = "";
	public String messageString = "";
	public String messagebirthday = "";
	MyNewsActivity myThis;
	private LinearLayout headLayout;
	public Boolean user_ca = false;
	Boolean user_birthday = false;

}
