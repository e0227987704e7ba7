/*
 * Runs the sign-up screen. It collects a username, the password twice, a captcha drawn by Code, a
 * security question and answer, and a work unit, the last two picked in bottom wheel dialogs. The
 * agreement toggle must also be on. On submit the fields are checked in a fixed order, a modal
 * progress dialog opens, and register posts the form. A status of 1 chains into Login with the
 * same credentials, which stores the returned user in Constants.loginUser, ShareManager and Util
 * preferences before opening HomeActivity. The picked ids live in unit_id and ask_id until submit
 * reads them, and mdialog stays up across both requests until a callback that ends the flow
 * dismisses it.
 */
package com.dravolor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.dravolor.bean.User;
import com.dravolor.bean.WalkBean;
import com.dravolor.constant.Constants;
import com.dravolor.message.ActionBarActivity;
import com.dravolor.message.HttpResClient;
import com.dravolor.message.dao.UserDbHelper;
import com.dravolor.util.Code;
import com.dravolor.util.ShareManager;
import com.dravolor.util.Util;
import com.dravolor.util.wheel.OnWheelScrollListener;
import com.dravolor.util.wheel.WheelView;
import com.dravolor.util.wheel.adapters.AbstractWheelTextAdapter;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegActivity extends ActionBarActivity implements View.OnClickListener {
	/**
	 * Captcha image. Tapping it draws a new code, and the text typed at submit is compared with
	 * whichever code was drawn last.
	 */
	private ImageView mImageView_ver;

	private RelativeLayout reg_company, reg_name_safe;
	private TextView reg_text_name_content_company, reg_text_name_safe;
	private TextView mView_company;
	private EditText reg_text_name_content;
	private EditText  reg_text_password_content;
	private EditText reg_text_password_again;
	private EditText reg_text_name_content_answer;
	private EditText reg_text_name_ver;
	private ImageView reg_image_name_agree;
	private TextView agreement;
	
	private Context mContext;
	/**
	 * -1 means no unit picked yet, and submit refuses it. 0 is a valid pick, because getUnit puts
	 * an entry with id 0 first in the list.
	 */
	public int unit_id = -1;
	/**
	 * 0 means no question picked yet. A pick stores the wheel position plus one, so the first
	 * question gives 1.
	 */
	public int ask_id = 0;
	private Dialog dialog;
	/**
	 * Set to true by the wheel scroll listeners while a wheel is moving and back to false when it
	 * stops.
	 */
	private Boolean scrolling = false;
	/**
	 * Filled by getUnit and getUserAsk and handed by reference to the adapters, so the adapters
	 * always show these same list objects.
	 */
	public List<Unit> unit_list = new ArrayList<Unit>();
	public List<String> ask_list = new ArrayList<String>();
	public AskAdapter askAdapter;
	public UnitAdapter unitAdapter;
	/**
	 * One progress dialog shared by the register and Login callbacks. Submit opens it and the
	 * callback that ends the flow closes it.
	 */
	ProgressDialog mdialog;
	private ShareManager shareManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.reg_activity);
		// Base context, used later for resources, preferences, the database helper and the Login
		// request.
		mContext = getBaseContext();
		shareManager = new ShareManager(this);
		// Read once here and sent with Login, so the push ID reaching the server is the value
		// present when the screen opened.
		registrationID = JPushInterface.getRegistrationID(getApplicationContext());
		askAdapter = new AskAdapter(this);
		unitAdapter = new UnitAdapter(this);
		ImageView leftBtn = (ImageView) findViewById(R.id.com_title_back);
		leftBtn.setOnClickListener(this);
		mImageView_ver = (ImageView) findViewById(R.id.reg_image_ver);
		// Code is a singleton. Submit checks the typed text against the same instance's getCode,
		// so the bitmap and the expected code stay paired.
		mImageView_ver.setImageBitmap(Code.getInstance().createBitmap());
		mImageView_ver.setOnClickListener(this);
		reg_company = (RelativeLayout) findViewById(R.id.reg_company);
		reg_company.setOnClickListener(this);
		reg_name_safe = (RelativeLayout) findViewById(R.id.reg_name_safe);
		reg_name_safe.setOnClickListener(this);
		reg_text_name_content_company = (TextView) findViewById(R.id.reg_text_name_content_company);
		reg_text_name_safe = (TextView) findViewById(R.id.reg_text_name_safe);
		reg_text_name_content = (EditText) findViewById(R.id.reg_text_name_content);
		reg_image_name_agree = (ImageView) findViewById(R.id.reg_image_name_agree);
		reg_image_name_agree.setOnClickListener(this);
		reg_text_password_content = (EditText) findViewById(R.id.reg_text_password_content);
		reg_text_password_again = (EditText) findViewById(R.id.reg_text_password_again);
		reg_text_name_content_answer = (EditText) findViewById(R.id.reg_text_name_content_answer);
		reg_text_password_content = (EditText) findViewById(R.id.reg_text_password_content);
		reg_text_name_ver = (EditText) findViewById(R.id.reg_text_name_ver);
		agreement = (TextView) findViewById(R.id.agreement);
		agreement.setOnClickListener(this);
		// Submit control, found under the layout id yesterday; the yesterday case in onClick
		// handles its tap.
		submitBtn = (TextView) findViewById(R.id.yesterday);
		submitBtn.setOnClickListener(this);
		
		reg_text_name_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Checks only when the field loses focus. Typing alone triggers nothing.
				if (!hasFocus) {
					username = reg_text_name_content.getText().toString();
					try {
						// Length is counted in UTF-8 bytes, not characters. "abc" is 3 bytes and
						// rejected; two Chinese characters are 6 bytes and pass; six are 18 bytes
						// and rejected. Only 4 to 16 bytes reaches the server check. The catch
						// cannot fire in practice, since every Java platform supports UTF-8.
						if(username.getBytes("UTF-8").length<4||username.getBytes("UTF-8").length>16){
							Toast.makeText(RegActivity.this,
									"用户名为4-16字符或数字组成，请重新填写", Toast.LENGTH_SHORT)
									.show();
						}else{
							checkUserName(username);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}
			}
		});
		
		reg_text_password_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					psd = reg_text_password_content.getText().toString();
						// Counts UTF-16 chars in the range 6 to 16. This only warns; the submit
						// path itself checks only that the password is non-empty.
						if(psd.length()<6||psd.length()>16){
							Toast.makeText(RegActivity.this,
									"密码为6-16字符或数字组成，请重新填写", Toast.LENGTH_SHORT)
									.show();
						}
				}
			}
		});
	}

	/**
	 * Written by the focus listeners and again by submit, which rereads every field so no stale
	 * focus value is used.
	 */
	public String username, psd, psd_again, code, answer;

	@Override
	public void onClick(View v) {
		// The reg_image_del_company and title_right cases do nothing; any other id falls through
		// untouched.
		switch (v.getId()) {
		case R.id.reg_image_ver:
			mImageView_ver.setImageBitmap(Code.getInstance().createBitmap());
			break;
		case R.id.reg_image_del_company:
			
			break;
		case R.id.title_right:

			break;
		case R.id.com_title_back:
			finish();
			break;
		case R.id.yesterday:
			username = reg_text_name_content.getText().toString();
			psd = reg_text_password_content.getText().toString();
			psd_again = reg_text_password_again.getText().toString();
			answer = reg_text_name_content_answer.getText().toString();
			code = reg_text_name_ver.getText().toString();
			// The checks run in this order and the first failure shows a toast and stops. isEmpty
			// and equals("") test the same thing. Username length and uniqueness are not checked
			// again here.
			if(username.isEmpty()||username.equals("")){
				Toast.makeText(RegActivity.this,
						"用户名不能为空", Toast.LENGTH_SHORT)
						.show();
			}else if(psd.isEmpty()||psd.equals("")){
				Toast.makeText(RegActivity.this,
						"登录密码不能为空", Toast.LENGTH_SHORT)
						.show();
			}else if(psd_again.isEmpty()||psd_again.equals("")||!psd_again.equals(psd)){
				Toast.makeText(RegActivity.this,
						"再次输入密码不能为空，或与登录密码不一致", Toast.LENGTH_SHORT)
						.show();
			}else if(code.isEmpty()||code.equals("")||!code.equalsIgnoreCase(Code.getInstance().getCode())){
				Toast.makeText(RegActivity.this,
						"验证码不能为空或验证码填写错误", Toast.LENGTH_SHORT)
						.show();
			}else if(answer.isEmpty()||answer.equals("")){
				Toast.makeText(RegActivity.this,
						"安全问题答案不能为空", Toast.LENGTH_SHORT)
						.show();
			}else if(ask_id==0){
				Toast.makeText(RegActivity.this,
						"请选择安全问题", Toast.LENGTH_SHORT)
						.show();
			}else if(unit_id==-1){
				Toast.makeText(RegActivity.this,
						"请选择单位", Toast.LENGTH_SHORT)
						.show();
			}else if(ischeck==false){
				Toast.makeText(RegActivity.this,
						"请仔细阅读工会注册协议并同意", Toast.LENGTH_SHORT)
						.show();
			}		
			else{
				// Not cancelable by back or an outside touch, so the form cannot be sent twice
				// while a request is running.
				mdialog = ProgressDialog.show(RegActivity.this, "提示", "数据正在加载中,请稍候...");
				mdialog.setCancelable(false);
				mdialog.setContentView(R.layout.dialog_loadding);
				mdialog.setCanceledOnTouchOutside(false);
		        mdialog.setIndeterminateDrawable(mContext.getResources()
		                .getDrawable(R.drawable.progress_dialog_style));
		        mdialog.show();
				register(username,  psd,  unit_id,  ask_id,  answer);
			}
			break;
		case R.id.reg_company:
			// Bottom-anchored wheel dialog, rebuilt on every tap. Its list is fetched again each
			// time.
			dialog = createAppDialog1(R.layout.genderwheel,
					R.style.AvatarDialog,  Gravity.BOTTOM);
			final WheelView wheelView = (WheelView) dialog
					.findViewById(R.id.gender);
			TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
			TextView okbtn = (TextView) dialog.findViewById(R.id.ok);
			TextView title = (TextView) dialog.findViewById(R.id.title);
			title.setText("单位选择");

			// The request is asynchronous and the adapter is attached only in the response
			// callback, so the wheel is empty until the server answers.
			getUnit(wheelView);
			wheelView.addScrollingListener(new OnWheelScrollListener() {
				@Override
				public void onScrollingStarted(WheelView wheel) {
					scrolling = true;
				}

				@Override
				public void onScrollingFinished(WheelView wheel) {
					scrolling = false;
				}
			});

			dialog.show();
			okbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// If the list is still empty (request pending or failed), OK just closes and
					// leaves the earlier choice as it was. Otherwise the id comes from the list
					// entry under the wheel, and index 0 is the added entry with id 0.
					if (!unit_list.isEmpty()) {
						unit_id = unit_list.get(wheelView
								.getCurrentItem()).id;
						reg_text_name_content_company.setText(unitAdapter
								.getItemText(wheelView.getCurrentItem()));
					}
					dialog.dismiss();
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});


			break;
		case R.id.reg_name_safe:
			dialog = createAppDialog1(R.layout.genderwheel,
					R.style.AvatarDialog,  Gravity.BOTTOM);
			final WheelView wheelViewsafe = (WheelView) dialog
					.findViewById(R.id.gender);
			TextView cancelsafe = (TextView) dialog.findViewById(R.id.cancel);
			TextView okbtnsafe = (TextView) dialog.findViewById(R.id.ok);
			TextView titlesafe = (TextView) dialog.findViewById(R.id.title);
			titlesafe.setText("请选择安全问题");
			getUserAsk(wheelViewsafe);

			
			wheelViewsafe.addScrollingListener(new OnWheelScrollListener() {
				@Override
				public void onScrollingStarted(WheelView wheel) {
					scrolling = true;
				}

				@Override
				public void onScrollingFinished(WheelView wheel) {
					scrolling = false;
				}
			});

			dialog.show();
			okbtnsafe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!ask_list.isEmpty()) {
						// The id sent is the wheel position counted from 1, not an id from the
						// response. Picking the third question (index 2) gives ask_id 3.
						ask_id = wheelViewsafe.getCurrentItem() + 1;
						reg_text_name_safe.setText(askAdapter
								.getItemText(wheelViewsafe.getCurrentItem()));
					}
					dialog.dismiss();
				}
			});
			cancelsafe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});


			break;
		case R.id.reg_image_name_agree:
			// Flips the agreement flag and swaps the checkbox image to match. Submit requires the
			// flag to be true.
			if(ischeck){
				ischeck=false;
		        ImageLoader.getInstance().displayImage("drawable://2130837992",reg_image_name_agree);
			}else{
				ischeck=true;
		        ImageLoader.getInstance().displayImage("drawable://2130837991",reg_image_name_agree);

			}
			break;
		case R.id.agreement:
			// Centered dialog whose web view loads the agreement article from the server, with
			// JavaScript enabled; its back icon closes only the dialog.
			dialog = createAppDialog2(R.layout.web_activity,
					R.style.AvatarDialog,  Gravity.CENTER);
			WebView mWebView = (WebView) dialog
					.findViewById(R.id.web);
			ImageView back =(ImageView)dialog
					.findViewById(R.id.com_title_back);
			TextView agreementTitle = (TextView) dialog.findViewById(R.id.com_title_title);
			agreementTitle.setText("注册协议");
			WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			mWebView.loadUrl("http://"+Constants.SERVER_NAME+"/api/moudle/slice/article.php?id=1");
			dialog.show();
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
		}

	}

	
	/**
	 * Asks the server whether the name is taken. A check field of 1 means taken. Any other value
	 * gives the "usable" toast, including a missing field, because optInt then returns 0. Failures
	 * are silent, and the result never blocks submit.
	 */
	public void checkUserName(final String username){
		HttpResClient.checkUserName(username, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode,headers,response);
				int status = response.optInt("check");
				switch(status) {
					case 1://用户名已存在
						Toast.makeText(RegActivity.this,
								"用户名已存在，重新填写", Toast.LENGTH_SHORT)
								.show();
						break;
					case 0://用户名可以使用
					default:
						Toast.makeText(RegActivity.this,
								"用户名可以使用", Toast.LENGTH_SHORT)
								.show();
						break;
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				
			}
		});
	}
	
	/**
	 * On status 1 with a non-empty data array, the list is rebuilt with a fixed "其他" entry of id 0
	 * first, then the server units in order, so two units from the server give three entries. On
	 * any other status the old list is kept, and it is still attached to the wheel.
	 */
	public void getUnit(final WheelView wheelView){
		HttpResClient.getUnit(new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode,headers,response);
				int status = response.optInt("status");
				switch(status) {
					case 1://获取单位列表成功
						JSONArray jsonArray = response.optJSONArray("data");
						if(jsonArray.length()>0){
							unit_list.clear();
							Unit u=new Unit();
							u.id=0;
							u.name="其他";
							unit_list.add(u);
							for(int i=0;i<jsonArray.length();i++){
								JSONObject jsonObject = jsonArray.optJSONObject(i);
								Unit unit=new Unit();
								unit.id=jsonObject.optInt("id");
								unit.name=jsonObject.optString("name");
								unit_list.add(unit);
							}
						}
						break;
					case 0:
					default:
						break;
				}
				// The adapter takes the list by reference, so the wheel reads unit_list directly.
				unitAdapter.add(unit_list);
				wheelView.setViewAdapter(unitAdapter);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				
			}
		});
	}
	/**
	 * Fills ask_list from the names in data. The old entries are cleared only when new data is
	 * non-empty, so an empty array leaves the previous questions in place.
	 */
	public void getUserAsk(final WheelView wheelView){
		HttpResClient.getUserAsk(new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode,headers,response);
				int status = response.optInt("status");
				switch(status) {
					case 1://获取问题列表成功
						JSONArray jsonArray = response.optJSONArray("data");
						if(jsonArray.length()>0){
							ask_list.clear();
						}
						for(int i=0;i<jsonArray.length();i++) {
							JSONObject jsonObject = jsonArray.optJSONObject(i);
							ask_list.add(jsonObject.optString("name"));
						}
						break;
					case 0:
					default:
						break;
				}
				askAdapter.add(ask_list);
				wheelView.setViewAdapter(askAdapter);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				
			}
		});
	}
	
	/**
	 * Builds the form. The username is also sent as nickname and realname. Device details are
	 * added as an app version code, os, an SDK_release string and a manufacturer_hardware_model
	 * string.
	 */
	public void register(String username, String password, int unit_id,int ask_id,String answer){
		RequestParams params = new RequestParams();
		params.put("username",username);
		params.put("nickname",username);
		params.put("realname",username);
		params.put("password",password);
		params.put("unit_id",unit_id);
		params.put("ask_id",ask_id);
		params.put("answer",answer);
		int app_version = Util.getAPPVersionCodeFromAPP(mContext);
		params.put("app_version",""+app_version);
		params.put("os","android");
		params.put("version", android.os.Build.VERSION.SDK+"_"+android.os.Build.VERSION.RELEASE);
		params.put("model", android.os.Build.MANUFACTURER+"_"+android.os.Build.HARDWARE+"_"+android.os.Build.MODEL);

		HttpResClient.register(params,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode,headers,response);
				// Status 1 does not close the progress dialog; Login takes over and closes it.
				// Status 0 and any other value close it and show a failure toast.
				int status = response.optInt("status");
				switch(status) {
					case 0:
						mdialog.dismiss();
						Toast.makeText(RegActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
						break;
					case 1:
						Toast.makeText(RegActivity.this, "注册登录成功", Toast.LENGTH_SHORT).show();
						Login(username ,password);
						break;
					default:
						mdialog.dismiss();
						Toast.makeText(RegActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
						break;
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String responseString, Throwable throwable) {
				super.onFailure(statusCode,headers,responseString,throwable);
				Toast.makeText(RegActivity.this, "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
				mdialog.dismiss();
			}
			// The JSON-error variant forwards to the string variant, so both failure shapes show
			// the same network toast and close the dialog.
			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				onFailure(statusCode, headers, (String) null, throwable);
			}
		});
	}
	
	/**
	 * Push registration ID set in onCreate and passed to Login.
	 */
	private String registrationID;
	
	/**
	 * Logs in right after registration. Its handler gets the base context as an extra argument.
	 */
	public void Login(String username, String password){
		HttpResClient.Login(username,password,registrationID,new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						int status = response.optInt("status");
						switch (status) {
							case 0:// 账户或密码错误
								Toast.makeText(RegActivity.this, "账户或密码错误",
										Toast.LENGTH_SHORT).show();
								break;
							case 1:// 登录成功
								// Copies the login response into a new User. optInt and optString
								// give 0 or "" for fields the server omits.
								User user = new User();
								user.uid = response.optInt("id");
								user.jid = response.optString("jid");
								user.unit_id = response.optInt("unit_id");
								user.admin = response.optInt("admin");
								user.unit_name = response.optString("unit_name");
								user.username = username;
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
								user.walk1 = response.optString("walk1");
								user.walk2 = response.optString("walk2");
								user.walk3 = response.optString("walk3");
								user.walk4 = response.optString("walk4");
								user.walk5 = response.optString("walk5");
								user.walk6 = response.optString("walk6");
								user.walk7 = response.optString("walk7");
								//上次同步时间记录
								WalkBean wb = Util
										.loadWalkDate(mContext);
								// Stores walk7 as the last synced total, dropping any fraction:
								// "1234.8" becomes 1234. The time is stored in seconds, not
								// milliseconds.
								wb.total = (long) Double.parseDouble(user.walk7);
								wb.tamp = System.currentTimeMillis() / 1000;
								Util.saveWalkDate(
										mContext, wb);

								user.yesterday_walk_rank = response
										.optInt("yesterday_walk_rank");
								user.yesterday_walk_point = response
										.optInt("yesterday_walk_point");
								user.today_walk_rank = response
										.optInt("today_walk_rank");
								user.my_unit_rank = response.optInt("my_unit_rank");
								user.my_unit_walk_all_avg = response
										.optString("my_unit_walk_all_avg");
								user.point = response.optString("point");
								user.point_rank = response.optInt("point_rank");
								user.point_signin_day = response.optString("point_signin_day");
								user.is_signin = response.optInt("is_signin");
								user.is_eapin = response.optInt("is_eapin");
								user.is_questionin = response.optInt("is_questionin");
								user.is_walkin = response.optInt("is_walkin");
								
								user.is_ca_post=response.optInt("is_ca_post");
								user.is_ca_post_info=response.optString("is_ca_post_info");
								// Drops the database entry kept for this jid before the new user
								// becomes current.
								UserDbHelper.getInstance(mContext)
										.delUser(user.jid);
								// Sets the process-wide current user, then saves the same object
								// and the credentials through ShareManager.
								Constants.loginUser = user;
								shareManager.storageObject(user, "user",
										"userinfo");
								shareManager.storageObject(username, "Login",
										"username");
								shareManager.storageObject(password, "Login",
										"password");
								
								
								// When the server reports is_signin as 1, today's date is saved in
								// yyyy-MM-dd form.
								if(user.is_signin==1){
									SimpleDateFormat formatter   =   new SimpleDateFormat("yyyy-MM-dd");       
									// java.sql.Date extends java.util.Date, so the formatter
									// accepts it.
									Date   curDate   =   new Date(System.currentTimeMillis());//获取当前时间       
									String   str   =   formatter.format(curDate);  
									Util.saveSiginDate(mContext, str);
								}

								Util.saveUid(mContext, String.valueOf(user.uid));
								Util.saveUnitId(mContext, String.valueOf(user.unit_id));
								Util.saveAdmin(mContext, String.valueOf(user.admin));
								Intent intent = new Intent(RegActivity.this, HomeActivity.class);
								// Opens the home screen and finishes this one so back does not
								// return to the form.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
								finish();
								break;
							default:
								Toast.makeText(RegActivity.this, "登陆失败", Toast.LENGTH_SHORT).show();
								break;
						}
						// Runs after every status, so the dialog opened at submit always closes
						// once Login answers.
						mdialog.dismiss();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Toast.makeText(RegActivity.this, "网络不给力，请检查你的网络配置",
								Toast.LENGTH_SHORT).show();

						mdialog.dismiss();
					}
					// The string-failure variant forwards to the JSON variant, so both paths toast
					// and close the dialog once.
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						onFailure(statusCode, headers, throwable, (JSONObject) null);
					}
				}, mContext);
	}

	
	
	/**
	 * Wheel adapter for the question names. add swaps in the caller's list instead of copying it,
	 * and the count and text are read from that list on each call.
	 */
	public class AskAdapter extends AbstractWheelTextAdapter {
		private List<String> list = new ArrayList<String>();

		protected AskAdapter(Context context) {
			// Each row uses the country_layout view, with its text in country_name at size 21.
			super(context, R.layout.country_layout, NO_RESOURCE);
			setItemTextResource(R.id.country_name);
			setTextSize(21);
		}

		public void add(List<String> list) {
			this.list = list;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return list.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return list.get(index);
		}
	}
	
	/**
	 * Wheel adapter for units that shows each Unit's name. Like AskAdapter, it keeps the caller's
	 * list by reference.
	 */
	public class UnitAdapter extends AbstractWheelTextAdapter {
		private List<Unit> list = new ArrayList<Unit>();

		protected UnitAdapter(Context context) {
			super(context, R.layout.country_layout, NO_RESOURCE);
			setItemTextResource(R.id.country_name);
			setTextSize(21);
		}

		public void add(List<Unit> list) {
			this.list = list;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return list.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return list.get(index).name;
		}
	}

	public float height;
	public float weight;
	public int sex;
	private TextView submitBtn;
	/**
	 * One unit entry. The id is what submit sends as unit_id, and the name is what the wheel and
	 * the unit field show.
	 */
	class Unit{
		int id;
		String name;
	}
	/**
	 * Agreement flag, toggled by the checkbox image and required to be true before submit sends
	 * anything.
	 */
	public boolean ischeck=false;
}
