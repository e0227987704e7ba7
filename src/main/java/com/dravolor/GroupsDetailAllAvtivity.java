/*
 * Shows the detail screen for one group. onCreate reads the group id from the launching intent and
 * the user id from Util, routes the rows and buttons to this activity's onClick, and then
 * get_groupsdetail fetches the detail JSON through one Volley queue. A status-1 reply replaces
 * bean, and updateView fills the header, the like count and the optional latest log, whose image
 * URLs go to the inner grid adapter. Most rows pass fields from bean.data on to another screen, so
 * they wait for that reply; the like and join actions send their own GET requests with id and uid
 * and react to the returned status.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dravolor.bean.BaseBean;
import com.dravolor.bean.GroupsDetailBean;
import com.dravolor.constant.Constants;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.GsonUtil;
import com.dravolor.util.ToastUtil;
import com.dravolor.util.Util;
import com.dravolor.util.ViewFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupsDetailAllAvtivity extends Activity implements View.OnClickListener {
	private RequestQueue mSingleQueue;
	private Context mContext;
	/**
	 * Holds a placeholder until a status-1 detail reply replaces it. While its data is null,
	 * onClick ignores the taps that need it.
	 */
	private GroupsDetailBean bean = new GroupsDetailBean();
	private ImageView imagview_logo;
	private TextView textview_name, textview_kouhao, support_total;
	private TextView textview_title, gonggao, infor, content,
			 createtime;
	private Button support_image;
	/**
	 * Parsed once in onCreate and then sent as the uid query parameter in the detail, like and
	 * join URLs.
	 */
	private int uid;
	/**
	 * The group id from the "id" intent extra. It defaults to 0 when the extra is absent and is
	 * put into every request URL and into the log list intent.
	 */
	private int id;
	private RelativeLayout rl_more, rl_introduction, rl_announcement,
			rl_rules, rl_license, rl_financial_publicity, rl_member,
			rl_satisfaction, rl_complains;
	private LinearLayout ll_log;
	private CheckBox checkbox_agreement;
	private Button btn_agreement,btn_function;
	private GridView noScrollgridview;
	private ImageGridViewAdapter gridviewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_groups_detail);
		StatusBarCompat.compat(this, 0xFFEE2D2D);
		// The base context is reused for toasts, the grid adapter's inflater and the log list
		// intent.
		mContext = getBaseContext();
		// Integer.parseInt throws NumberFormatException if the stored uid is not a decimal
		// integer, which would stop onCreate here.
		uid = Integer.parseInt(Util.getUid(mContext));
		id = getIntent().getIntExtra("id", 0);
		TextView com_title_title = (TextView) findViewById(R.id.com_title_title);
		com_title_title.setText("协会详情");
		ImageView com_title_back = (ImageView) findViewById(R.id.com_title_back);
		com_title_back.setOnClickListener(this);
		ll_log = (LinearLayout) findViewById(R.id.ll_log);
		// The log block stays hidden until updateView finds a log in the reply.
		ll_log.setVisibility(View.GONE);
		rl_more = (RelativeLayout) findViewById(R.id.rl_more);
		rl_introduction = (RelativeLayout) findViewById(R.id.rl_introduction);
		rl_announcement = (RelativeLayout) findViewById(R.id.rl_announcement);
		rl_rules = (RelativeLayout) findViewById(R.id.rl_rules);
		rl_license = (RelativeLayout) findViewById(R.id.rl_license);
		rl_financial_publicity = (RelativeLayout) findViewById(R.id.rl_financial_publicity);
		rl_member = (RelativeLayout) findViewById(R.id.rl_member);
		rl_satisfaction = (RelativeLayout) findViewById(R.id.rl_satisfaction);
		// These three rows are hidden, but they still get the shared click listener below.
		rl_financial_publicity.setVisibility(View.GONE);
		rl_member.setVisibility(View.GONE);
		rl_satisfaction.setVisibility(View.GONE);
		rl_complains = (RelativeLayout) findViewById(R.id.rl_complains);
		rl_more.setOnClickListener(this);
		rl_introduction.setOnClickListener(this);
		rl_announcement.setOnClickListener(this);
		rl_rules.setOnClickListener(this);
		rl_license.setOnClickListener(this);
		rl_financial_publicity.setOnClickListener(this);
		rl_member.setOnClickListener(this);
		rl_satisfaction.setOnClickListener(this);
		rl_complains.setOnClickListener(this);
		imagview_logo = (ImageView) findViewById(R.id.imagview_logo);
		textview_name = (TextView) findViewById(R.id.textview_name);
		support_image = (Button) findViewById(R.id.support_image);
		support_total = (TextView) findViewById(R.id.support_total);
		support_image.setOnClickListener(this);
		textview_kouhao = (TextView) findViewById(R.id.textview_kouhao);
		textview_title = (TextView) findViewById(R.id.textview_title);
		content = (TextView) findViewById(R.id.textview_content);
		createtime = (TextView) findViewById(R.id.textview_createtime);
		infor = (TextView) findViewById(R.id.textview_infor);
		gonggao = (TextView) findViewById(R.id.textview_gonggao);
		checkbox_agreement = (CheckBox) findViewById(R.id.checkbox_agreement);
		btn_agreement = (Button) findViewById(R.id.btn_agreement);
		btn_function = (Button) findViewById(R.id.btn_function);
		// The join button follows the agreement checkbox: checking the box enables it and
		// unchecking disables it.
		checkbox_agreement
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						btn_function.setEnabled(isChecked);// 是否可用
					}
				});
		// Starts unchecked. The explicit setEnabled(false) below is needed as well, because
		// setChecked(false) on a box that is already unchecked does not fire the listener.
		checkbox_agreement.setChecked(false);
		btn_function.setEnabled(false);// 是否可用
		btn_agreement.setOnClickListener(this);
		btn_function.setOnClickListener(this);
		
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		// The adapter registers itself as the grid's scroll listener and starts with an empty
		// list, so the grid is empty until a log arrives.
		gridviewAdapter=new ImageGridViewAdapter(mContext, noScrollgridview);
		noScrollgridview.setAdapter(gridviewAdapter);
		
		

		// The queue is created before get_groupsdetail, which adds its request to it; the like and
		// join requests use the same queue later.
		mSingleQueue = Volley.newRequestQueue(getApplicationContext());
		get_groupsdetail();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle bundle;
		// These three actions need only id and uid, which are known from onCreate, so they run
		// before the detail has loaded; every other tap returns here while bean.data is null.
		if (bean.data == null && v.getId() != R.id.com_title_back && v.getId() != R.id.btn_function
				&& v.getId() != R.id.rl_more) {
			return;
		}
		switch (v.getId()) {
		case R.id.com_title_back:
			this.finish();
			break;
		case R.id.btn_function:
			application_for_admission();
			break;
		case R.id.support_image:
			// 协会点赞
			if (bean.data.is_support == 1) {
				Toast.makeText(mContext, "您已经赞过啦~", Toast.LENGTH_SHORT).show();
				return;
			}
			String support_url = "http://" + Constants.SERVER_NAME
					+ "/api/moudle/group/post_group.php?action=support&id="
					+ id + "&uid=" + uid;
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.GET, support_url, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								BaseBean baseBean = GsonUtil.json2Bean(
										response.toString(), BaseBean.class);
								// Status 1 switches the button image and raises the local count by
								// one without reloading the detail, and status 0 or 2 only shows a
								// toast. Any other status does nothing, and a reply without
								// "status" ends in the caught JSONException.
								if (response.getInt("status") == 0) {
									Toast.makeText(mContext, "失败咯~再试一次吧",
											Toast.LENGTH_SHORT).show();
								} else if (response.getInt("status") == 1) {
									Toast.makeText(mContext, "赞成功了~",
											Toast.LENGTH_SHORT).show();
									support_image
											.setBackgroundResource(R.drawable.team_praise_on);
									bean.data.support_number++;
									support_total.setText(bean.data.support_number
											+ "");
								} else if (response.getInt("status") == 2) {
									Toast.makeText(mContext, "您已经赞过啦~",
											Toast.LENGTH_SHORT).show();
									return;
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
		// Opens the log list with only the intent id, which is why this row works before the
		// detail arrives.
		case R.id.rl_more:
			intent = new Intent(mContext, GroupsLogListAvtivity.class);
			intent.putExtra("id", id);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.rl_introduction:
			// The four text rows all open WebActivity with the HTML or text in "content" and the
			// heading under the key "titile", which is spelled this way in all four.
			intent = new Intent(getApplicationContext(),WebActivity.class);
			bundle = new Bundle();
			bundle.putString("content", bean.data.infor);
			bundle.putString("titile","协会简介");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.rl_announcement:
			intent = new Intent(getApplicationContext(),WebActivity.class);
			bundle = new Bundle();
			bundle.putString("content", bean.data.gonggao);
			bundle.putString("titile","活动公告");
			intent.putExtras(bundle);
			startActivity(intent);	
			break;
		case R.id.rl_rules:
			intent = new Intent(getApplicationContext(),WebActivity.class);
			bundle = new Bundle();
			bundle.putString("content", bean.data.zhangcheng);
			bundle.putString("titile", "协会章程");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.rl_license:
			intent = new Intent(getApplicationContext(),WebActivity.class);
			bundle = new Bundle();
			bundle.putString("content", bean.data.tiaokuan);
			bundle.putString("titile", "免责条款");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.rl_financial_publicity:
			intent = new Intent(getApplicationContext(),WebActivity.class);
			bundle = new Bundle();
			bundle.putString("content", bean.data.caiwu);
			bundle.putString("titile", "财务公示");
			intent.putExtras(bundle);
			startActivity(intent);	
			break;
		// These two screens get the id from the loaded detail, not the intent id.
		case R.id.rl_satisfaction:
			intent = new Intent(getApplicationContext(), GroupSatisficationTestActivity.class);
			bundle = new Bundle();
			bundle.putInt("id", bean.data.id);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.rl_complains:
			intent = new Intent(getApplicationContext(), GroupComplainActivity.class);
			bundle = new Bundle();
			bundle.putInt("id", bean.data.id);
			intent.putExtras(bundle);
			startActivity(intent);	
			break;

		}
	}

	/**
	 * Sends the join request. It is reachable only after the agreement box enables btn_function.
	 * On status 1 it shows the server's info message and closes this screen; any other status
	 * shows the message and stays.
	 */
	private void application_for_admission() {
		String add_user = "http://" + Constants.SERVER_NAME
				+ "/api/moudle/group/post_group.php?action=add_user&id="
				+ id + "&uid=" + uid;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, add_user, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							BaseBean baseBean = GsonUtil.json2Bean(
									response.toString(), BaseBean.class);
							if (response.getInt("status") == 1) {
								ToastUtil.showToast(mContext,
										baseBean.info);
								finish();
							} else {
								ToastUtil.showToast(mContext,
										baseBean.info);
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
	 协会详情
	 */
	private void get_groupsdetail() {

		// Only a status-1 reply replaces bean and refreshes the views. Other statuses and network
		// errors leave the previous bean in place, so the data-dependent taps stay blocked on
		// first load.
		String detail_url = "http://" + Constants.SERVER_NAME
				+ "/api/moudle/group/get_group.php?action=search&id=" + id + "&uid=" + uid;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, detail_url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							int status = response.getInt("status");
							if (status == 1) {
								bean = GsonUtil.json2Bean(response.toString(),
										GroupsDetailBean.class);
								updateView();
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
	 * Runs on Volley's response callback after bean is replaced. It copies the loaded fields into
	 * the views and switches the like image on when is_support is 1; it never switches it back
	 * off.
	 */
	protected void updateView() {
		ViewFactory.getImageView(imagview_logo, bean.data.logo);
		textview_name.setText(bean.data.name);
		textview_kouhao.setText(bean.data.kouhao);
		createtime.setText(bean.data.builttime);
		infor.setText(bean.data.infor);
		gonggao.setText(bean.data.gonggao);
		if (bean.data.is_support == 1) {
			support_image.setBackgroundResource(R.drawable.team_praise_on);
		}
		support_total.setText(bean.data.support_number + "");
		// With no log the block is hidden; otherwise the log's title and content are shown and its
		// image list replaces the grid adapter's list.
		if (bean.data.log == null) {
			ll_log.setVisibility(View.GONE);
		} else {
			ll_log.setVisibility(View.VISIBLE);
			textview_title.setText(bean.data.log.title);
			content.setText(bean.data.log.content);
			gridviewAdapter.notifyDataSetChanged(bean.data.log.img);
		}
	}
	
	/**
	 * Shows the log's image URLs in the grid. Tapping an image opens GalleryShowActivity with the
	 * whole list and the tapped index.
	 */
	private class ImageGridViewAdapter extends BaseAdapter implements
    AbsListView.OnScrollListener {
		/**
		 * Starts empty so getCount returns 0 before any log is loaded; notifyDataSetChanged(List)
		 * later swaps in the log's list by reference.
		 */
		private List<String> list = new ArrayList<String>();
		private View view;
		private ViewHolder holder;
		private Context context;
		/**
		* 用于记录上一次第一个可见项的位置
		*/
		private int firstVisibleItem;
		/**
		* 是否第一次进入该界面
		*/
		private boolean isFirstEnter = true;
		private GridView gridView;
		/**
		 * Like firstVisibleItem, this is only written by onScroll.
		 */
		private int visibleItemCount;
		
		public ImageGridViewAdapter(Context mContext,GridView noScrollgridview) {
			this.context = mContext;
			this.gridView=noScrollgridview;
			// Registering here means every scroll of the grid goes to onScroll below.
			gridView.setOnScrollListener(this);
		}
		/**
		 * This overload takes the new list and then calls the base refresh, so the grid re-queries
		 * getCount and getView.
		 */
		public void notifyDataSetChanged(List<String> list) {
			this.list=list;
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
		public View getView(int position, View convertView, ViewGroup parent) {
     		// A new row is inflated only when no recycled view is given. Its ViewHolder is stored
     		// as the view's tag so a recycled row skips findViewById.
     		if (convertView == null) {
     			view = LayoutInflater.from(context).inflate(
     					R.layout.item_published_griditem, null);
     			holder = new ViewHolder();
     			holder.imageView = (ImageView) view.findViewById(R.id.item_grida_image);
     			view.setTag(holder);
     		} else {
     			view = convertView;
     			holder = (ViewHolder) view.getTag();
     		}
     		// The position is stored on the image itself, because the click listener reads the
     		// index from the tapped view rather than capturing it. For example, a tap on the third
     		// image sends position 2.
     		holder.imageView.setTag(position);
     		ViewFactory.getImageView(holder.imageView,list.get(position));
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
 					Bundle bundle = new Bundle();
 					// The list is passed whole as a Serializable extra, together with the tapped
 					// index, so the gallery can page through all of the log's images.
 					bundle.putSerializable("img", (Serializable) list);
 					Intent intent=new Intent(context, GalleryShowActivity.class);
 					int position = (Integer) v.getTag();
 					intent.putExtra("position",position);
 					intent.putExtras(bundle);
		  			startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
			});

			return view;
		}

		/**
		 * Caches the single image view of an inflated grid cell.
		 */
		public class ViewHolder {
			public ImageView imageView;
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
		               int visibleItemCount, int totalItemCount) {
		     this.firstVisibleItem = firstVisibleItem;
		     this.visibleItemCount = visibleItemCount;
		     // isFirstEnter turns false on the first scroll callback that reports at least one
		     // visible item, and it is never set back to true.
		     if (isFirstEnter && visibleItemCount > 0) {
		          isFirstEnter = false;
		     }
		 }
		
	}
}
