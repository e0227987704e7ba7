/*
 * Runs an EAP screen with three parts: a mood chart, a five-tile grid for recording today's mood,
 * and a six-tile grid of services. Each time the activity starts, Draw7Days requests the user's
 * recent mood records and redraws the chart. Tapping a mood tile animates it, sends its one-based
 * number to the server, and on success calls Draw7Days again so the chart picks up the new entry.
 * The service grid, the title buttons and two images open web pages through GlobalDetailActivity
 * or start other activities. Every network call goes through the one Volley queue created in
 * onCreate.
 */
package com.dravolor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dravolor.bean.GlobalDetailBean;
import com.dravolor.constant.Constants;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.ui.EAPChart;
import com.dravolor.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EAPActivity extends Activity implements View.OnClickListener {
	private Context mContext;
	private ImageView mImageView;
	private GridView mGridViewEAP;
	private GridView mGridView;
	private ImageView eap_map;
	private ImageView eap_line;
	private RequestQueue mSingleQueue;
	Animation scaleAnimation;
	/**
	 * Labels for the mood grid; index i labels the tile drawn from imageResEAP[i] and
	 * imageResEAPbg[i], so these three arrays must keep the same length and order.
	 */
	final String moodNames[] = { "开心", "悲痛", "平静", "愤怒", "生病" };
	private PictureAdapterHomeEAP myAdapterEAP = null;
	private int[] imageResEAP = { R.drawable.eap_01, R.drawable.eap_02,
			R.drawable.eap_03, R.drawable.eap_05, R.drawable.eap_04 };
	private int[] imageResEAPbg = { R.drawable.eap_bg_01, R.drawable.eap_bg_02,
			R.drawable.eap_bg_03, R.drawable.eap_bg_05, R.drawable.eap_bg_04 };
	private PictureAdapterHome myAdapter = null;
	private int[] imageRes = { R.drawable.eap_11, R.drawable.eap_12,
			R.drawable.eap_13, R.drawable.eap_14, R.drawable.eap_15,
			R.drawable.eap_16 };
	/**
	 * Labels for the service grid, paired by index with imageRes; GridViewItemOnClick also indexes
	 * this array by click position.
	 */
	private String[] menuNames = {"心理测评", "心理热线", "法律援助", "生活救助","健康知识","轻松一刻"};
	public static int menuselectEAP = 0;
	public static int menuselect = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eap_activity);

		StatusBarCompat.compat(this, 0xffee2d2d);
		mContext = getBaseContext();
		// The chart load and the mood posts both use this queue.
		mSingleQueue = Volley.newRequestQueue(getApplicationContext());
		// 标题栏返回键
		ImageView ImageBack = (ImageView) findViewById(R.id.com_title_back);
		ImageBack.setOnClickListener(this);
		((TextView) findViewById(R.id.com_title_title)).setText("EAP");

		// The right title button is only given an icon and a listener when HomeActivity.qb exists
		// and its wenjuan field is 1; otherwise taps on it reach no handler set here.
		if (HomeActivity.qb != null && HomeActivity.qb.wenjuan == 1) {
			// 标题栏右边 设置
			ImageView right = (ImageView) findViewById(R.id.com_title_right);
			right.setBackgroundResource(R.drawable.ask_image);
			right.setOnClickListener(this);
		}
		// 绑定onClick事件
		eap_map = (ImageView) findViewById(R.id.eap_map);
		eap_map.setOnClickListener(this);
		eap_line = (ImageView) findViewById(R.id.eap_line);
		eap_line.setOnClickListener(this);
		mGridViewEAP = (GridView) findViewById(R.id.eap_today);
		myAdapterEAP = new PictureAdapterHomeEAP(imageResEAP, mContext);
		mGridViewEAP.setAdapter(myAdapterEAP);
		mGridViewEAP.setOnItemClickListener(new GridViewItemOnClickEAP());

		mGridView = (GridView) findViewById(R.id.eap_heart);
		myAdapter = new PictureAdapterHome(imageRes, mContext);
		mGridView.setAdapter(myAdapter);
		mGridView.setOnItemClickListener(new GridViewItemOnClick());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 加载心理数据
		Draw7Days();
	}

	/**
	 * Fetches the mood records for the current uid and hands two parallel arrays, labels and mood
	 * values, to the chart; the chart is redrawn on success, on a non-1 status and on a parse
	 * error, but not on a network error.
	 */
	void Draw7Days() {
		final EAPChart myEAPChart = (EAPChart) findViewById(R.id.eap_chart);
		String url = Constants.EAP_get_URL + "&uid="
				+ Util.getUid(mContext);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				url, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Eight slots pre-filled with blank labels and zero moods, so slots the
						// server does not fill are still drawn as blanks.
						String[] date = { " ", " ", " ", " ", " ", " ", " ", " " };
						int[] moods = new int[8];
						try {
							int status = response.getInt("status");
							if (status == 1) {
								JSONArray array = response.getJSONObject("data")
										.getJSONArray("xinqing");
								int Length = array.length();
								JSONObject obj = new JSONObject();
								// 接口按日期倒序返回，逆序填入图表
								for (int i = 0; i < Length; i++) {
									obj = array.getJSONObject(i);
									// The server's first record goes into the last filled slot,
									// reversing its order: with 3 records, i = 0 fills slot 2 and
									// i = 2 fills slot 0.
									moods[Length - i - 1] = obj.getInt("eap");
									// Each "-" becomes 月 and the first five characters are
									// dropped, so a value shaped yyyy-MM-dd becomes MM月dd.
									date[Length - i - 1] = obj.getString("day")
											.replace("-", "月").substring(5);

								}
								// The slot just after the filled ones is set back to a blank
								// label.
								date[Length] = " ";
							}
							// A status other than 1 skips parsing and draws the all-blank
							// defaults.
							myEAPChart.setData(date, moods);
							myEAPChart.invalidate();
						} catch (Exception e) {
							e.printStackTrace();
							// On a parse failure the chart still draws whatever slots were filled
							// before the error.
							myEAPChart.setData(date, moods);
							myEAPChart.invalidate();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT)
								.show();
					}
				});
		mSingleQueue.add(jsonObjectRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			finish();
			break;
		case R.id.com_title_right:
			Intent menucIntent = new Intent(mContext, AskActivity.class);
			menucIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(menucIntent);
			break;
		case R.id.eap_map:
			// 心情地图
			GlobalDetailBean gdb = new GlobalDetailBean();
			gdb.from = "心情地图";
			gdb.title = "心情地图";
			gdb.link_url = Constants.EAP_Map_URL + Util.getUnitId(mContext);
			gdb.show_pic = false;
			Intent m_intent = new Intent(mContext, GlobalDetailActivity.class);
			m_intent.putExtra("gdb", gdb);
			m_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(m_intent);
			break;
		case R.id.eap_line://幸福路线
			GlobalDetailBean gdb1 = new GlobalDetailBean();
			gdb1.from = "幸福路线图";
			gdb1.title = "幸福路线图";
			gdb1.link_url = "http://prev.rabbitpre.com/apps/YOUR_APP_ID?stid=YOUR_STID&from=singlemessage&isappinstalled=0";
			gdb1.show_pic = false;
			Intent m_intent1 = new Intent(mContext, GlobalDetailActivity.class);
			m_intent1.putExtra("gdb", gdb1);
			m_intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(m_intent1);
			break;
		}
	}

	public class GridViewItemOnClickEAP implements AdapterView.OnItemClickListener {
		// 当GridView中的元素被按下的时候执行该方法，position指定当前选中的图片的位置
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The tapped tile plays the scale animation before the request is sent.
			scaleAnimation = AnimationUtils.loadAnimation(mContext,
					R.anim.eap_anim);
			view.startAnimation(scaleAnimation);
			// Grid positions start at 0 but the value sent starts at 1: tapping the first tile
			// sends 1, the fifth sends 5.
			String url = Constants.EAP_add_URL + (position + 1)
					+ "&uid=" + Util.getUid(mContext);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					url, null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								int status = response.getInt("status");
								// Status 0 shows the server's info text; status 1 shows it with a
								// points note and reloads the chart; any other status does
								// nothing.
								switch (status) {
								case 0:
									Toast.makeText(mContext,
											response.getString("info"),
											Toast.LENGTH_SHORT).show();
									break;
								case 1:
									Toast.makeText(
											mContext,
											response.getString("info") + ",领取积分5分",
											Toast.LENGTH_SHORT).show();
									Draw7Days();
									break;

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
	}

	public class GridViewItemOnClick implements AdapterView.OnItemClickListener {
		// 当GridView中的元素被按下的时候执行该方法，position指定当前选中的图片的位置
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions follow menuNames: 0 opens the assessment page, 3 the help page, 5
			// PlayWebViewActivity, and 1, 2 and 4 share the detail screen.
			switch (position) {
			// 心理测评
			case 0:
				GlobalDetailBean gdbx = new GlobalDetailBean();
				gdbx.from = "心理测评";
				gdbx.title = "心理测评";
				// The uid is appended straight onto the base address, so the page is specific to
				// the current user.
				gdbx.link_url = Constants.EAP_Psy
						+ Util.getUid(EAPActivity.this.mContext);
				gdbx.show_pic = false;
				Intent intentx = new Intent(EAPActivity.this.mContext,
						GlobalDetailActivity.class);
				intentx.putExtra("gdb", gdbx);
				intentx.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				EAPActivity.this.startActivity(intentx);

				break;
			// 生活救助
			case 3:

				GlobalDetailBean gdb = new GlobalDetailBean();
				gdb.from = "生活救助";
				gdb.title = "生活救助";
				gdb.link_url = Constants.EAP_help;
				gdb.show_pic = false;
				Intent intent = new Intent(mContext, GlobalDetailActivity.class);
				intent.putExtra("gdb", gdb);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

				break;
			case 5:
				// 轻松一刻
				Intent play_intent = new Intent(mContext, PlayWebViewActivity.class);
				play_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(play_intent);
				break;
			case 1:
			case 2:
			// These three tiles show their own menu name as a toast, then all open the same
			// EAPDetailActivity.
			case 4:
				// 点击后弹出提示
				Toast.makeText(mContext, menuNames[position], Toast.LENGTH_SHORT)
						.show();
				Intent news_intent = new Intent(mContext, EAPDetailActivity.class);
				news_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(news_intent);
				break;
			default:
				break;
			}
		};
	}

	// 适配器类
	class PictureAdapterHome extends BaseAdapter {
		// 定义Context
		private Context mContext;
		private LayoutInflater inflater;
		private int[] imageRes;

		public PictureAdapterHome(int[] imageRes, Context context) {
			mContext = context;
			inflater = LayoutInflater.from(context);
			this.imageRes = imageRes;
		}

		// 获取图片的个数
		public int getCount() {
			return imageRes.length;
		}

		// 获取图片在库中的位置
		public Object getItem(int position) {
			return position;
		}

		// 获取图片ID
		public long getItemId(int position) {
			return position;
		}

		// 获取图片视图
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused.
			convertView = inflater.inflate(
					R.layout.eap_heart_grid_item, null);
			ImageView bg = (ImageView) convertView
					.findViewById(R.id.ItemImageView);
			TextView menuName = (TextView) convertView
					.findViewById(R.id.menu_name);
			// 绑定数据
			bg.setImageResource(imageRes[position]);
			// Labels come from the outer menuNames array by position, so it must be at least as
			// long as imageRes.
			menuName.setText(menuNames[position]);

			return convertView;
		}
	}

	// 适配器类
	class PictureAdapterHomeEAP extends BaseAdapter {
		// 定义Context
		private Context mContext;
		private LayoutInflater inflater;
		private int[] imageRes;

		public PictureAdapterHomeEAP(int[] imageRes, Context context) {
			mContext = context;
			inflater = LayoutInflater.from(context);
			this.imageRes = imageRes;
		}

		// 获取图片的个数
		public int getCount() {
			return imageRes.length;
		}

		// 获取图片在库中的位置
		public Object getItem(int position) {
			return position;
		}

		// 获取图片ID
		public long getItemId(int position) {
			return position;
		}

		// 获取图片视图
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = inflater.inflate(
					R.layout.eap_today_grid_item, null);
			ImageView bg = (ImageView) convertView.findViewById(R.id.image);
			TextView menuName = (TextView) convertView.findViewById(R.id.name);
			// 绑定数据
			bg.setImageResource(imageRes[position]);
			menuName.setText(moodNames[position]);
			// The label's background comes from the outer imageResEAPbg array, indexed the same
			// way as the icon and name.
			menuName.setBackgroundResource(imageResEAPbg[position]);

			return convertView;
		}
	}
}
