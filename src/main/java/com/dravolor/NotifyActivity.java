/*
 * Shows a server-fetched list of notifications, lets the user filter it by year or by document
 * type, and pages through it with pull-to-refresh and pull-to-load. Every fetch goes through
 * HttpResClient.getNotcie with a uid, a start offset, an end value, a year, a type id, a type
 * string and a search text. Each of the three fetch methods stores its filter arguments in the
 * g-prefixed fields, so later refresh and load gestures repeat the same filter. getnotice and
 * getNoticeOnRefresh replace the list contents, while getNoticeOnLoad appends and uses the current
 * list size as the next start offset. Tapping a row opens NotifyDetailActivity with that row's
 * bean.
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravolor.bean.GlobalDetailBean;
import com.dravolor.bean.NotifyBean;
import com.dravolor.constant.Constants;
import com.dravolor.message.HttpResClient;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.swipyrefreshlayoutdome.view.SwipyRefreshLayout;
import com.dravolor.util.ShareManager;
import com.dravolor.util.Util;
import com.dravolor.util.spiner.AbstractSpinerAdapter;
import com.dravolor.util.spiner.CustemObject;
import com.dravolor.util.spiner.CustemSpinerAdapter;
import com.dravolor.util.spiner.SpinerPopWindow;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifyActivity extends Activity implements View.OnClickListener,
		SwipyRefreshLayout.OnRefreshListener {
	private ImageView mImageView;
	private SwipyRefreshLayout mSwipyRefreshLayout;
	private Context mContext;
	/**
	 * Mirrors the adapter's rows; its size is the start offset for the next page in onLoad, so it
	 * must stay in step with the adapter.
	 */
	List<NotifyBean> notifys = new ArrayList<NotifyBean>();
	private ListAdapter myListAdapter;
	// 第一个筛选按钮
	TextView year;
	// 第二个筛选按钮
	TextView type;
	// 第三个筛选按钮
	TextView all;
	/**
	 * Backing list for whichever drop-down is open. The year popup fills it with five years and
	 * the type popup fills it from the server; each item listener reads it by the selected
	 * position.
	 */
	private List<CustemObject> typeList = new ArrayList<CustemObject>();
	private AbstractSpinerAdapter<CustemObject> mAdapter;
	public static int menuselect = 0;
	public ShareManager shareManager;
	/**
	 * Filter used by the last fetch, replayed by onRefresh and onLoad. getnotice also writes it,
	 * so the year, type and all buttons change what later gestures load.
	 */
	int guid;
	String gyear;
	int gtid;
	String gstype;

	String gsinfo;
	int gstart;
	int gend;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_activity);
		StatusBarCompat.compat(this, 0xFFEE2D2D);

		mContext = getBaseContext();
		shareManager = new ShareManager(mContext);
		mAdapter = new CustemSpinerAdapter(this);
		// 后退按钮
		ImageView back = (ImageView) findViewById(R.id.com_title_back);
		back.setOnClickListener(this);

		// 标题

		TextView title = (TextView) findViewById(R.id.com_title_title);
		title.setText("通知栏");


		//detail_add

		ImageView tile_right = (ImageView) findViewById(R.id.com_title_right);
		tile_right.setBackgroundResource(R.drawable.detail_add);
		tile_right.setOnClickListener(this);
		// The add button appears only when Util.getAdmin returns "1", compared case-insensitively;
		// any other value hides it.
		if(Util.getAdmin(mContext).equalsIgnoreCase("1"))
		{
			tile_right.setVisibility(View.VISIBLE);
		}
		else
		{
			tile_right.setVisibility(View.GONE);
		}

		// 搜索
		ImageView nfc_search = (ImageView) findViewById(R.id.com_title_search);
		nfc_search.setVisibility(View.VISIBLE);
		nfc_search.setOnClickListener(this);

		// 第一个筛选按钮
		year = (TextView) findViewById(R.id.year);
		year.setText("年份 ▼");
		year.setOnClickListener(this);
		// 第二个筛选按钮
		type = (TextView) findViewById(R.id.type);
		type.setText("文种 ▼");
		type.setOnClickListener(this);
		// 第三个筛选按钮
		all = (TextView) findViewById(R.id.all);
		all.setOnClickListener(this);

		// 创建上拉刷新监听者
		mSwipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.my_SwipyRefreshLayout);
		mSwipyRefreshLayout.setFirstIndex(0);
		mSwipyRefreshLayout.setOnRefreshListener(this);
		ListView listView = (ListView) findViewById(R.id.notify_listView);
		myListAdapter = new ListAdapter(mContext);
		listView.setAdapter(myListAdapter);
		// Rows map one-to-one to adapter positions, so getItem(pos) returns the bean whose title
		// was tapped.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
									long id) {
				NotifyBean ndb = myListAdapter.getItem(pos);
				Intent intent = new Intent(mContext, NotifyDetailActivity.class);
				// Passing the bean as an extra requires NotifyBean to be Serializable or
				// Parcelable.
				intent.putExtra("ndb", ndb);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}

		});

	}
	@Override
	protected void onResume() {
		super.onResume();
		shareManager.storageObject(false, "system", "notice");
		// Runs on every resume, so returning from detail or release screens reloads the list. The
		// call uses end 200 and empty or zero filters, and Util.getUid must return a numeric
		// string or parseInt throws NumberFormatException.
		if (Constants.loginUser != null) {
			// 从网络获取通知放入集合
			getnotice(Integer.parseInt(Util.getUid(mContext)), 0, 200, "", 0,
					"", "");
		}
	}
	@Override
	public void onClick(View v)

	{
		// Dispatches on the clicked view's id; each case matches a view that onCreate registered
		// with this listener.
		switch (v.getId()) {
		case R.id.com_title_back: {
			finish();
			break;
		}
		case R.id.com_title_right: {

			Intent intent = new Intent(mContext,NotifyReleaseActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

			break;
		}
		case R.id.com_title_search: {
			GlobalDetailBean gdb = new GlobalDetailBean();
			gdb.id = "0";
			gdb.from = "搜索通知";
			// The search URL gets the current uid and an empty sinfo parameter appended;
			// GlobalSearchActivity receives it inside the gdb extra.
			gdb.link_url = Constants.Notify_search_url+"&uid="+Util.getUid(mContext)+"&sinfo="; // 封装url

			Intent searchI = new Intent(mContext, GlobalSearchActivity.class);
			searchI.putExtra("gdb", gdb);
			searchI.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(searchI);

			break;
		}
		case R.id.year: {
			final SpinerPopWindow yearPopWindow = new SpinerPopWindow(this);
			// 时间格式化
			Date d = new Date();
			// Formatting with "yyyy" gives the four-digit current year as a string, which the loop
			// below parses back to an int.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
			String dateNowStr = sdf.format(d);
			List<CustemObject> listt = new ArrayList<CustemObject>();
			// Cleared first because the type popup may have left server type names in the shared
			// list.
			typeList.clear();

			// 当前年份及之前四年
			CustemObject object = new CustemObject();
			object.data = dateNowStr;
			typeList.add(object);

			// Adds the four preceding years. For a current year Y the list reads Y, Y-1, Y-2, Y-3,
			// Y-4, five entries, newest first.
			for (int i = 1; i < 5; i++) {
				CustemObject object1 = new CustemObject();
				object1.data = (Integer.parseInt(dateNowStr) - i) + "";
				typeList.add(object1);
			}
			mAdapter.refreshData(typeList, 0);
			yearPopWindow.setAdatper(mAdapter);
			// Matches the popup width to the button it drops down from.
			yearPopWindow.setWidth(year.getWidth());
			yearPopWindow.showAsDropDown(year);
			yearPopWindow
					.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
						public void onItemClick(int pos) {
							year.setText(typeList.get(pos).data + " ▼");
							// Fetches with the chosen year, type id 0 and end 10. This also stores
							// gtid as 0, so a previously chosen type stops applying to later
							// refreshes.
							getnotice(Integer.parseInt(Util.getUid(mContext)),
									0, 10, typeList.get(pos).data, 0, "",
									"");
						}
					});
			break;
		}
		case R.id.type: {

			// The list is emptied before the asynchronous type request. getNoticeType appends into
			// it and attaches the adapter when the response arrives, after the popup is already
			// showing.
			typeList.clear();

			final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(this);

			getNoticeType(mSpinerPopWindow);
			mSpinerPopWindow.setWidth(type.getWidth());
			mSpinerPopWindow.showAsDropDown(type);
			mSpinerPopWindow
					.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
						public void onItemClick(int pos) {
							// The type id sent is the selected position plus one, so the first
							// entry sends 1. This relies on the server returning types in id
							// order.
							showChosenType(pos, 1);
							getnotice(Integer.parseInt(Util.getUid(mContext)),
									0, 10, "", pos + 1, "", "");
						}
					});
			break;
		}
		case R.id.all: {
			// Clears both filters by fetching with an empty year and type id 0, then restores both
			// button labels to their defaults.
			getnotice(Integer.parseInt(Util.getUid(mContext)), 0, 10, "", 0,
					"", "");
			type.setText("文种 ▼");
			year.setText("年份 ▼");
			break;
		}
		default:
			break;
		}

	}

	// 加载通知栏信息的方法
	private void getnotice(int uid, int start, int end, String year, int tid,
			String stype, String sinfo) {

		// Records the filter before the request so a refresh started before the response still
		// uses it.
		guid = uid;
		gyear = year;
		gtid = tid;
		gstype = stype;
		gsinfo = sinfo;
		// Both lists are emptied up front, so the list shows empty while loading and stays empty
		// if the request fails.
		notifys.clear();
		myListAdapter.clear();
		HttpResClient.getNotcie(uid, start, end, year, tid, stype, sinfo,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						// Unlike the refresh and load paths, this one does not check status.
						// optJSONArray returns null when "data" is missing or not an array, and
						// then no rows are added.
						JSONArray jsonArray = response.optJSONArray("data");
						if (jsonArray != null) {
							// Each field is read with opt methods, so a missing key yields 0 or an
							// empty string instead of an exception.
							for (int i = 0; i < jsonArray.length(); i++) {
								NotifyBean notifyBean = new NotifyBean();
								notifyBean
										.setId(jsonArray.optJSONObject(i)
												.optInt("id"));
								notifyBean.setUnit_name(jsonArray
										.optJSONObject(i)
										.optString("unit_name"));
								notifyBean
										.setUid(jsonArray.optJSONObject(i)
												.optInt("uid"));
								notifyBean.setUname(jsonArray.optJSONObject(i)
										.optString("name"));
								notifyBean
										.setTitle(jsonArray.optJSONObject(i)
												.optString("title"));
								notifyBean.setContent(jsonArray
										.optJSONObject(i)
										.optString("content"));
								notifyBean
										.setNumber(jsonArray.optJSONObject(i)
												.optString("number"));
								notifyBean
										.setImg(jsonArray.optJSONObject(i)
												.optString("img"));
								notifyBean.setLink_url(jsonArray
										.optJSONObject(i).optString("link_url"));
								notifyBean
										.setIs_link(jsonArray.optJSONObject(i)
												.optString("is_link"));
								notifyBean.setIs_up(jsonArray.optJSONObject(i)
										.optString("is_up"));
								notifyBean
										.setBuilttime(jsonArray
												.optJSONObject(i).optString(
														"builttime"));
								notifyBean.setCreatetime(jsonArray
										.optJSONObject(i)
										.optString("createtime"));
								notifyBean.setUpdatetime(jsonArray
										.optJSONObject(i)
										.optString("updatetime"));
								notifys.add(notifyBean);
							}
							// The adapter was cleared at the start, so adding the whole notifys
							// list makes the adapter equal to it.
							myListAdapter.addAll(notifys);
							myListAdapter.notifyDataSetChanged();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// Uses NotifyActivity.this rather than mContext because the toast is shown
						// from the activity's callback.
						Toast toast = Toast.makeText(NotifyActivity.this,
								"网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT);
						toast.show();
					}
				});

	}

	// 刷新加载数据之后绑定数据，部分代码同上。
	private void getNoticeOnRefresh(int uid, int start, int end, String year,
			int tid, String stype, String sinfo) {
		guid = uid;
		gyear = year;
		gtid = tid;
		gstype = stype;
		gsinfo = sinfo;
		notifys.clear();
		myListAdapter.clear();
		HttpResClient.getNotcie(uid, start, end, year, tid, stype, sinfo,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// Rows and the empty-data toast happen only when status is 1; the
						// refresh indicator stops on every response.
						if (response.optInt("status") == 1) {
							JSONArray jsonArray = response.optJSONArray("data");
							if (jsonArray != null) {
								for (int i = 0; i < jsonArray.length(); i++) {
									NotifyBean notifyBean = new NotifyBean();
									notifyBean.setId(jsonArray.optJSONObject(i)
											.optInt("id"));
									notifyBean.setUnit_name(jsonArray
											.optJSONObject(i).optString(
													"unit_name"));
									notifyBean.setUid(jsonArray.optJSONObject(i)
											.optInt("uid"));
									notifyBean.setUname(jsonArray
											.optJSONObject(i).optString("name"));
									notifyBean.setTitle(jsonArray
											.optJSONObject(i).optString("title"));
									notifyBean
											.setContent(jsonArray
													.optJSONObject(i)
													.optString("content"));
									notifyBean.setNumber(jsonArray
											.optJSONObject(i)
											.optString("number"));
									notifyBean.setImg(jsonArray.optJSONObject(i)
											.optString("img"));
									notifyBean.setLink_url(jsonArray
											.optJSONObject(i).optString(
													"link_url"));
									notifyBean.setIs_link(jsonArray
											.optJSONObject(i).optString(
													"is_link"));
									notifyBean.setIs_up(jsonArray
											.optJSONObject(i).optString("is_up"));
									notifyBean.setBuilttime(jsonArray
											.optJSONObject(i).optString(
													"builttime"));
									notifyBean.setCreatetime(jsonArray
											.optJSONObject(i).optString(
													"createtime"));
									notifyBean.setUpdatetime(jsonArray
											.optJSONObject(i).optString(
													"updatetime"));
									notifys.add(notifyBean);
								}
								myListAdapter.addAll(notifys);
								myListAdapter.notifyDataSetChanged();
							} else {
								Toast.makeText(mContext, "暂无数据",
										Toast.LENGTH_SHORT).show();
							}
						}
						// Ends the pull indicator on every successful response, whatever the
						// status.
						mSwipyRefreshLayout.setRefreshing(false);// 当加载完数据之后设置

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Toast toast = Toast.makeText(NotifyActivity.this,
								"网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT);
						toast.show();
						mSwipyRefreshLayout.setRefreshing(false);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						// Routes failures whose body is not JSON into the JSON overload with a
						// null body, so they also toast and stop the indicator.
						onFailure(statusCode, headers, throwable, (JSONObject) null);
					}
				});

	}

	// 加载成功方法，绑定数据。
	private void getNoticeOnLoad(int uid, int start, int end, String year,
			int tid, String stype, String sinfo) {

		guid = uid;
		gyear = year;
		gtid = tid;
		gstype = stype;
		gsinfo = sinfo;
		// Unlike the other two fetch methods, this one does not clear either list, so each page is
		// appended to the rows already shown.
		HttpResClient.getNotcie(uid, start, end, year, tid, stype, sinfo,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response.optInt("status") == 1) {
							JSONArray jsonArray = response.optJSONArray("data");
							if(jsonArray!=null)
							{
								for (int i = 0; i < jsonArray.length(); i++) {
									NotifyBean notifyBean = new NotifyBean();
									notifyBean.setId(jsonArray.optJSONObject(i)
											.optInt("id"));
									notifyBean.setUnit_name(jsonArray
											.optJSONObject(i).optString("unit_name"));
									notifyBean.setUid(jsonArray.optJSONObject(i)
											.optInt("uid"));
									notifyBean.setUname(jsonArray
											.optJSONObject(i).optString("name"));
									notifyBean.setTitle(jsonArray
											.optJSONObject(i).optString("title"));
									notifyBean
											.setContent(jsonArray.optJSONObject(i)
													.optString("content"));
									notifyBean.setNumber(jsonArray
											.optJSONObject(i).optString("number"));
									notifyBean.setImg(jsonArray.optJSONObject(i)
											.optString("img"));
									notifyBean.setLink_url(jsonArray
											.optJSONObject(i).optString("link_url"));
									notifyBean.setIs_link(jsonArray
											.optJSONObject(i).optString("is_link"));
									notifyBean.setIs_up(jsonArray.optJSONObject(i)
											.optString("is_up"));
									notifyBean.setBuilttime(jsonArray
											.optJSONObject(i).optString("builttime"));
									notifyBean.setCreatetime(jsonArray
											.optJSONObject(i).optString("createtime"));
									notifyBean.setUpdatetime(jsonArray
											.optJSONObject(i).optString("updatetime"));
									notifys.add(notifyBean);
									// Each bean goes into both lists so notifys.size() keeps
									// matching the row count. With 10 rows shown, the next load
									// starts at 10.
									myListAdapter.add(notifyBean);
								}
								myListAdapter.notifyDataSetChanged();
							}

						}
						else
						{
							// Any status other than 1 is treated as no more data.
							Toast.makeText(mContext, "没有数据啦~", Toast.LENGTH_SHORT).show();
						}

						// Stops the pull indicator whether or not rows were appended.
						mSwipyRefreshLayout.setRefreshing(false);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Toast toast = Toast.makeText(NotifyActivity.this,
								"网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT);
						toast.show();
						mSwipyRefreshLayout.setRefreshing(false);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						onFailure(statusCode, headers, throwable, (JSONObject) null);
					}
				});

	}

	// 筛选方法，获取文种
	public void getNoticeType(final SpinerPopWindow mSpinerPopWindow)
	{
		// Only failures whose error body is a JSON array reach this override and show the toast.
		HttpResClient.getNoticeType(new JsonHttpResponseHandler() {
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast toast = Toast.makeText(NotifyActivity.this, "网络不给力，请检查你的网络配置",
						Toast.LENGTH_SHORT);
				toast.show();
			}

			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Only status 1 fills the list; any other status leaves the popup with whatever
				// adapter it already has.
				int status = response.optInt("status");
				switch (status) {
				case 1:
					JSONArray jsonArray = response.optJSONArray("data");
					// Appends each type's "name" to typeList, which the caller emptied just before
					// this request.
					for (int i = 0; i < jsonArray.length(); i++) {
						CustemObject object = new CustemObject();
						object.data = jsonArray.optJSONObject(i).optString(
								"name");
						typeList.add(object);
					}
					// Attaching the adapter here is what makes the types appear in a popup that is
					// already on screen.
					mAdapter.refreshData(typeList, 0);
					mSpinerPopWindow.setAdatper(mAdapter);
					break;

				default:
					break;
				}
			}
		});

	}

	/**
	 * Sets the type button's label to the chosen entry followed by the arrow. ss values 1 and 2
	 * set the same text, and any other ss leaves the label unchanged.
	 */
	private void showChosenType(int pos, int ss) {
		// The label changes only when pos passes this range check.
		if (pos >= 0 && pos <= typeList.size()) {
			CustemObject value = typeList.get(pos);
			if (ss == 1) {

				type.setText(value.toString() + " ▼");
			} else if (ss == 2) {
				type.setText(value.toString() + " ▼");
			}
		}

	}

	/**
	 * Reloads the first page with start 0 and end 10 under the last stored filter; index is not
	 * used.
	 */
	@Override
	public void onRefresh(int index) {
		// 刷新
		getNoticeOnRefresh(guid, 0, 10, gyear, gtid, gstype, gsinfo);
	}

	/**
	 * Requests the next page starting at the number of rows already held, with end 10 and the
	 * stored filter.
	 */
	@Override
	public void onLoad(int index) {
		// loading
		getNoticeOnLoad(guid, notifys.size(), 10, gyear, gtid, gstype, gsinfo);
	}

	/**
	 * Passes resource 0 to ArrayAdapter because getView inflates its own row layout and never uses
	 * the default one.
	 */
	class ListAdapter extends ArrayAdapter<NotifyBean> {
		private Context mContext;

		public ListAdapter(Context context) {
			super(context, 0);
			mContext = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			NotifyBean notifyBean = getItem(position);

			// Builds a new row view on every call; convertView is not used.
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.notify_list_item, null);

			TextView titletv = (TextView) view.findViewById(R.id.title);
			TextView builttimetv = (TextView) view.findViewById(R.id.time);

			// Each row shows only the title and the builttime string, exactly as the server sent
			// them.
			titletv.setText(notifyBean.getTitle());
			builttimetv.setText(notifyBean.getBuilttime());
			return view;
		}
	}
}
