/*
 * Lists the user's collected pages, titles only, using Volley requests on a queue owned by this
 * activity. getCollectList runs on every resume and rebuilds the adapter from the server's "data"
 * array. A tap opens GlobalDetailActivity with the bean as the "gdb" extra. The swipe menu's
 * single red 删除 item sends a delete request and removes the row locally only when the reply's
 * status is 1. Both requests share ErrorListener, which shows a network toast.
 */
package com.dravolor.mine;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dravolor.GlobalDetailActivity;
import com.dravolor.R;
import com.dravolor.bean.GlobalDetailBean;
import com.dravolor.constant.Constants;
import com.dravolor.message.ActionBarActivity;
import com.dravolor.message.base.InjectView;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.swipemenulistview.SwipeMenu;
import com.dravolor.swipemenulistview.SwipeMenuCreator;
import com.dravolor.swipemenulistview.SwipeMenuItem;
import com.dravolor.swipemenulistview.SwipeMenuListView;
import com.dravolor.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收藏: the pages the user collected. A tap opens the page; the swipe menu's 删除 removes it on the
 * server.
 */
public class MyCollectActivity extends ActionBarActivity {
	@InjectView(id = R.id.com_title_back, click = "onClick")
	ImageView com_title_back;
	@InjectView(id = R.id.com_title_title)
	TextView com_title_title;
	@InjectView
	SwipeMenuListView listView;
	private ArrayAdapter<GlobalDetailBean> adapter;
	/**
	 * One queue per activity, created in onCreate and used by both the list and delete requests.
	 */
	private RequestQueue mSingleQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collect_activity);
		StatusBarCompat.compat(this, 0xFFEE2D2D);
		com_title_title.setText("我的收藏");
		mSingleQueue = Volley.newRequestQueue(getApplicationContext());
		// simple_list_item_1's root is a TextView, so the super view is cast and its text replaced
		// with the bean's title instead of the default toString text.
		adapter = new ArrayAdapter<GlobalDetailBean>(this, android.R.layout.simple_list_item_1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setText(getItem(position).title);
				return view;
			}
		};
		listView.setAdapter(adapter);
		listView.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(191, 13, 13)));
				// The 70 dp width is converted to pixels: at density 3.0 the button is 210 px
				// wide.
				deleteItem.setWidth((int) (70 * getResources().getDisplayMetrics().density));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		});
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// index is ignored because the menu has only one item; any menu tap deletes that
				// row.
				deleteCollect(adapter.getItem(position));
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyCollectActivity.this, GlobalDetailActivity.class);
				// Passing the bean as an extra compiles only because GlobalDetailBean is
				// Serializable or Parcelable.
				intent.putExtra("gdb", adapter.getItem(position));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on each resume so changes made on the detail page appear on return.
		getCollectList();
	}

	private void getCollectList() {
		mSingleQueue.add(new JsonObjectRequest(Constants.Collect_list_URL + Util.getUid(this), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The adapter is cleared before the status is checked, so a reply with
						// status other than 1 or with no data leaves the list empty.
						adapter.clear();
						JSONArray data = response.optJSONArray("data");
						if (response.optInt("status") == 1 && data != null) {
							for (int i = 0; i < data.length(); i++) {
								GlobalDetailBean gdb = new GlobalDetailBean();
								gdb.id = data.optJSONObject(i).optString("id");
								gdb.title = data.optJSONObject(i).optString("title");
								// from is filled with the title as well; the list response gives
								// no separate value for it.
								gdb.from = gdb.title;
								gdb.link_url = data.optJSONObject(i).optString("url");
								adapter.add(gdb);
							}
						}
					}
				}, new ErrorListener()));
	}

	private void deleteCollect(final GlobalDetailBean gdb) {
		// The id and uid are appended as raw text to Collect_delete_URL; for example, id "12"
		// gives the constant followed by "12&uid=" and the uid.
		mSingleQueue.add(new JsonObjectRequest(Constants.Collect_delete_URL + gdb.id + "&uid=" + Util.getUid(this), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The row is removed only on status 1; any other status leaves it in
						// place.
						if (response.optInt("status") == 1) {
							adapter.remove(gdb);
						}
						// The server's "info" text is shown for success and failure alike.
						Toast.makeText(MyCollectActivity.this, response.optString("info"), Toast.LENGTH_SHORT).show();
					}
				}, new ErrorListener()));
	}

	/**
	 * Shared by both requests; any Volley error gives the same network toast.
	 */
	private class ErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(MyCollectActivity.this, "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only the back button is wired to this method, so every call closes the screen.
	 */
	public void onClick(View v) {
		finish();
	}
}
