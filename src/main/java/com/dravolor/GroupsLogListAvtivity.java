/*
 * Shows a group's activity log as a list, where each entry has a title, a time, text and a grid of
 * images. The log is fetched over HTTP with Volley in get_groupslog, which runs from onCreate and
 * again on every onResume. The parsed response replaces the shared bean, and updateView pushes its
 * log list into MyListAdapter. MyListAdapter builds one ImageGridViewAdapter per row for that
 * entry's image URLs. A long press on a row asks for confirmation, then del_log sends a delete
 * request for that row and reloads the list.
 */
package com.dravolor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dravolor.bean.ActivityLogBean;
import com.dravolor.bean.BaseBean;
import com.dravolor.constant.Constants;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.GsonUtil;
import com.dravolor.util.MenuGridView;
import com.dravolor.util.ToastUtil;
import com.dravolor.util.Util;
import com.dravolor.util.ViewFactory;
import com.dravolor.widget.AlertDialogCustom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupsLogListAvtivity extends Activity implements View.OnClickListener{
	private Context mContext;

	private ImageView com_title_2;
	private ListView mListView;
	private RequestQueue mSingleQueue;
	private MyListAdapter myAdapter = null;
	/**
	 * id is the group id taken from the launching intent; uid is the current user's id. Both are
	 * sent as query parameters on every request.
	 */
	private int id, uid;
	/**
	 * Holds the last successful list response. del_log and each row's image grid read the log
	 * entries from here by position.
	 */
	private ActivityLogBean bean = new ActivityLogBean();
	private ImageView imagview_logo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_groups_log);
		StatusBarCompat.compat(this, 0xFFEE2D2D);
		mContext = getBaseContext();
		// Integer.parseInt throws NumberFormatException if the stored uid is not a decimal
		// integer, so the activity cannot start without a numeric uid.
		uid = Integer.parseInt(Util.getUid(mContext));
		// If the intent has no "id" extra, the group id defaults to 0.
		id = getIntent().getIntExtra("id", 0);
		((TextView) findViewById(R.id.com_title_title)).setText("活动日志");
		ImageView com_title_back = (ImageView) findViewById(R.id.com_title_back);
		com_title_back.setOnClickListener(this);
		com_title_2 = (ImageView) findViewById(R.id.com_title_2);
		// The create button stays hidden until a loaded response marks the user as an admin (see
		// updateView).
		com_title_2.setVisibility(View.INVISIBLE);
		com_title_2.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.listview_log);
		myAdapter = new MyListAdapter(mContext);
		mListView.setAdapter(myAdapter);

		// position is final so the confirm button's listener can pass it to del_log after the
		// dialog closes. Returning true consumes the long press.
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){ //ListView长按事件 对话框的创建 进行删除

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   final int position, long itemId) {
				AlertDialogCustom dialog = new AlertDialogCustom(GroupsLogListAvtivity.this)
						.builder()
						.setTitle("温馨提示")
						.setMsg("确认删除该条日志？")
						.setNegativeButton(
								"取消", new View.OnClickListener() {

									@Override
									public void onClick(View v) {}

								})
						.setPositiveButton(
								"确认", new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										del_log(position);
									}

								});
				dialog.show();
				return true;
			}
		});


		// The queue must exist before get_groupslog runs, because that method adds its request to
		// this queue.
		mSingleQueue = Volley.newRequestQueue(getApplicationContext());
		get_groupslog();
	}

	/**
	 * Reloads the log each time the activity returns to the foreground, so entries added on the
	 * create screen appear without a manual refresh.
	 */
	@Override
	protected void onResume() {
		get_groupslog();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.com_title_back:
				finish();
				break;
			case R.id.com_title_2:
				// Passes the same group id on, so the create screen adds its entry to this group.
				Intent intent = new Intent(mContext, GroupsLogCreateAvtivity.class);
				intent.putExtra("id", id);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * Requests at most entries 0 to 100 of the group's log. Volley delivers the response on the
	 * main thread, so updateView can touch views directly.
	 */
	private void get_groupslog() {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, "http://"+ Constants.SERVER_NAME+"/api/moudle/group/get_group.php?action=list_log&id="+id+"&uid="
				+ uid + "&start=0&end=100", null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// A status of 0 or 1 counts as success. Any other status shows the
							// server's "info" text, or a fallback message when that text is blank.
							if (response.getInt("status") == 0
									|| response.getInt("status") == 1) {
								bean = GsonUtil.json2Bean(response.toString(),
										ActivityLogBean.class);
								updateView();
							} else {
								// If the response has no "info" key, getString throws
								// JSONException, which the catch below only prints. In that case
								// no toast is shown.
								if(response.getString("info") != null && response.getString("info").trim().length() > 0)
									Toast.makeText(mContext,
											response.getString("info"),
											Toast.LENGTH_SHORT).show();
								else
									Toast.makeText(mContext, "暂无", Toast.LENGTH_SHORT).show();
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
	}

	/**
	 * position indexes into bean.data.log from the last load. After the server answers, the list
	 * is fetched again so the positions match the server's data.
	 */
	private void del_log(final int position) {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, "http://"+Constants.SERVER_NAME+"/api/moudle/group/post_group.php?action=del_log&id="+id+"&uid="
				+ uid + "&group_log_id=" + bean.data.log.get(position).id,
				null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					BaseBean result = GsonUtil.json2Bean(
							response.toString(), BaseBean.class);
					ToastUtil.showToast(mContext, result.getInfo());
					get_groupslog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		mSingleQueue.add(jsonObjectRequest);
	}

	/**
	 * An is_admin value of 1 shows the create button, and any other value hides it.
	 */
	protected void updateView() {
		if(bean.data.is_admin == 1){
			com_title_2.setVisibility(View.VISIBLE);
		}
		else{
			com_title_2.setVisibility(View.INVISIBLE);
		}

		// A null log becomes an empty list, so getCount returns 0 instead of dereferencing null.
		if(bean.data.log != null){
			myAdapter.notifyDataSetChanged(bean.data.log);
		}else{
			List<ActivityLogBean.LogBean> log = new ArrayList<ActivityLogBean.LogBean>();
			myAdapter.notifyDataSetChanged(log);
		}
	}

	/**
	 * Feeds one log entry's image URLs into a grid. Tapping an image opens the gallery at that
	 * image.
	 */
	private class ImageGridViewAdapter extends BaseAdapter implements
			AbsListView.OnScrollListener {
		private List<String> list = new ArrayList<String>();
		private ViewHolder holder;
		private Context context;
		private View view;
		private GridView gridView;
		private int firstVisibleItem;
		private int visibleItemCount;
		/**
		 * Starts true and is cleared on the first scroll callback that reports at least one
		 * visible cell.
		 */
		private boolean isFirstEnter = true;

		public ImageGridViewAdapter(Context mContext, GridView noScrollgridview) {
			this.context = mContext;
			this.gridView = noScrollgridview;
			gridView.setOnScrollListener(this);
		}

		/**
		 * Replaces the list reference instead of copying it, then redraws the grid.
		 */
		public void notifyDataSetChanged(List<String> list) {
			this.list = list;
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_published_griditem, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.item_grida_image);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The tag records which image this cell shows. A recycled view gets a fresh tag each
			// bind, so the click handler reads the current index instead of a stale captured one.
			holder.imageView.setTag(position);
			ViewFactory.getImageView(holder.imageView,
					list.get(position));
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Sends the whole URL list along with the tapped index, so the gallery can
					// start at that image and page through the rest.
					bundle.putSerializable("img", (Serializable)list);
					Intent intent = new Intent(context,
							GalleryShowActivity.class);
					int position = (Integer) v.getTag();
					intent.putExtra("position", position);
					intent.putExtras(bundle);
					startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
			});
			holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});
			return convertView;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			this.firstVisibleItem = firstVisibleItem;
			this.visibleItemCount = visibleItemCount;
			// The flag changes at most once, from true to false.
			if (isFirstEnter && visibleItemCount > 0) {
				isFirstEnter = false;
			}
		}

		public class ViewHolder {
			public ImageView imageView;
		}
	}

	/**
	 * Binds each log entry to a row view, reusing inflated rows through the Viewholder stored in
	 * the view's tag.
	 */
	private class MyListAdapter extends BaseAdapter {
		public List<ActivityLogBean.LogBean> list = new ArrayList<ActivityLogBean.LogBean>();
		private Context context;
		private Viewholder holder = null;

		public MyListAdapter(Context mContext) {
			this.context = mContext;
		}

		/**
		 * Like the grid adapter, this keeps the given list by reference. updateView passes
		 * bean.data.log directly or an empty list.
		 */
		public void notifyDataSetChanged(List<ActivityLogBean.LogBean> list) {
			this.list = list;
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			if (convertView == null) {
				synchronized (GroupsLogListAvtivity.this) {
					convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_log, null);
					holder = new Viewholder();
					holder.textview_title = (TextView)convertView.findViewById(R.id.textview_title);
					holder.textview_time = (TextView)convertView.findViewById(R.id.textview_time);
					holder.textview_content = (TextView)convertView.findViewById(R.id.textview_content);
					holder.noScrollgridview = (MenuGridView)convertView.findViewById(R.id.noScrollgridview);
					convertView.setTag(holder);
				}
			} else {
				holder = (Viewholder) convertView.getTag();
			}

			holder.textview_title.setText(list.get(position).title);
			holder.textview_time.setText(list.get(position).createtime);
			holder.textview_content.setText(list.get(position).content);

			// Each bind creates a new grid adapter and registers it as the grid's scroll listener,
			// so a recycled row never keeps the previous entry's images.
			holder.gridviewAdapter = new ImageGridViewAdapter(mContext, holder.noScrollgridview);
			holder.noScrollgridview.setAdapter(holder.gridviewAdapter);
			holder.noScrollgridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,View view, int position, long id) {
					return false;
				}
			});
			// The image URLs come from bean.data.log at the same position. These are the same
			// entries as list whenever updateView passed bean.data.log.
			holder.gridviewAdapter.notifyDataSetChanged(bean.data.log.get(position).img);
			return convertView;
		}

		class Viewholder {
			private TextView textview_title;
			private TextView textview_time;
			private TextView textview_content;
			private MenuGridView noScrollgridview;
			private ImageGridViewAdapter gridviewAdapter;
		}
	}
}
