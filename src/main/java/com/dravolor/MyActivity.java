package com.dravolor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravolor.bean.User;
import com.dravolor.constant.Constants;
import com.dravolor.message.HttpResClient;
import com.dravolor.mine.MyCollectActivity;
import com.dravolor.mine.MyContactsActivity;
import com.dravolor.mine.MyInforActivity;
import com.dravolor.mine.MyNewsActivity;
import com.dravolor.mine.MyPointActivity;
import com.dravolor.mine.SettingActivity;
import com.dravolor.mine.UpdatePsdActivity;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.ui.CircleImageView;
import com.dravolor.util.ShareManager;
import com.dravolor.util.Util;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的tab
 * 
 */
public class MyActivity extends Activity implements View.OnClickListener{
	CircleImageView headview;
	TextView nameView;

	private ProgressDialog mPrgDlg;

	private LinearLayout headLayout;
	MyActivity myThis;

	private Context mContext;

	private TextView zhangH;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// dismiss can throw once the window is gone. Exceptions are ignored because the activity
		// is being destroyed anyway.
		if (mPrgDlg != null) {
			try {
				mPrgDlg.dismiss();
			} catch (Exception e) {

			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The right-hand title button from the shared title layout is not used on this tab.
		findViewById(R.id.com_title_right).setVisibility(View.GONE);// 隐藏右侧按钮
		// 个人信息
		if (Constants.loginUser != null) {
			if (Constants.loginUser.head != null) {
				ImageLoader.getInstance().displayImage(Constants.loginUser.head, headview);
			}
			// The name shows realname when it is non-null and non-empty. Otherwise it falls back
			// to username.
			if (Constants.loginUser.realname != null) {
				if (!Constants.loginUser.realname.equals("")) {
					nameView.setText(Constants.loginUser.realname);
				} else {
					nameView.setText(Constants.loginUser.username);
				}
			} else {
				nameView.setText(Constants.loginUser.username);
			}
		}

		// The adapter is set again on every resume so getView runs again and the message badge
		// reflects flags changed on other screens.
		mListView.setAdapter(myAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Positions follow the order of mListTitle: 0 password, 1 contacts, 2
						// points, 3 collection, 4 settings, 5 messages. Reordering the titles
						// means reordering these branches.
						if (position == 3) {
							Intent intent = new Intent(mContext, MyCollectActivity.class);
							// mContext is the base context, not this Activity, and starting an
							// activity from a non-Activity context requires
							// FLAG_ACTIVITY_NEW_TASK. The same applies to every launch on this
							// screen.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} else if (position == 0) {
							Intent intent = new Intent(mContext, UpdatePsdActivity.class);
							intent.putExtra("isLogin", true);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} else if (position == 1) {
							Intent intent = new Intent(mContext, MyContactsActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} else if (position == 2) {
							// The points screen is not opened directly. It opens only after
							// getUser gets status 1 and has replaced Constants.loginUser.
							getUser(Util.getUid(mContext));
						} else if (position == 4) {
							Intent intent = new Intent(mContext, SettingActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} else if (position == 5) {
							Intent intent = new Intent(mContext, MyNewsActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					}
				});
	}

	private ImageView homeSearch;

	/**
	 * mListTitle and mListImge are parallel arrays. getCount uses the title count, so mListImge
	 * must be at least as long as mListTitle.
	 */
	private String[] mListTitle = {"密码修改", "常用联系人", "我的积分", "我的收藏", "个人设置", "我的消息"};
	private int[] mListImge = {R.drawable.my_04, R.drawable.my_05, R.drawable.my_06, R.drawable.my_07, R.drawable.my_08, R.drawable.my_09};
	public ListView mListView;
	MyListAdapter myAdapter = null;
	private boolean HasNet = false;
	public ShareManager shareManager;
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_activity);
		// The colour is opaque ARGB and tints the status bar to match the title bar.
		StatusBarCompat.compat(this,0xffee2d2d);
		((TextView)findViewById(R.id.com_title_title)).setText("我的");
		shareManager = new ShareManager(MyActivity.this);
		nameView = (TextView) findViewById(R.id.name);
		// mContext is shared by the adapter and by every Intent this screen starts.
		mContext = getBaseContext();
		myThis = this;
		findViewById(R.id.com_title_back).setOnClickListener(this);
		headview = (CircleImageView) findViewById(R.id.head);

		headLayout = (LinearLayout) findViewById(R.id.headLayout);

		headview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				Intent intent = new Intent(mContext, MyInforActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		headLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				Intent intent = new Intent(mContext, MyInforActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		// 个人信息
		if (Constants.loginUser != null) {
			if (Constants.loginUser.head != null) {
				ImageLoader.getInstance().displayImage(Constants.loginUser.head, headview);
			}
			if (Constants.loginUser.realname != null) {
				if (!Constants.loginUser.realname.equals("")) {
					nameView.setText(Constants.loginUser.realname);
				} else {
					nameView.setText(Constants.loginUser.username);
				}
			} else {
				nameView.setText(Constants.loginUser.username);
			}
		}

		mListView = (ListView) findViewById(R.id.myself_listView);
		myAdapter = new MyListAdapter(mContext);
	}

	ProgressDialog showProgressDialog() {
		return ProgressDialog.show(this, null, getResources().getString(R.string.data_loading), true, true);

	}

	@Override
	public void onClick( View v ) {
		if (v.getId() == R.id.com_title_back) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		boolean result = false;
		switch (keyCode) {
			// Back always finishes this screen and reports the key as handled.
			case KeyEvent.KEYCODE_BACK:
				finish();
				result = true;
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}

	class MyListAdapter extends BaseAdapter {
		private int[] colors = new int[] { 0xff626569, 0xff4f5257};
		private Context mContext;

		public MyListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mListTitle.length;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public Object getItem( int position ) {
			return position;
		}

		@Override
		public long getItemId( int position ) {
			return position;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			// A fresh row is inflated on every call instead of reusing convertView, so each row's
			// badge state is always recomputed.
			View view = LayoutInflater.from(mContext).inflate(R.layout.my_listview_item, null);

			ImageView iamge = (ImageView) view.findViewById(R.id.image);
			TextView title = (TextView) view.findViewById(R.id.title);
			ImageView badgeView = (ImageView) view.findViewById(R.id.ivMessage);
			title.setText(mListTitle[position]);
			iamge.setImageResource(mListImge[position]);
			// The message badge shows if any stored notification flag is true. Otherwise it is
			// hidden.
			if(position==5){
				SharedPreferences sharedPreferences= getSharedPreferences("point_100", Activity.MODE_PRIVATE);
				Map<String,?> sMap = sharedPreferences.getAll();
				Boolean point_100 = false;
				// Each value in "point_100" must be a Base64 string of a serialized object whose
				// toString starts with "true" or "false" before the first comma. A value that is
				// not a String, or that fails to decode or deserialize, leaves strings null and is
				// skipped.
				for(String key : sMap.keySet()){
					String[] strings = null;
					try {
						byte[] base64Bytes = Base64.decode((String) sMap.get(key), Base64.DEFAULT);
						ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
						ObjectInputStream ois = new ObjectInputStream(bais);
						strings = ois.readObject().toString().split(",");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(strings != null && strings[0].equalsIgnoreCase("true")){
						point_100 = true;
					}
				}

				// Each flag is false when its stored value is null or "". Any other value must be
				// a Boolean, because the cast here is not guarded.
				Boolean system_public = shareManager.loadObject("system","public")!=null&&!shareManager.loadObject("system","public").equals("")?((Boolean)shareManager.loadObject("system","public")).booleanValue():false;
				Boolean system_notice = shareManager.loadObject("system","notice")!=null&&!shareManager.loadObject("system","notice").equals("")?((Boolean)shareManager.loadObject("system","notice")).booleanValue():false;

				Boolean group_group = shareManager.loadObject("group","group")!=null&&!shareManager.loadObject("group","group").equals("")?((Boolean)shareManager.loadObject("group","group")).booleanValue():false;

				Boolean user_user = shareManager.loadObject("pushuser","user")!=null&&!shareManager.loadObject("pushuser","user").equals("")?((Boolean)shareManager.loadObject("pushuser","user")).booleanValue():false;
				Boolean user_ca = shareManager.loadObject("pushuser","ca")!=null&&!shareManager.loadObject("pushuser","ca").equals("")?((Boolean)shareManager.loadObject("pushuser","ca")).booleanValue():false;
				Boolean user_birthday = shareManager.loadObject("pushuser","birthday")!=null&&!shareManager.loadObject("pushuser","birthday").equals("")?((Boolean)shareManager.loadObject("pushuser","birthday")).booleanValue():false;
					if(system_public||system_notice||group_group||user_user||user_ca||point_100||user_birthday){
						badgeView.setVisibility(View.VISIBLE);
					}else{
						badgeView.setVisibility(View.GONE);
					}
			}
			return view;
		}
	}



	/**
	 * 获取用户信息
	 */
	public void getUser(String uid) {
		// The request is asynchronous. Nothing opens until a response arrives, and a second tap
		// starts a second request.
		HttpResClient.getUser(uid, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess( int statusCode, Header[] headers, JSONObject response ) {
				super.onSuccess(statusCode, headers, response);
				// A missing status reads as 0, so it takes the same toast path as an explicit
				// failure.
				int status = response.optInt("status");
				switch (status) {
					case 0:
						Toast.makeText(MyActivity.this, response.optString("info"), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						User user = new User();
						user.uid = response.optInt("id");
						user.jid = response.optString("jid");
						user.unit_id = response.optInt("unit_id");
						user.unit_name = response.optString("unit_name");
						user.username = response.optString("username");
						user.nickname = response.optString("nickname");
						user.realname = response.optString("realname");
						user.height = response.optString("height");
						user.weight = response.optString("weight");
						user.mobile = response.optString("mobile");
						user.email = response.optString("email");
						// Backslashes in the head URL are removed before the URL is stored.
						user.head = response.optString("head").replace("\\", "");// 去掉转义用的反斜杠
						user.sex = response.optString("sex");
						user.birthday = response.optString("birthday");
						user.leader = response.optString("leader");
						user.is_ca = response.optString("is_ca");
						user.walk1 = response.optString("walk1");
						user.walk2 = response.optString("walk2");
						user.walk3 = response.optString("walk3");
						user.walk4 = response.optString("walk4");
						user.walk5 = response.optString("walk5");
						user.walk6 = response.optString("walk6");
						user.walk7 = response.optString("walk7");
						user.yesterday_walk_rank = response.optInt("yesterday_walk_rank");
						user.yesterday_walk_point = response.optInt("yesterday_walk_point");
						user.today_walk_rank = response.optInt("today_walk_rank");
						user.my_unit_rank = response.optInt("my_unit_rank");
						user.my_unit_walk_all_avg = response.optString("my_unit_walk_all_avg");
						user.point = response.optString("point");
						user.point_signin_day = response.optString("point_signin_day");
						user.point_rank = response.optInt("point_rank");
						user.is_signin = response.optInt("is_signin");
						user.is_eapin = response.optInt("is_eapin");
						user.is_questionin = response.optInt("is_questionin");
						user.is_walkin = response.optInt("is_walkin");
						user.is_ca_post = response.optInt("is_ca_post");
						user.is_ca_post_info = response.optString("is_ca_post_info");
						// The global login user is replaced before MyPointActivity starts, so that
						// screen reads the fresh point data.
						Constants.loginUser = user;
						Intent intent = new Intent(mContext, MyPointActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						break;
					default:
						Toast.makeText(MyActivity.this, response.optString("info"), Toast.LENGTH_SHORT).show();
						break;
				}
			}

			@Override
			public void onFailure( int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse ) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(MyActivity.this, "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
