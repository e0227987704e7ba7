/*
 * Shows a paged list of message items for one category, fetched as JSON with Volley and parsed
 * into a MessageMoreBean held in mmb. onCreate reads the category id and title from the launching
 * intent, wires up the list, swipe layout and back button, then sends the first request. onRefresh
 * reloads the first page and replaces mmb, while onLoad asks for the next page starting at the
 * current item count and appends to mmb.data. The adapter reads mmb directly, so response handlers
 * call notifyDataSetChanged after changing it, and tapping a row opens GlobalDetailActivity with
 * that row's title and link.
 */
package com.dravolor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dravolor.bean.GlobalDetailBean;
import com.dravolor.bean.MessageMoreBean;
import com.dravolor.constant.Constants;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.swipyrefreshlayoutdome.view.SwipyRefreshLayout;
import com.dravolor.swipyrefreshlayoutdome.view.SwipyRefreshLayout.OnRefreshListener;
import com.dravolor.util.GsonUtil;
import com.dravolor.util.ViewFactory;

import org.json.JSONObject;

/**
 * 信息窗里页面
 *
 */
public class MessageMoreActivity extends Activity implements OnClickListener, OnRefreshListener {

	private LinearLayout BodyLayout;
	private Context mContext;
	private ImageView mImageView;//标题返回键
	private ImageView loadingImageView;//加载中图标的显示
	private LinearLayout loadingLinearLayout;
	private AnimationDrawable anim;
	private SwipyRefreshLayout mSwipyRefreshLayout;
	private RequestQueue mSingleQueue;//volley加载
	/**
	 * mmb is the list the adapter shows; mmbOnload only holds the latest next-page response until
	 * its items are merged into mmb.
	 */
	MessageMoreBean mmb,mmbOnload;//信息窗页面
	NewsListAdapter myNewsListAdapter;
	/**
	 * Category id put into each request URL; onCreate overwrites this default with the intent's
	 * "tid" extra.
	 */
	String tid="0";
	/**
	 * Static, so it is shared by every instance of this screen; each onCreate replaces it with the
	 * intent's "name" extra, and row taps pass it on as the detail page's source.
	 */
	static String titl="信息窗";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 tid = getIntent().getStringExtra("tid");
		 titl = getIntent().getStringExtra("name");
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		mSingleQueue = Volley.newRequestQueue(this.getApplicationContext());
		setContentView(R.layout.common_more_activity);
		StatusBarCompat.compat(this, 0xFFEE2D2D);//设置状态条颜色
		mContext = getBaseContext();
		//标题的响应
		ImageView ImageBack = (ImageView) findViewById(R.id.com_title_back);
		ImageBack.setOnClickListener(this);
		
		TextView title = (TextView) findViewById(R.id.com_title_title);
		title.setText(titl);
		
