/*
 * Lets the user search other users by keyword and add one as a contact. Each edit of searchView
 * clears the adapter and, for non-empty text, calls serachContacts. A reply whose keyword still
 * matches the field is parsed into User objects, turned into Friend rows and loaded into the
 * ContactsAdapter behind listView. Tapping a row sends addContacts with that row's id and reports
 * the server status as a toast. initView relies on the @InjectView fields already being set once
 * setContentView has run.
 */
package com.dravolor.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravolor.R;
import com.dravolor.bean.Friend;
import com.dravolor.bean.User;
import com.dravolor.constant.Constants;
import com.dravolor.message.ActionBarActivity;
import com.dravolor.message.HttpResClient;
import com.dravolor.message.adapter.ContactsAdapter;
import com.dravolor.message.base.InjectView;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.MyListView;
import com.dravolor.util.MySideBar;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchContactActivity extends ActionBarActivity {

	/**
	 * The click attribute names onClick, which is the only place in this class where the back
	 * button's tap is handled.
	 */
	@InjectView(id = R.id.com_title_back, click = "onClick")
	ImageView com_title_back;
	@InjectView
	MySideBar sideBar;
	@InjectView
	// 搜索用户
	public EditText searchView;
	TextView newCountView;
	@InjectView
	MyListView listView;
	private ContactsAdapter adapter;
	String searchText;
	Map<String, String> map = new HashMap<String, String>();

	List<Friend> friendTemps = new ArrayList<Friend>();
	List<User> userTemps = new ArrayList<User>();
	// 联系人
	private static List<Friend> friendList = new ArrayList<Friend>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_searchcontacts_activity);
		StatusBarCompat.compat(SearchContactActivity.this, 0xFFEE2D2D);
		initView();
		searchText = searchView.getText().toString();
	}

	public void initView() {
		adapter = new ContactsAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions run one ahead of the adapter's items, so position 1 maps to item
				// 0; the id read here is the uid set in serachContacts.
				addContacts(adapter.getItem(position - 1).id);
			}
		});
		// Returning true consumes the long press, so it does not also fire the item click.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				return true;
			}
		});
		searchView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// The adapter is cleared on every edit, so emptying the field leaves the list
				// empty, while non-empty text leaves it empty until the new reply fills it.
				adapter.clear();
				if (!s.toString().equals("")) {
					serachContacts(searchView.getText().toString());
				}

				adapter.notifyDataSetChanged();

			}
		});

	}

	/**
	 * 搜索联系人
	 * 
	 * @param keyword
	 */
	public void serachContacts(final String keyword) {
		// Cleared when the request is sent and again when its reply arrives.
		userTemps.clear();
		// Results arrive later through the handler, and several requests can be in flight while
		// the user types, which is why onSuccess compares keyword with the current field text.
		HttpResClient.searchContacts(Constants.loginUser.uid, keyword,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Toast.makeText(
								SearchContactActivity.this,
								"网络不给力，请检查你的网络配置",
								Toast.LENGTH_SHORT).show();
					}

					// Error bodies that parse as an object go to the array overload with null, so
					// both shapes show the same toast.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						onFailure(statusCode, headers, throwable, (JSONArray) null);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// A reply for a keyword no longer in the field is dropped.
						if (!keyword.equals(searchView.getText().toString())) {
							return;
						}
						int status = response.optInt("status");
						switch (status) {
						case 1:
							userTemps.clear();
							JSONArray jsonArray = response.optJSONArray("data");
							if (jsonArray != null) {
								for (int i = 0; i < jsonArray.length(); i++) {
									User user = new User();
									user.uid = jsonArray.optJSONObject(i)
											.optInt("id");
									user.jid = jsonArray.optJSONObject(i)
											.optString("jid");
									user.username = jsonArray.optJSONObject(i)
											.optString("username");
									user.realname = jsonArray.optJSONObject(i)
											.optString("realname");
									user.nickname = jsonArray.optJSONObject(i)
											.optString("nickname");
									user.unit_id = jsonArray.optJSONObject(i)
											.optInt("unit_id");
									user.unit_name = jsonArray.optJSONObject(i)
											.optString("unit_name");
									user.position = jsonArray.optJSONObject(i)
											.optString("position");
									user.fax_number = jsonArray.optJSONObject(i)
											.optString("fax_number");
									user.weight = jsonArray.optJSONObject(i)
											.optString("weight");
									user.height = jsonArray.optJSONObject(i)
											.optString("height");
									user.mobile = jsonArray.optJSONObject(i)
											.optString("mobile");
									user.email = jsonArray.optJSONObject(i)
											.optString("email");
									// Every backslash is removed from the head value before it is
									// stored.
									user.head = jsonArray.optJSONObject(i)
											.optString("head").replace("\\", "");
									user.sex = jsonArray.optJSONObject(i)
											.optString("sex");
									user.birthday = jsonArray.optJSONObject(i)
											.optString("birthday");
									userTemps.add(user);
								}
							}

							// One Friend per parsed user, in the same order; an empty or missing
							// data array yields an empty array and so an empty list.
							Friend[] users = new Friend[userTemps.size()];

							for (int i = 0; i < userTemps.size(); i++) {
								// The display name is the real name when it is non-empty, else the
								// username. The username is then stored as nickname in the first
								// case and as username in the second, so it lands in exactly one
								// of the two fields.
								if (userTemps.get(i).realname != null
										&& !userTemps.get(i).realname.equals("")) {
									users[i] = new Friend(
											userTemps.get(i).realname);
								} else {
									users[i] = new Friend(
											userTemps.get(i).username);
								}

								if (userTemps.get(i).realname != null
										&& !userTemps.get(i).realname.equals("")) {
									users[i].nickname = userTemps.get(i).username;
								} else {
									users[i].username = userTemps.get(i).username;
								}
								users[i].setUserHead(userTemps.get(i).head);
								users[i].setId(userTemps.get(i).uid);

							}
							friendList.clear();
							// Replaced with a new list copied from users, so the static field
							// holds only this reply's rows.
							friendList = new ArrayList<Friend>(
									Arrays.asList(users));
							adapter.clear();
							adapter.isAdd = true;
							adapter.addAll(users);
							adapter.notifyDataSetChanged();
							listView.onRefreshComplete();
							break;

						default:
							break;
						}
					}
				});

	}

	/**
	 * 添加好友
	 * 
	 * @param contact_id
	 */
	private void addContacts(int contact_id) {
		HttpResClient.addContacts(Constants.loginUser.uid, contact_id,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {

						super.onFailure(statusCode, headers, throwable,
								errorResponse);

						Toast.makeText(
								SearchContactActivity.this,
								"网络不给力，请检查你的网络配置",
								Toast.LENGTH_SHORT).show();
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
						// Status 1 confirms the add and 2 is ignored silently. Any other value,
						// including a missing status that optInt reads as 0, shows the
						// already-a-contact toast.
						int status = response.optInt("status");
						switch (status) {
						case 1:
							// 添加好友成功
							Toast.makeText(SearchContactActivity.this,
									"添加好友成功", Toast.LENGTH_SHORT).show();
							break;
						case 2:
							break;
						default:
							Toast.makeText(SearchContactActivity.this,
									"已经添加为联系人", Toast.LENGTH_SHORT).show();
							break;
						}

					}
				});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			finish();
			break;

		}
	}
}
