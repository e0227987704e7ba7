/*
 * Shows one association's detail screen to the current user and lets them support it, leave or
 * dissolve it, and open its sub-pages. onCreate reads the user id and the gid extra, binds the
 * views, builds a Volley queue and calls get_groupsdetail. A status-1 reply replaces bean, and
 * updateView redraws the screen from it. onClick sends each tapped view to its action, and most
 * actions read bean.data, so they are ignored until a fetch has filled it. del_group and
 * exit_group each send one GET and close the screen on success, while the inner adapter lays out
 * the latest log's images and opens a gallery on tap.
 */
package com.dravolor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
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
import com.dravolor.widget.AlertDialogCustom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupsDetailMineAvtivity extends Activity implements OnClickListener {
	private ImageView com_title_2;
	private RelativeLayout rl_more;
	private RelativeLayout rl_introduction;
	private RelativeLayout rl_announcement;
	private RelativeLayout rl_rules;
	private RelativeLayout rl_license;
	private RelativeLayout rl_financial_publicity;
	private RelativeLayout rl_member;
	private RelativeLayout rl_satisfaction;
	private RelativeLayout rl_complains;
	private LinearLayout ll_log;
	private LinearLayout ll_agreement;

	private Button support_image;
	private TextView support_total;
	private ImageView imagview_logo;
	private TextView textview_name;
	private TextView textview_kouhao;
	private TextView textview_title;
	private TextView content;
	private TextView createtime;
	private TextView infor;
	private TextView gonggao;

	/**
	 * Holds the last successful detail response. Every click handler and updateView read bean.data
	 * from it, and get_groupsdetail replaces the whole object rather than updating its fields.
	 */
	private GroupsDetailBean bean = new GroupsDetailBean();
	/**
	 * Group id taken from the launching intent, defaulting to 0. It is sent as the id parameter of
	 * every request and passed on to the log and member screens.
	 */
	private int gid;
	private Context mContext;
	private RequestQueue mSingleQueue;
	private Button btn_function;
	/**
	 * Current user id, sent as the uid parameter on every request so that the server can report
	 * is_admin and is_support for this user.
	 */
	private int uid;

	private GridView noScrollgridview;
	/**
	 * Created once in onCreate; updateView later swaps its image list with the one from each new
	 * response.
	 */
	private ImageGridViewAdapter gridviewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_groups_detail);
		StatusBarCompat.compat(this, 0xFFEE2D2D);
		mContext = getBaseContext();
		// Integer.parseInt throws NumberFormatException if the stored uid is missing or not
		// numeric, so a stored numeric uid is a precondition for opening this screen.
		uid = Integer.parseInt(Util.getUid(mContext));
		Intent intent = getIntent();
		gid = intent.getIntExtra("gid",0);

		TextView textView = (TextView) findViewById(R.id.com_title_title);
		textView.setText("协会详情");
		com_title_2 = (ImageView) findViewById(R.id.com_title_2);
		// The edit icon stays invisible until updateView knows whether the user is an admin, so it
		// cannot be tapped before data arrives.
		com_title_2.setVisibility(ImageView.INVISIBLE);
		com_title_2.setOnClickListener(this);
		ImageView com_title_back = (ImageView) findViewById(R.id.com_title_back);
		com_title_back.setOnClickListener(this);
		rl_more = (RelativeLayout) findViewById(R.id.rl_more);
		rl_introduction = (RelativeLayout) findViewById(R.id.rl_introduction);
		rl_announcement = (RelativeLayout) findViewById(R.id.rl_announcement);
		rl_rules = (RelativeLayout) findViewById(R.id.rl_rules);
		rl_license = (RelativeLayout) findViewById(R.id.rl_license);
		rl_financial_publicity = (RelativeLayout) findViewById(R.id.rl_financial_publicity);
		rl_member = (RelativeLayout) findViewById(R.id.rl_member);
		rl_satisfaction = (RelativeLayout) findViewById(R.id.rl_satisfaction);
		rl_complains = (RelativeLayout) findViewById(R.id.rl_complains);
		ll_log = (LinearLayout) findViewById(R.id.ll_log);
		ll_agreement = (LinearLayout) findViewById(R.id.ll_agreement);
		// The log block and the agreement block start hidden; updateView shows the log block only
		// when the response carries a log.
		ll_log.setVisibility(LinearLayout.GONE);
		ll_agreement.setVisibility(LinearLayout.GONE);

		rl_more.setOnClickListener(this);
		rl_introduction.setOnClickListener(this);
		rl_announcement.setOnClickListener(this);
		rl_rules.setOnClickListener(this);
		rl_license.setOnClickListener(this);
		rl_financial_publicity.setOnClickListener(this);
		rl_member.setOnClickListener(this);
		rl_satisfaction.setOnClickListener(this);
		rl_complains.setOnClickListener(this);

		support_image = (Button) findViewById(R.id.support_image);
		support_total = (TextView) findViewById(R.id.support_total);
		support_image.setOnClickListener(this);
		imagview_logo = (ImageView) findViewById(R.id.imagview_logo);
		textview_name = (TextView) findViewById(R.id.textview_name);
		textview_kouhao = (TextView) findViewById(R.id.textview_kouhao);

		textview_title = (TextView) findViewById(R.id.textview_title);
		content = (TextView) findViewById(R.id.textview_content);
		createtime = (TextView) findViewById(R.id.textview_createtime);

		infor = (TextView) findViewById(R.id.textview_infor);
		gonggao = (TextView) findViewById(R.id.textview_gonggao);

		btn_function = (Button) findViewById(R.id.btn_function);
		// Placeholder label covering both roles until updateView sets the admin-specific or
		// member-specific text.
		btn_function.setText("我要退出/解散并删除协会");
		btn_function.setOnClickListener(this);
		
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		gridviewAdapter = new ImageGridViewAdapter(mContext,noScrollgridview);
		noScrollgridview.setAdapter(gridviewAdapter);

		// One queue serves this activity's requests, so the detail, support, exit and delete calls
		// all go through it.
		mSingleQueue = Volley.newRequestQueue(getApplicationContext());
		get_groupsdetail();
	}

	@Override
	protected void onResume() {
		// Refetching on every resume keeps counts and membership current after returning from
		// sub-screens; on first launch this runs right after the fetch in onCreate, and each reply
		// simply overwrites bean.
		get_groupsdetail();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Until bean.data is filled, every view except back and the log list is ignored, because
		// those branches dereference bean.data.
		if (bean.data == null && v.getId() != R.id.com_title_back && v.getId() != R.id.rl_more) {
			return;
		}
		switch (v.getId()) {
		case R.id.com_title_back:
			finish();
			break;
		case R.id.com_title_2:
			Intent intent_edit = new Intent(
					getApplicationContext(),
					GroupsEditAvtivity.class);
			Bundle bundle_edit = new Bundle();
			bundle_edit.putSerializable("bean", bean);
			intent_edit.putExtras(bundle_edit);
			// Request code 1 is matched in onActivityResult, which refetches the detail when the
			// edit screen returns RESULT_OK.
			startActivityForResult(intent_edit, 1);
			break;
		case R.id.btn_function:
			// The dialog text and the request it fires depend on is_admin: 1 dissolves the group
			// and 0 leaves it. Any other value shows no dialog at all.
			if (bean.data.is_admin == 1) {
				AlertDialogCustom dialog =  new AlertDialogCustom(this)
				.builder()
				.setTitle("温馨提示")
				.setMsg("确定解散并删除协会？")
				.setPositiveButton("确定",
						new OnClickListener() {
							public void onClick(View v) {
								del_group();
							}
						})
				.setNegativeButton("取消",
						new OnClickListener() {
							public void onClick(View v) {

							}
						});
				dialog.show();
			} else if (bean.data.is_admin == 0) {	
				AlertDialogCustom dialog =  new AlertDialogCustom(this)
				.builder()
				.setTitle("温馨提示")
				.setMsg("确定退出协会？")
				.setPositiveButton("确定",
						new OnClickListener() {
							public void onClick(View v) {
								exit_group();
							}
						})
				.setNegativeButton("取消",
						new OnClickListener() {
							public void onClick(View v) {

							}
						});
				dialog.show();
			}
			break;
		case R.id.support_image:
			// The local is_support flag prevents a request when the user has already supported the
			// group, but it is not changed here after a success, so the server's status 2 covers
			// repeat taps.
			if (bean.data.is_support == 1) {
				Toast.makeText(mContext, "您已经赞过啦~", Toast.LENGTH_SHORT).show();
			} else {
				JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
						Method.GET,
						"http://"
								+ Constants.SERVER_NAME
								+ "/api/moudle/group/post_group.php?action=support&id="
								+ gid + "&uid=" + uid, null,
						new Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									BaseBean baseBean = GsonUtil.json2Bean(
											response.toString(),
											BaseBean.class);
									// Status 0 means failure, 1 success and 2 already supported;
									// other values show nothing.
									if (response.getInt("status") == 0) {
										Toast.makeText(mContext, "失败咯~再试一次吧", Toast.LENGTH_SHORT).show();
									} else if (response.getInt("status") == 1) {
										Toast.makeText(mContext, "赞成功了~", Toast.LENGTH_SHORT).show();
										support_image.setBackgroundResource(R.drawable.team_praise_on);
										// The count is bumped locally instead of refetched. For
										// example, 5 becomes 6 on screen, and the next fetch
										// replaces it with the server's number.
										bean.data.support_number += 1;
										support_total.setText(bean.data.support_number+"");
									} else if (response.getInt("status") == 2) {
										Toast.makeText(mContext, "您已经赞过啦~", Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							// Network errors are dropped with no message, so a failed support tap
							// leaves the screen unchanged.
							@Override
							public void onErrorResponse(VolleyError arg0) {
							}
						});
				mSingleQueue.add(jsonObjectRequest);	
			}
			break;
		case R.id.rl_more:{
			Intent intent = new Intent(mContext, GroupsLogListAvtivity.class);
			intent.putExtra("id", gid);
			// FLAG_ACTIVITY_CLEAR_TOP makes an existing log list instance on the back stack come
			// to the front and finish the activities above it, instead of a new copy being
			// stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);}
			break;
		case R.id.rl_introduction:{
			Intent intent = new Intent(getApplicationContext(),
					WebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("content", bean.data.infor);
			// WebActivity receives the text under "content" and the heading under the key
			// "titile", spelled this way; the same pair of keys is used by the four other web
			// rows.
			bundle.putString("titile", "协会简介");
			intent.putExtras(bundle);
			startActivity(intent);	}
			break;
		case R.id.rl_announcement:{
			Intent intent = new Intent(getApplicationContext(),
					WebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("content",bean.data.gonggao);
			bundle.putString("titile", "活动公告");
			intent.putExtras(bundle);
			startActivity(intent);}
			break;
		case R.id.rl_rules:{
			Intent intent = new Intent(getApplicationContext(),
					WebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("content", bean.data.zhangcheng);
			bundle.putString("titile", "协会章程");
			intent.putExtras(bundle);
			startActivity(intent);	}
			break;
		case R.id.rl_license:{
			Intent intent = new Intent(getApplicationContext(),
					WebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("content", bean.data.tiaokuan);
			bundle.putString("titile", "免责条款");
			intent.putExtras(bundle);
			startActivity(intent);	}
			break;
		case R.id.rl_financial_publicity:{
			Intent intent = new Intent(getApplicationContext(),
					WebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("content", bean.data.caiwu);
			bundle.putString("titile", "财务公示");
			intent.putExtras(bundle);
			startActivity(intent);	}
			break;
		case R.id.rl_member:{
			Intent intent = new Intent(mContext, GroupsMemberListActivity.class);
			intent.putExtra("gid", gid);
			// The member list gets the admin flag so that it can decide on its own which member
			// actions to offer.
			intent.putExtra("is_admin", bean.data.is_admin);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);}
			break;
		case R.id.rl_satisfaction:{
			Intent intent = new Intent(getApplicationContext(),
					GroupSatisficationTestActivity.class);
			Bundle bundle = new Bundle();
			// These two screens take the group id from bean.data.id rather than from gid.
			bundle.putInt("id", bean.data.id);
			intent.putExtras(bundle);
			startActivity(intent);
		}
			break;
		case R.id.rl_complains:{
			Intent intent = new Intent(getApplicationContext(),
					GroupComplainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("id", bean.data.id);
			intent.putExtras(bundle);
			startActivity(intent);	}
			break;
		default:
			break;
		}
	}

	/**
	 * Asks the server to dissolve the group. The server's info text is shown in every case, but
	 * the screen finishes only on status 1; a network error shows nothing.
	 */
	private void del_group() {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET,
				"http://"
						+ Constants.SERVER_NAME
						+ "/api/moudle/group/post_group.php?action=del_group&id="
						+ gid + "&uid=" + uid, null,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							BaseBean baseBean = GsonUtil.json2Bean(
									response.toString(), BaseBean.class);
							if (response.getInt("status") == 1) {
								ToastUtil.showToast(mContext, baseBean.info);
								finish();
							} else {
								ToastUtil.showToast(mContext, baseBean.info);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {

					}
				});
		mSingleQueue.add(jsonObjectRequest);
	}

	/**
	 * Same flow as del_group with the exit_user action, which removes the current uid from the
	 * group.
	 */
	private void exit_group() {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET,
				"http://"
						+ Constants.SERVER_NAME
						+ "/api/moudle/group/post_group.php?action=exit_user&id="
						+ gid + "&uid=" + uid, null,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							BaseBean baseBean = GsonUtil.json2Bean(
									response.toString(), BaseBean.class);
							if (response.getInt("status") == 1) {
								ToastUtil.showToast(mContext, baseBean.info);
								finish();
							} else {
								ToastUtil.showToast(mContext, baseBean.info);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {

					}
				});
		mSingleQueue.add(jsonObjectRequest);
	}

	/**
	 * Loads the group detail for gid and uid. Only a status-1 reply with a data object replaces
	 * bean; any other reply or a network error keeps the previous bean and view.
	 */
	private void get_groupsdetail() {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Method.GET,
				"http://"
						+ Constants.SERVER_NAME
						+ "/api/moudle/group/get_group.php?action=search&id="
						+ gid + "&uid=" + uid, null,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getInt("status") == 1) {
								// The return value is discarded, but getJSONObject throws
								// JSONException when "data" is missing. That skips the parse and
								// updateView, so a status-1 reply without data never replaces
								// bean.
								response.getJSONObject("data");
								// The whole response, not just "data", is parsed, because
								// GroupsDetailBean wraps the payload in its data field.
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
					public void onErrorResponse(VolleyError arg0) {

					}
				});
		mSingleQueue.add(jsonObjectRequest);
	}

	/**
	 * Redraws every bound view from bean.data and must run only after bean.data is non-null. The
	 * support icon is only ever switched on, never back off.
	 */
	protected void updateView() {
		// Shown here for everyone and hidden again below when is_admin is 0; with any other
		// is_admin value it stays visible.
		com_title_2.setVisibility(ImageView.VISIBLE);
		com_title_2.setImageResource(R.drawable.register_answer);

		ViewFactory.getImageView(imagview_logo, bean.data.logo);
		if (bean.data.is_support == 1) {
			support_image.setBackgroundResource(R.drawable.team_praise_on);
		}
		support_total.setText(bean.data.support_number + "");
		textview_name.setText(bean.data.name);
		textview_kouhao.setText(bean.data.kouhao);

		createtime.setText(bean.data.builttime);

		infor.setText(bean.data.infor);
		gonggao.setText(bean.data.gonggao);
		// A null log hides the whole block. Otherwise its title, body and image URLs fill it, and
		// the grid gets the new list reference.
		if(bean.data.log == null){
			ll_log.setVisibility(LinearLayout.GONE);
		}else{
			ll_log.setVisibility(LinearLayout.VISIBLE);
			
			textview_title.setText(bean.data.log.title);
			content.setText(bean.data.log.content);
			
		        //多图片联网
				gridviewAdapter.notifyDataSetChanged(bean.data.log.img);
		}
		if (bean.data.is_admin == 1) {
			com_title_2.setVisibility(ImageView.VISIBLE);
			btn_function.setText("解散并删除协会");
		} else if (bean.data.is_admin == 0) {
			com_title_2.setVisibility(ImageView.INVISIBLE);
			btn_function.setText("我要退出");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refetches only for the edit screen's request code 1 with RESULT_OK, so the header
		// reflects any saved edits.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			get_groupsdetail();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Grid adapter over image URL strings. It registers itself as the grid's scroll listener and
	 * opens the full gallery when any cell is tapped.
	 */
	private class ImageGridViewAdapter extends BaseAdapter implements
			OnScrollListener {

		private int firstVisibleItem;
		private int visibleItemCount;
		private List<String> list = new ArrayList<String>();
		private Context context;
		private GridView gridView;

		/**
		 * Flips to false on the first onScroll call that reports a visible item, and stays false
		 * afterwards.
		 */
		private boolean isFirstEnter = true;
		private ViewHolder holder;
		private View view;

		/**
		 * Replaces the backing list with the caller's reference, not a copy, and then asks the
		 * grid to redraw; getCount and getItem read this list.
		 */
		public void notifyDataSetChanged(List<String> list) {
			this.list = list;
			super.notifyDataSetChanged();
		}

		public ImageGridViewAdapter(Context context, GridView noScrollgridview) {
			this.context = context;
			this.gridView = noScrollgridview;
			gridView.setOnScrollListener(this);
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a cell only when no recycled view is given, and keeps its ViewHolder in the
		 * view's tag. The view and holder fields are overwritten on every call, so they only
		 * describe the cell being built.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.item_published_griditem, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) view
						.findViewById(R.id.item_grida_image);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			// The position is stored on the image view because recycled cells are rebound, and the
			// click listener must read the cell's current position rather than the one it was
			// created with.
			holder.imageView.setTag(Integer.valueOf(position));

			ViewFactory.getImageView(holder.imageView, this.list.get(position));
			holder.imageView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("img", (Serializable) list);
					Intent intent = new Intent(context,
							GalleryShowActivity.class);
					// Tapping the third image sends position 2 together with the whole URL list,
					// so the gallery opens at that image.
					int position = (Integer) v.getTag();
					intent.putExtra("position", position);
					intent.putExtras(bundle);
					startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
			});
			return view;
		}

		public class ViewHolder {
			public ImageView imageView;

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		/**
		 * Records the first visible index and the number of visible cells on each scroll callback;
		 * nothing else in the adapter reads them.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			this.firstVisibleItem = firstVisibleItem;
			this.visibleItemCount = visibleItemCount;
			if (isFirstEnter && visibleItemCount > 0) {
				isFirstEnter = false;
			}
		}
	}

}