		// 下拉刷新上拉加载
		mSwipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.my_SwipyRefreshLayout);
		mSwipyRefreshLayout.setFirstIndex(0);
		mSwipyRefreshLayout.setOnRefreshListener(this);// 监听下拉刷新上拉加载事件
		// ListView的响应
		ListView mListView0 = (ListView) findViewById(R.id.more_listView);
		myNewsListAdapter = new NewsListAdapter(mContext);
		mListView0.setAdapter(myNewsListAdapter);
		mListView0.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				GlobalDetailBean gdb = new GlobalDetailBean(); 
				gdb.from = titl;
				gdb.title = mmb.data.get(arg2).title;// 正文标题
				gdb.link_url = mmb.data.get(arg2).link_url;
				Intent intent = new Intent(mContext, GlobalDetailActivity.class);
				intent.putExtra("gdb", gdb);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		// String.replace swaps the literal text tid=0 in the URL template for this category's id;
		// if that text is absent the URL is sent unchanged.
		JsonObjectRequest	jsonObjectRequest = new JsonObjectRequest(Constants.MESSAGE_more_URL.replace("tid=0", "tid="+tid), null,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject arg0) {
						mmb = GsonUtil.json2Bean(arg0.toString(),
								MessageMoreBean.class);
						
						// Only status 1 counts as data and triggers a list refresh; any other
						// status shows a toast instead.
						if (mmb.getStatus() == 1) {
							myNewsListAdapter.notifyDataSetChanged();
							
						}else{
							Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {

					}
				});
		mSingleQueue.add(jsonObjectRequest);
	}

	
	/*
	 * 点击事件的监听器
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.com_title_back://返回键
			finish();
			break;
		
	
		}

	}
	
	
	//自定义的ListView的adapter适配器
			class NewsListAdapter extends BaseAdapter {
				private Context mContext;
				public NewsListAdapter(Context context) {
					mContext = context;
				}

				/**
				 * Returns 0 until a response has been parsed, so the list renders empty before the
				 * first request completes.
				 */
				public int getCount() {
					return mmb!=null&&mmb.data!=null?mmb.data.size():0;
				}

				/**
				 * Returns the position rather than a bean; the click listener and getView read
				 * mmb.data by position instead.
				 */
				public Object getItem(int position) {
					return position;
				}

				public long getItemId(int position) {
					return position;
				}

				@Override
				public boolean areAllItemsEnabled() {
					return false;
				}

				/**
				 * Inflates a row and fills its title, image and build time from the bean at this
				 * position, with image loading delegated to ViewFactory.
				 */
				public View getView(final int position, View convertView, ViewGroup parent) {
					View view ;
					// 获得自定义的视图
					
						view = LayoutInflater.from(mContext).inflate(R.layout.common_more_list_item, null);
						ImageView iamge = (ImageView) view.findViewById(R.id.message_image);
						TextView title = (TextView) view.findViewById(R.id.title);//标题
						TextView time = (TextView) view.findViewById(R.id.time);
						title.setText(mmb.data.get(position).title);
						ViewFactory.getImageView(iamge, mmb.data.get(position).img);
						time.setText(mmb.data.get(position).builttime);
					return view;
				}
			}

			@Override
			public void onRefresh(int index) {
				JsonObjectRequest	jsonObjectRequestMessage = new JsonObjectRequest(Constants.MESSAGE_more_URL.replace("tid=0", "tid="+tid), null,
						new Listener<JSONObject>() {

							@Override// 重写父类提供的接口
							public void onResponse(
									JSONObject jsonObject) {
								mmb = GsonUtil.json2Bean(jsonObject.toString(),
										MessageMoreBean.class);
								if (mmb.getStatus() == 1) {
									myNewsListAdapter.notifyDataSetChanged();
								}else{
									// mmb has already been replaced by the failed response, so the
									// adapter is still notified to match its new count.
									myNewsListAdapter.notifyDataSetChanged();
									Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
								}
								// Both handlers clear the spinner, so it stops whether the request
								// succeeds or fails.
								mSwipyRefreshLayout.setRefreshing(false);
							}

						},new ErrorListener() { // 重写错误响应

							@Override
								public void onErrorResponse(VolleyError arg0) {
									mSwipyRefreshLayout.setRefreshing(false);
									Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
								}
						});
						mSingleQueue.add(jsonObjectRequestMessage);
			}

			@Override
			public void onLoad(int index) {
				// The next page's offset is the number of items already held: with 20 rows shown,
				// start=0 in the URL becomes start=20, and with no data yet it stays 0.
				int start = mmb!=null&& mmb.data!=null?mmb.data.size():0;
				JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Constants.MESSAGE_more_URL.replace("tid=0", "tid="+tid).replace("start=0", "start="+start), null,
						new Listener<JSONObject>() {

							@Override// 重写父类提供的接口
							public void onResponse(
									JSONObject jsonObject) {
								mmbOnload = GsonUtil.json2Bean(jsonObject.toString(),
										MessageMoreBean.class);
								if (mmbOnload.getStatus() == 1) {
									// If nothing has loaded yet, the next-page response becomes
									// the whole list; otherwise its items are appended, so rows
									// already on screen keep their positions.
									if (mmb == null || mmb.data == null)
										mmb = mmbOnload;
									else
										mmb.data.addAll(mmbOnload.data);
									myNewsListAdapter.notifyDataSetChanged();
								}else{
									Toast.makeText(mContext, "没有数据啦~", Toast.LENGTH_SHORT).show();
								}
								mSwipyRefreshLayout.setRefreshing(false);
							}

						},new ErrorListener() { // 重写错误响应

							@Override
								public void onErrorResponse(VolleyError arg0) {
									mSwipyRefreshLayout.setRefreshing(false);
									Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
								}
						});
						mSingleQueue.add(jsonObjectRequest);
			}
}
