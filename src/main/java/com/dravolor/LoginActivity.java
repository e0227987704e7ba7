/*
 * Logs a user in through a fixed chain of network calls. A login tap checks that both fields are
 * filled and shows a progress dialog that cannot be cancelled. It then calls getContacts, which
 * stores each returned contact in UserDbHelper. Only after that succeeds does it call Login, which
 * posts the credentials together with the JPush registration ID. On success Login builds and saves
 * the User, saves the credentials for prefilling, starts the XMPP login and opens HomeActivity.
 * Each failure path shows a toast and dismisses the shared dialog.
 */
package com.dravolor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.dravolor.bean.User;
import com.dravolor.bean.WalkBean;
import com.dravolor.constant.Constants;
import com.dravolor.message.ActionBarActivity;
import com.dravolor.message.HttpResClient;
import com.dravolor.message.base.InjectView;
import com.dravolor.message.dao.UserDbHelper;
import com.dravolor.pic.ui.util.Tool;
import com.dravolor.util.ShareManager;
import com.dravolor.util.Util;
import com.dravolor.util.XmppLoadThread;
import com.dravolor.xmpp.XmppConnection;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.sql.Date;
import java.text.SimpleDateFormat;

import org.jivesoftware.smackx.packet.VCard;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends ActionBarActivity implements View.OnClickListener {
	@InjectView(id=R.id.yesterday)
	TextView loginbtn;
	@InjectView(click="onClick", id=R.id.title_right)
	TextView title_right;
	@InjectView(click="onClick", id=R.id.forget_psd)
	TextView forget_psd;
	public  TextView nameText ;
	public  TextView pwdText;
	public  VCard vCard;
	/**
	 * name and pwd are first loaded from storage and then overwritten with the field text on each
	 * login tap. getContacts' success handler passes them to Login.
	 */
	public  String pwd ;
	public  String name ;
	private NetworkInfo info;
	private ImageView mImageView;
	private Context mContext;


	
	/**
	 * Created anew on each login tap. It is dismissed on every failure path and after Login's
	 * success handler runs.
	 */
	ProgressDialog mdialog ;
	private ShareManager shareManager ;
	
	private ConnectivityManager manger;
	/**
	 * JPush registration ID read in onCreate and sent with the Login request.
	 */
	private String registrationID ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_activity);
		mContext = getBaseContext();
		shareManager = new ShareManager(this);
		
		registrationID = JPushInterface.getRegistrationID(getApplicationContext());
		HomeActivity.needRegPush = false;
		// The ID is stored only when it is non-empty, so an earlier stored value is kept if JPush
		// has not assigned one yet.
		if (!registrationID.isEmpty())
            shareManager.storageObject(registrationID, "Login", "RegistrationID");
		
		final TextView title= (TextView) findViewById(R.id.title_right);
		title.setText("注册");
		TextView forget_psd= (TextView) findViewById(R.id.forget_psd);	
		nameText = (TextView) findViewById(R.id.log_text_name_content);
		pwdText = (TextView) findViewById(R.id.log_text_password_content);
		// These values come from Login's success handler. They are null before any successful
		// login, and the text fields then stay empty.
		name =(String) shareManager.loadObject("Login", "username");
		pwd =(String) shareManager.loadObject("Login", "password");
		if(name!=null)
			nameText.setText(name);
		if(pwd!=null)
			pwdText.setText(pwd);
	
		loginbtn.setOnClickListener(this);
		title.setOnClickListener(this);
		forget_psd.setOnClickListener(this);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();

		// Runs on every resume. When the relogin flag is set, it shows a toast and stays on this
		// screen. Otherwise, a non-empty USER_NAME, which loginAccount sets after a successful
		// XMPP login, sends the user straight to HomeActivity.
		boolean isRelogin = intent.getBooleanExtra("isRelogin", false);
		if(isRelogin){
			Tool.initToast(getApplicationContext(), "此账号已在别处登陆");
		}else if(Constants.USER_NAME!=null && !Constants.USER_NAME.equals("")){
			Intent itto = new Intent(LoginActivity.this, HomeActivity.class);
			startActivity(itto);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yesterday:
			// The text is read at tap time, so edits made after prefilling take effect.
			name = nameText.getText().toString();
			pwd = pwdText.getText().toString();
			if (TextUtils.isEmpty(name)) {
				Tool.initToast(this, "请输入您账号(必填)");
				return;
			}
			if (TextUtils.isEmpty(pwd)) {
				Tool.initToast(this, "请输入您的密码(必填)");
				return;
			}
			mdialog = ProgressDialog.show(this, "提示", "数据正在加载中,请稍候...");
			mdialog.setCancelable(false);
			// The dialog's content view is replaced with the custom loading layout after it has
			// been shown.
			mdialog.setContentView(R.layout.dialog_loadding);
			mdialog.setCanceledOnTouchOutside(false);
			mdialog.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.progress_dialog_style));
			mdialog.show();
			// Contacts are fetched first, and the login request is sent from their success
			// handler.
			getContacts();
			break;
		case R.id.title_right:// 跳转到注册界面
			Intent in = new Intent(mContext, RegActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(in);
			break;
		case R.id.forget_psd:// 跳转到忘记密码界面
			in = new Intent(mContext, ForgetPsdActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(in);
			break;
		}
	}

	/**
	 * load returns the XMPP login result and result receives it. The static USER_NAME, PWD and JID
	 * are set only when that result is true, and onResume checks USER_NAME.
	 */
	private void loginAccount(String userName, String password) {
		new XmppLoadThread(this) {

			@Override
			protected Object load() {
				return XmppConnection.getInstance().login(userName, password);
			}

			@Override
			protected void result(Object object) {
				if (((Boolean) object).booleanValue()) {
					Constants.USER_NAME = userName;
					Constants.PWD = password;
					Constants.JID = XmppConnection.getFullUsername(userName);
				}
			}
		};
	}
	
	
	public void Login(String username, final String password) {
		HttpResClient.Login(username,password, registrationID,new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				// optInt returns 0 when "status" is missing, so a reply without it is reported as
				// a wrong account or password.
				int status = response.optInt("status");
				
				switch (status) {
				case 0:
					Toast.makeText(LoginActivity.this, "账户或密码错误" , Toast.LENGTH_SHORT).show();
					break;
				case 1:
					User user = new User();
					user.uid = response.optInt("id");
					user.jid = response.optString("jid");
					user.unit_id = response.optInt("unit_id");
					user.admin = response.optInt("admin");

					user.unit_name = response.optString("unit_name");
					user.username =  username;
					user.nickname = response.optString("nickname");
					user.realname = response.optString("realname");
					user.height = response.optString("height");
					user.weight = response.optString("weight");
					user.mobile = response.optString("mobile");
					user.email = response.optString("email");
					user.head = response.optString("head");
					user.sex = response.optString("sex");
					user.birthday = response.optString("birthday");
					user.leader = response.optString("leader");
					user.is_ca = response.optString("is_ca");
					
					user.walk1 	= response.optString("walk1");
					user.walk2 	= response.optString("walk2");
					user.walk3 	= response.optString("walk3");
					user.walk4 	= response.optString("walk4");
					user.walk5 	= response.optString("walk5");
					user.walk6 	= response.optString("walk6");
					user.walk7 	= response.optString("walk7");
					//----初始化步数
					WalkBean wb = Util.loadWalkDate(mContext);
					// walk7 is parsed as a double and then truncated, so "1234.9" becomes 1234.
					// tamp holds seconds, not milliseconds.
					wb.total = (long) Double.parseDouble(user.walk7);
					wb.tamp = System.currentTimeMillis()/1000;
					Util.saveWalkDate(mContext, wb);
					//--------------
					user.yesterday_walk_rank = response.optInt("yesterday_walk_rank");
					user.yesterday_walk_point = response.optInt("yesterday_walk_point");
					user.today_walk_rank = response.optInt("today_walk_rank");
					user.my_unit_rank = response.optInt("my_unit_rank");
					user.my_unit_walk_all_avg = response.optString("my_unit_walk_all_avg");
					user.point = response.optString("point");
					user.point_rank = response.optInt("point_rank");
					user.point_signin_day = response.optString("point_signin_day");
					user.is_signin = response.optInt("is_signin");
					user.is_eapin = response.optInt("is_eapin");
					user.is_questionin = response.optInt("is_questionin");
					user.is_walkin = response.optInt("is_walkin");
					user.is_ca_post = response.optInt("is_ca_post");
					user.is_ca_post_info = response.optString("is_ca_post_info");
									
					// Any existing row for this jid is deleted before saveUser, so the stored row
					// is replaced rather than duplicated.
					UserDbHelper.getInstance(mContext).delUser(user.jid);
					// The user is kept in three places: the static Constants.loginUser,
					// ShareManager and the local database. The credentials are saved so that
					// onCreate can prefill them next time.
					Constants.loginUser = user;
					shareManager.storageObject(user, "user", "userinfo");               
                    UserDbHelper.getInstance(LoginActivity.this).saveUser(user);
                    shareManager.storageObject(username, "Login", "username");
                    shareManager.storageObject(password, "Login", "password");
                    			
					// When the user is already signed in today, today's date is saved in
					// zero-padded yyyy-MM-dd form. java.sql.Date extends java.util.Date, so the
					// formatter accepts it.
					if(user.is_signin==1){
				    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");        
				    	Date curDate = new Date(System.currentTimeMillis());//获取当前时间        
				    	String str = formatter.format(curDate);   
						Util.saveSiginDate(mContext,str);
					}
					
					// Numbers are saved as strings. HallActivity later reads the uid back to build
					// the data-box link.
					Util.saveUid(mContext,user.uid+""); 
					Util.saveUnitId(mContext,user.unit_id+""); 
					Util.saveAdmin(mContext,user.admin+""); 					
					// The XMPP login is started, and HomeActivity is opened without waiting for
					// its result.
					loginAccount(username, password);
					Intent in = new Intent(LoginActivity.this, HomeActivity.class);
					in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(in);
					
					break;
				default:
					Toast.makeText(LoginActivity.this, "登陆失败" , Toast.LENGTH_SHORT).show();
					break;
				}
				// Reached after every status branch, so the dialog closes whether or not the login
				// succeeded.
				mdialog.dismiss();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(LoginActivity.this, "网络不给力，请检查你的网络配置" , Toast.LENGTH_SHORT).show();
				mdialog.dismiss();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// The string failure is routed to the JSONObject overload, so both failure kinds
				// show the same toast and dismiss the dialog.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}
		} ,mContext);
	}
	
	
	public void getContacts(){
		// With no connected network, the user is told and the dialog is dismissed.
		boolean avilable = isnetWorkAvilable(this);
		if(!avilable){
			Toast.makeText(this, "网络没有打开，请检查你的网络配置" , Toast.LENGTH_SHORT).show();
			mdialog.dismiss();
		}
        // The contact list is requested with the arguments 0 and 300.
        HttpResClient.getContacts(0,300, new JsonHttpResponseHandler() {

    		@Override
    		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
    			super.onFailure(statusCode, headers, throwable, errorResponse);
    			Toast.makeText(LoginActivity.this, "网络不给力，请检查你的网络配置" , Toast.LENGTH_SHORT).show();
    			mdialog.dismiss();
    		}
    		@Override
    		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
    			// Both other failure overloads route to the JSONArray one, so every failure path
    			// shows one toast and closes the dialog once.
    			onFailure(statusCode, headers, throwable, (JSONArray) null);
    		}
    		@Override
    		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    			onFailure(statusCode, headers, throwable, (JSONArray) null);
    		}
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                int status = response.optInt("status");
                switch(status){
                case 1:

                    // When "data" is absent, no contacts are stored, but Login still runs.
                    JSONArray jsonArray = response.optJSONArray("data");
                    if(jsonArray!=null){
                        for(int i=0;i<jsonArray.length();i++) {
                        	User user = new User();
                            user.uid = jsonArray.optJSONObject(i).optInt("id");
                            user.jid = jsonArray.optJSONObject(i).optString("jid");
                            user.username = jsonArray.optJSONObject(i).optString("username");
                            user.realname = jsonArray.optJSONObject(i).optString("realname");
                            user.nickname = jsonArray.optJSONObject(i).optString("nickname");
                            user.unit_id = jsonArray.optJSONObject(i).optInt("unit_id");
                            user.unit_name = jsonArray.optJSONObject(i).optString("unit_name");
                            user.position = jsonArray.optJSONObject(i).optString("position");
                            user.fax_number = jsonArray.optJSONObject(i).optString("fax_number");
                            user.weight = jsonArray.optJSONObject(i).optString("weight");
                            user.height = jsonArray.optJSONObject(i).optString("height");
                            user.mobile = jsonArray.optJSONObject(i).optString("mobile");
                            user.email = jsonArray.optJSONObject(i).optString("email");
                            // Backslashes are stripped from the head value, so "a\/b.png" becomes
                            // "a/b.png".
                            user.head = jsonArray.optJSONObject(i).optString("head").replace("\\","");
                            user.sex = jsonArray.optJSONObject(i).optString("sex");
                            // Each contact stored from this list gets leader set to "1", whatever
                            // the server sent.
                            user.leader = "1";
                            user.birthday = jsonArray.optJSONObject(i).optString("birthday");
                            // Entries with an empty jid are not stored. Others replace any
                            // existing row with the same jid.
                            if(!user.jid.isEmpty()){
                            	 UserDbHelper.getInstance(LoginActivity.this.mContext).delUser(user.jid);
                                 UserDbHelper.getInstance(LoginActivity.this.mContext).saveUser(user);
                            }
                           
                        }
                    }
                    // Login runs only after a status of 1, using the name and password read at tap
                    // time.
                    Login(name,pwd);
                break;
                // Any other status stops the chain here, and no login request is sent.
                default:
                    Toast.makeText(LoginActivity.this, "登陆失败" , Toast.LENGTH_SHORT).show();
                    mdialog.dismiss();
                    break;
                }
            }
        });
    }
	
	//-------------------------退出------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean dealed = false;
		// Back closes this screen and reports the key as handled. All other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dealed = true;
			finish();
		} else {// 调用系统方法让系统处理
			dealed = super.onKeyDown(keyCode, event);
		}
		return dealed;
	}
	/**
	 * 判断网络是否可用
	 */
	public static boolean isnetWorkAvilable(Context ctx) {
		// Returns true as soon as any network reports CONNECTED. It returns false when there is no
		// connectivity manager, no network list or no connected network.
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			Log.e("FlyleafActivity", "couldn't get connectivity manager");
		} else {
			NetworkInfo[] infos = cm.getAllNetworkInfo();
			if (infos != null) {
				for (int i = 0, size = infos.length; i < size; i++) {
					if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
