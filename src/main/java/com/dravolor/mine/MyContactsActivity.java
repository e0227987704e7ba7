/*
 * Shows the signed-in user's contacts from the server, sorted by pinyin, with search filtering,
 * swipe actions to edit a remark or delete a contact, and taps that open a detail screen. onCreate
 * builds the views and listeners through initView. Each onResume then clears friendList, the
 * adapter and userTemps and calls getContacts. Its success handler turns the JSON rows into User
 * objects, then into Friend objects, sorts them and refills both friendList and the adapter. A
 * remark edit is sent to the server and then reloads the whole list, while a confirmed delete
 * removes the single Friend locally.
 */
package com.dravolor.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dravolor.R;
import com.dravolor.bean.Friend;
import com.dravolor.bean.User;
import com.dravolor.constant.Constants;
import com.dravolor.message.ActionBarActivity;
import com.dravolor.message.HttpResClient;
import com.dravolor.message.adapter.ContactsAdapter;
import com.dravolor.message.base.InjectView;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.swipemenulistview.SwipeMenu;
import com.dravolor.swipemenulistview.SwipeMenuCreator;
import com.dravolor.swipemenulistview.SwipeMenuItem;
import com.dravolor.swipemenulistview.SwipeMenuListView;
import com.dravolor.util.MySideBar;
import com.dravolor.util.PinyinComparator;
import com.dravolor.util.PinyinUtils;
import com.dravolor.util.Util;
import com.dravolor.xmpp.XmppConnection;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyContactsActivity extends ActionBarActivity implements MySideBar.OnTouchingLetterChangedListener {

	@InjectView(click="onClick",id=R.id.com_title_back)
	ImageView com_title_back;
	
	@InjectView(click="onClick",id=R.id.com_title_right)				//search_btn
	ImageView com_title_right;
	
	@InjectView
	public EditText searchText;
	
	@InjectView
	SwipeMenuListView listView;
	@InjectView
	MySideBar sideBar;

	TextView newCountView;
	/**
	 * Static, so every instance of this screen shares one list. It is cleared and refilled on each
	 * reload.
	 */
	private static List<Friend> friendList = new ArrayList<Friend>();
	Map<String, String> map = new HashMap<String, String>();

	/**
	 * Scratch list for search matches. It is cleared on every non-empty search and then copied
	 * into the adapter.
	 */
	List<Friend> friendTemps = new ArrayList<Friend>();
	/**
	 * Collects the parsed User rows during getContacts. The success handler only appends, so every
	 * caller clears this list before fetching; otherwise rows from the previous fetch would be
	 * listed twice.
	 */
	List<User> userTemps = new ArrayList<User>();

	private ContactsAdapter adapter;

	/**
	 * Volley queue used only for delete requests; the list and remark calls go through
	 * HttpResClient instead.
	 */
	private RequestQueue mSingleQueue;
	private Context mContext;
	/**
	 * The remark dialog that is currently open. The OK and cancel listeners dismiss through this
	 * field, so opening another dialog replaces the reference.
	 */
	private Dialog dialog;
	private int itemPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_contacts);
		StatusBarCompat.compat(this, 0xFFEE2D2D);
		// Kept for creating the Volley queue and for the Util.getUid lookups.
		this.mContext = getBaseContext();
		mSingleQueue = Volley.newRequestQueue(mContext);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the screen, for example after the detail or search screen.
		// userTemps is cleared here because getContacts appends to it.
		friendList.clear();
		adapter.clear();
		userTemps.clear();
		getContacts();
	}

	public void initView() {
		searchText = (EditText) findViewById(R.id.searchText);
		listView = (SwipeMenuListView) findViewById(R.id.listView);
		sideBar = (MySideBar) findViewById(R.id.sideBar);
		// The letter bar starts hidden, but it is still wired to onTouchingLetterChanged below.
		sideBar.setVisibility(View.GONE);

		adapter = new ContactsAdapter(this);
		listView.setAdapter(adapter);

		com_title_right.setVisibility(View.VISIBLE);
		
		sideBar.setOnTouchingLetterChangedListener(this);

		// 装载查询更多按钮view
		View footView = LayoutInflater.from(this).inflate(R.layout.more_button,
				null);
		// The footer is added as not selectable. With no header, the positions passed to the item
		// listeners match adapter rows, except a tap on the footer itself.
		listView.addFooterView(footView, null, false);

		// Builds two buttons for each row. Their order sets the index seen in onMenuItemClick: 0
		// is remark and 1 is delete.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem remarkItem = new SwipeMenuItem(
						getApplicationContext());
				remarkItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
						0xCE)));
				// 46dp is converted to pixels, so at density 3.0 each button is 138 px wide.
				remarkItem.setWidth(dp2px(46));
				remarkItem.setTitle("备注");
				remarkItem.setTitleSize(18);
				remarkItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(remarkItem);
				
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(191, 13,
						13)));
				deleteItem.setWidth(dp2px(46));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(final int position, SwipeMenu menu,
					int index) {
				// position is the adapter's row, which may be filtered.
				final Friend friend = adapter.getItem(position);
				switch (index) {
				case 0:
					// Remark path. The confirm listener uses the friend captured at swipe time, so
					// the remark goes to that contact even if the list is filtered again before OK
					// is pressed.
					dialog = createAppDialog1(R.layout.failure_dialog,
							R.style.AvatarDialog, Gravity.CENTER);
					TextView cancel = (TextView)dialog.findViewById(R.id.cancelBtn);
					TextView okbtn = (TextView)dialog.findViewById(R.id.confirmBtn);
					TextView view = (TextView)dialog.findViewById(R.id.title);
					final EditText contentView = (EditText)dialog.findViewById(R.id.contentView);
					itemPosition = position;
					dialog.show();
					okbtn.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View arg0) {
							String ramrakString = contentView.getText().toString();
							// Empty input sends nothing and just closes the dialog.
							if(ramrakString != null && !ramrakString.equals("")){
								updateRemark(friend.id, ramrakString);
							}
							dialog.dismiss();
						}
					});
					cancel.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
						
					});
					break;
				case 1: // 删除联系人操作
					// The delete constant is joined directly with the friend id, then "&uid=" and
					// the current user id are appended.
					JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
							Constants.MyContacts_delete_URL
									+ friend.id
									+ "&uid=" + Util.getUid(mContext), null,
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									try {
										// Status 1 means the server deleted the contact. In both
										// branches the server's info text is shown.
										if (response.getInt("status") == 1) {
											// 服务器上删除好友成功,删除本地好友数据
											adapter.remove(friend);
											friendList.remove(friend);
											adapter.notifyDataSetChanged();
											Toast.makeText(getBaseContext(),
													response.getString("info"),
													Toast.LENGTH_LONG).show();
										} else {
											Toast.makeText(getBaseContext(),
													response.getString("info"),
													Toast.LENGTH_LONG).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {

								}
							});
					mSingleQueue.add(jsonObjectRequest);
					break;
				}
			}
		});
		// 监听单个item的点击
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Opens the detail screen with the row's id, nickname, username and head.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(MyContactsActivity.this,
						ContactsDeatilActivity.class);
				intent.putExtra("uid", adapter.getItem(position).id);
				intent.putExtra("chatName", adapter.getItem(position).nickname);
				intent.putExtra("realname", adapter.getItem(position).username);
				intent.putExtra("head", adapter.getItem(position).userHead);
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			// Opens the same remark dialog as a swipe. It returns true so the long press is
			// consumed and no click follows.
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				dialog = createAppDialog1(R.layout.failure_dialog,
						R.style.AvatarDialog, Gravity.CENTER);
				TextView cancel = (TextView)dialog.findViewById(R.id.cancelBtn);
				TextView okbtn = (TextView)dialog.findViewById(R.id.confirmBtn);
				TextView view = (TextView)dialog.findViewById(R.id.title);
				final EditText contentView = (EditText)dialog.findViewById(R.id.contentView);
				itemPosition = position;
				dialog.show();
				okbtn.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						String ramrakString = contentView.getText().toString();
						if(ramrakString != null && !ramrakString.equals("")){
							// Unlike the swipe path, the row is looked up by position when OK is
							// pressed, so it takes whatever Friend sits at that position at that
							// moment.
							updateRemark(adapter.getItem(position).id, ramrakString);
						}
						dialog.dismiss();
					}
				});
				cancel.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
					
				});
				return true;
			}

		});
		
		// 搜索联系人功能
		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int befor,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Non-empty text keeps the friends whose username or remark contains the text,
			// compared case-sensitively: "li" matches "lihua" but not "Lihua". Empty text clears
			// friendList and fetches again from the server rather than restoring a local copy.
			@Override
			public void afterTextChanged(Editable s) {
				adapter.clear();
				if (!s.toString().equals("")) {
					friendTemps.clear();
					for (Friend f : friendList) {
						if (f.username.contains(s.toString())
								|| f.remark.contains(s.toString())) {
							friendTemps.add(f);
						}
					}
					adapter.addAll(friendTemps);
				} else {
					friendList.clear();
					userTemps.clear();
					getContacts();
				}
				// In the empty-text branch the adapter stays empty until the asynchronous
				// getContacts success refills it.
				adapter.notifyDataSetChanged();
			}
		});

	}
	


	@Override
	public void onTouchingLetterChanged(String s) {

		// A match at index 0 also returns 0, the same as no match, so the list only scrolls when
		// the first match comes after the first entry.
		if (alphaIndexer(s) > 0) {
			int position = alphaIndexer(s);
			listView.setSelection(position);
		}
	}

	/**
	 * 获取输入字符的首字符在ListView中的位置(实现右侧列表字母排序列表滑动功能)
	 */
	public int alphaIndexer(String s) {
		int position = 0;
		// 根据当前输入法大写字母首次出现的位置定位
		for (int i = 0; i < XmppConnection.getInstance().getFriendBothList()
				.size(); i++) {
			String alpha = PinyinUtils
					.getPingYin(
							XmppConnection.getInstance().getFriendBothList()
									.get(i).username).toUpperCase();
			if (alpha.startsWith(s)) {
				position = i;
				break;
			}
		}

		return position;
	}

	/**
	 * 获取联系人
	 */
	public void getContacts() {
		HttpResClient.getMyContacts(Constants.loginUser.uid, 0, 300, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(MyContactsActivity.this, "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Forwards to the JSONArray variant so both failure shapes show the same toast.
				onFailure(statusCode, headers, throwable, (JSONArray) null);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				int status = response.optInt("status");
				// Only status 1 fills the list. Any other status leaves it as it was, which is
				// empty after the clearing done by callers.
				switch(status){
				case 1:
					JSONArray jsonArray = response.optJSONArray("data");
					if(jsonArray != null && jsonArray.length() > 0){
						
						for(int i=0; i<jsonArray.length(); i++){
							User user = new User();
							user.uid = jsonArray.optJSONObject(i).optInt("id");
							user.jid = jsonArray.optJSONObject(i).optString("jid");
							// The username is the jid's part before '@', so "abc@example" gives
							// "abc".
							user.username = jsonArray.optJSONObject(i).optString("jid").split("@")[0];
							user.realname = jsonArray.optJSONObject(i).optString("realname");
							// The server's remark is stored in nickname here and becomes the
							// Friend's remark below.
							user.nickname = jsonArray.optJSONObject(i).optString("remark");
							user.unit_id = jsonArray.optJSONObject(i).optInt("unit_id");
							user.unit_name = jsonArray.optJSONObject(i).optString("unit_name");
							user.position = jsonArray.optJSONObject(i).optString("position");
							user.fax_number = jsonArray.optJSONObject(i).optString("fax_number");
							user.weight = jsonArray.optJSONObject(i).optString("weight");
							user.height = jsonArray.optJSONObject(i).optString("height");
							user.mobile = jsonArray.optJSONObject(i).optString("mobile");
							user.email = jsonArray.optJSONObject(i).optString("email");
							user.head = jsonArray.optJSONObject(i).optString("head").replace("\\", "");
							user.sex = jsonArray.optJSONObject(i).optString("sex");
							user.birthday = jsonArray.optJSONObject(i).optString("birthday");
							userTemps.add(user);
						}
					}
					// The array is sized from all of userTemps, including any rows left from a
					// fetch that was not cleared first.
					Friend usersArray[] = new Friend[userTemps.size()];
					for(int i=0; i<userTemps.size(); i++){
						// The display name is realname when it is non-empty, otherwise the jid
						// username. When the realname is used, the jid username is kept in
						// nickname; otherwise it goes into username.
						if(userTemps.get(i).realname ==null ||userTemps.get(i).realname.equals("")){
							usersArray[i] = new Friend(userTemps.get(i).username);
						}else{
							usersArray[i] = new Friend(userTemps.get(i).realname);
						}
						if(userTemps.get(i).realname ==null ||userTemps.get(i).realname.equals("")){
							usersArray[i].username = userTemps.get(i).username;
						}else{
							usersArray[i].nickname = userTemps.get(i).username;
						}
						usersArray[i].setUserHead(userTemps.get(i).head);
						usersArray[i].setId(userTemps.get(i).uid);
						usersArray[i].setRemark(userTemps.get(i).nickname);
					}
					/* 将数组转换为list */
					Arrays.sort(usersArray, new PinyinComparator());
					friendList.clear();
					// friendList is replaced by a new list holding the sorted array. Because the
					// field is static, every instance of this screen sees the new list.
					friendList = new ArrayList<Friend>(Arrays.asList(usersArray));
					adapter.clear();
					adapter.addAll(friendList);
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
			
		});
	}


	public void updateRemark(int contact_id, String remark){
		// Sends the current uid, the contact id and the new remark. On status 1 it shows a toast
		// and reloads everything with the same clear-then-fetch sequence as onResume.
		HttpResClient.updateRemark(Util.getUid(mContext), contact_id,remark, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(MyContactsActivity.this, "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				onFailure(statusCode, headers, throwable, (JSONArray) null);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				int status = response.optInt("status");
				switch(status){
				case 1:
					Toast.makeText(MyContactsActivity.this, "修改备注成功", Toast.LENGTH_SHORT).show();
					friendList.clear();
					adapter.clear();
					userTemps.clear();
					getContacts();
					break;
				default:
					break;
				}
			}
			
		});
	}
	
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.com_title_back:
			this.finish();
			break;
		case R.id.com_title_right:		//搜索
			Intent intent = new Intent();
			intent.setClass(this, SearchContactActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Converts using the display density; the int cast drops the fraction, so 45dp at density 1.5
	 * gives 67.5, truncated to 67.
	 */
	protected int dp2px(int dpVal) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dpVal, getResources().getDisplayMetrics());
	}
}
