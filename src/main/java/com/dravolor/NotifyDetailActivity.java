/*
 * Shows a notice's linked page in a WebView and adds three bottom-bar actions: cycling the page
 * text size, saving the notice to the user's collection on the server, and forwarding it to chosen
 * contacts. onResume sets the WebView up once, guarded by webOn, and loads the notice link. While
 * pages load it shows a progress dialog, and after each page it injects a script that sends image
 * taps through the "demo" JavaScript interface to an image pager. Forwarding runs as a chain:
 * getNoticeDetail fetches the notice's recipients with read flags, then getContacts fetches
 * contacts, merges those flags, sorts them and fills the choice dialog, and turnNotice posts the
 * selected ids.
 */
package com.dravolor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dravolor.bean.Friend;
import com.dravolor.bean.NotifyBean;
import com.dravolor.bean.User;
import com.dravolor.constant.Constants;
import com.dravolor.demo.image.ImagePagerActivity;
import com.dravolor.message.ActionBarActivity;
import com.dravolor.message.HttpResClient;
import com.dravolor.message.adapter.ChoseAdapter;
import com.dravolor.photo.util.Bimp;
import com.dravolor.photo.util.PublicWay;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.PinyinComparator;
import com.dravolor.util.Util;
import com.dravolor.util.spiner.CustemObject;
import com.dravolor.widget.AlertDialogCustom;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyDetailActivity extends ActionBarActivity implements View.OnClickListener {
	private RequestQueue mSingleQueue;
	private Button Button1, Button2, Button3;
	private LinearLayout LinearLayout1, LinearLayout2, LinearLayout3;
	private TextView TextView1, TextView2, TextView3;
	private ImageView ImageBack;
	private WebView webView;
	private ProgressDialog mPrgDlg = null;
	/**
	 * Notice read from the "ndb" intent extra in onCreate. webViewTask, the collect request,
	 * turnNotice and getNoticeDetail all dereference it, so the activity must be started with that
	 * extra.
	 */
	NotifyBean ndb;
	private ImageView  mImageView;
	
	private Context mContext;
	/**
	 * Handler whose handleMessage runs the page's diaoqu function with three times msg.what. For
	 * example, what 4 loads "javascript: diaoqu(12)".
	 */
	private Handler recordHandler;
	/**
	 * Assigned only in webViewTask. The text-size case in onClick reads it, so that case relies on
	 * onResume having run first.
	 */
	WebSettings settings ;
	/**
	 * Sorted contacts built by getContacts. When it is non-empty, the share dialog reuses it
	 * instead of fetching again.
	 */
	private List<Friend> friends = new ArrayList<Friend>();
	List<Friend> friendTemps = new ArrayList<Friend>();
	/**
	 * Recipients of this notice with their read state, filled by getNoticeDetail. getContacts
	 * copies isRead from here onto contacts with the same id.
	 */
	List<Friend> readfriendTemps = new ArrayList<Friend>();
	/**
	 * Contacts parsed by getContacts, with the logged-in user left out.
	 */
	List<User> userTemps = new ArrayList<User>();
	/**
	 * Ids appended by the dialog's confirm button and passed to turnNotice. This class never
	 * clears the list, so each confirm adds to ids from earlier confirms.
	 */
	public List<Integer> leader_uids = new ArrayList<Integer>();
	private List<CustemObject> nameList = new ArrayList<CustemObject>();
    private ChoseAdapter contactsadapter;
	/**
	 * Contacts the user has toggled on in the share dialog. Item clicks add or remove entries to
	 * match each Friend's isChose flag.
	 */
	List<Friend> friendlist = new ArrayList<Friend>();
	public ListView listView;
	private boolean isChoseAll = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hall_detail_activity);
		StatusBarCompat.compat(this, 0xFFEE2D2D);
		// Base context, not the Activity. openImage starts ImagePagerActivity from it, which is
		// why that intent needs FLAG_ACTIVITY_NEW_TASK.
		mContext = this.getBaseContext();
		mSingleQueue = Volley.newRequestQueue(getApplicationContext());
		ndb = (NotifyBean) getIntent().getSerializableExtra("ndb");
		TextView textTitle = (TextView) findViewById(R.id.com_title_title);
		textTitle.setOnClickListener(this);
		textTitle.setText("通知");
		ImageBack = (ImageView) findViewById(R.id.com_title_back);
		ImageBack.setOnClickListener(this);
		LinearLayout1 = (LinearLayout) findViewById(R.id.com_bottom_1);
		LinearLayout1.setOnClickListener(this);
		LinearLayout2 = (LinearLayout) findViewById(R.id.com_bottom_2);
		LinearLayout2.setOnClickListener(this);
		LinearLayout3 = (LinearLayout) findViewById(R.id.com_bottom_3);
		LinearLayout3.setOnClickListener(this);
		Button1 = (Button) findViewById(R.id.com_bottom_image1);
		Button1.setOnClickListener(this);
		Button2 = (Button) findViewById(R.id.com_bottom_image2);
		Button2.setOnClickListener(this);
		Button3 = (Button) findViewById(R.id.com_bottom_image3);
		Button3.setOnClickListener(this);
		TextView1 = (TextView) findViewById(R.id.com_bottom_name_1);
		TextView2 = (TextView) findViewById(R.id.com_bottom_name_2);
		TextView3 = (TextView) findViewById(R.id.com_bottom_name_3);
		TextView1.setOnClickListener(this);
		TextView2.setOnClickListener(this);
		TextView3.setOnClickListener(this);
		
		TextView1.setText("字号");
		TextView2.setText("收藏");
		TextView3.setText("分享");
		
		Button1.setBackgroundResource(R.drawable.detail_size_off);
		TextView1.setTextColor(0xFF313131);
		Button2.setBackgroundResource(R.drawable.detail_collect_off);
		TextView2.setTextColor(0xFF313131);
		Button3.setBackgroundResource(R.drawable.detail_share_off);
		TextView3.setTextColor(0xFF313131);
		
		
		if (webView == null) {
			webView = (WebView) findViewById(R.id.detail_web_webview);
		}
		recordHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int step = msg.what;
				webView.loadUrl("javascript: diaoqu(" + step*3 + ")");				
			}
		};
		
	}

	public void onPause() {
		super.onPause();
		if (webView != null) {
			// Reloads the current page every time the activity is paused.
			webView.reload();
		}
	}
	
	/**
	 * Guards webViewTask so the WebView is configured and loaded only on the first onResume. Both
	 * back paths reset it to false before finishing.
	 */
	boolean webOn = false;
	public void onResume() {
		super.onResume();
		// Runs on every resume, but webViewTask does work only while webOn is false.
		webViewTask();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Pauses the WebView, detaches it from its parent and destroys it, swallowing any
		// exception. After a back press webView is already null, so this block is skipped.
		if (webView != null) {
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					webView.onPause();
				}
				webView.getSettings().setDisplayZoomControls(false);
				ViewGroup viewgroup = ((ViewGroup) webView.getParent());
				viewgroup.removeView(webView);
				webView.setVisibility(View.GONE);
				webView.destroy();
			} catch (Exception e) {
			}
		}
		// Dismisses the progress dialog so it is not left showing on a finished activity.
		if (mPrgDlg != null) {
			mPrgDlg.dismiss();
		}
	}

	@SuppressLint("JavascriptInterface")
	private void webViewTask() {
		
		if (!webOn) {
			webOn = true;

			 settings = webView.getSettings();
			// LOAD_NO_CACHE makes every load go to the network instead of the HTTP cache.
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			settings.setDomStorageEnabled(false);
			settings.setUseWideViewPort(true); // 启用支持 viewport
			settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
			settings.setPluginState(WebSettings.PluginState.ON);
			settings.setSupportZoom(false);
			settings.setBuiltInZoomControls(false);
			settings.setDisplayZoomControls(false);
			settings.setJavaScriptEnabled(true);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setAllowFileAccess(true);
			settings.setDefaultTextEncodingName("UTF-8");
			webView.setDownloadListener(new MyWebViewDownLoadListener());

			// Progress dialog shared by page loads and turnNotice. Pressing back while it shows
			// stops the page load and dismisses it.
			mPrgDlg = new ProgressDialog(this) {
				@Override
				public boolean onKeyDown(int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						webView.stopLoading();
						mPrgDlg.dismiss();
					}
					return super.onKeyDown(keyCode, event);
				}
			};

			mPrgDlg.setCanceledOnTouchOutside(false);
			webView.loadUrl(ndb.getLink_url());
			webView.setWebChromeClient(new WebChromeClient() {
			});

			webView.setWebViewClient(new WebViewClient() {
				// Loads every followed link inside this WebView and returns true, so navigation
				// never leaves for an outside browser.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					webView.loadUrl(url);
					return true;
				}

				public void onPageStarted(WebView view, String url, Bitmap favicon) {

					// Shown at each page start and dismissed in onPageFinished, so redirects and
					// followed links each show the dialog again.
					if (mPrgDlg != null) {
						mPrgDlg.setMessage("正在加载.....");
						mPrgDlg.show();
					}
					super.onPageStarted(view, url, favicon);
				}

				public void onPageFinished(WebView view, String url) {

					// Injected after each page finishes because the img elements exist only once
					// the page is loaded.
					addImageClickListner();
					if (mPrgDlg != null) {
						mPrgDlg.dismiss();
					}
					super.onPageFinished(view, url);
				}

			});

			// Registers the object that the injected script calls as window.demo.openImage.
			webView.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");
		}
	}
	private void addImageClickListner() {
		// 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，在还是执行的时候调用本地接口传递url过去
		webView.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++)  " + "{"
				+ "    objs[i].onclick=function()  " + "    {  "
				+ "        window.demo.openImage(this.src);  " + "    }  "
				+ "}" + "})()");
	}

	@Override
	public void onClick(View v) {
		// An icon and its label share each case, so tapping either one does the same thing.
		switch (v.getId()) {
		case R.id.com_bottom_image1:
		case R.id.com_bottom_name_1:
			// Cycles SMALLER to NORMAL to LARGER to LARGEST and back to SMALLER. Any other size,
			// such as SMALLEST, is left unchanged.
			WebSettings.TextSize ts = settings.getTextSize();
			if (ts == WebSettings.TextSize.SMALLER) {
				settings.setTextSize(WebSettings.TextSize.NORMAL);
			}else if (ts == WebSettings.TextSize.NORMAL) {
				settings.setTextSize(WebSettings.TextSize.LARGER);
			}else if (ts == WebSettings.TextSize.LARGER) {
				settings.setTextSize(WebSettings.TextSize.LARGEST);
			}else if (ts == WebSettings.TextSize.LARGEST) {
				settings.setTextSize(WebSettings.TextSize.SMALLER);
			}
			break;
		case R.id.com_title_back:
			// Destroys and nulls the WebView and resets webOn before finishing. onDestroy then
			// finds webView null and skips its own cleanup.
			webView.destroy();
			webView = null;
			webOn = false;
			this.finish();
			break;
		case R.id.com_bottom_image2:
		case R.id.com_bottom_name_2:
			// With a null body Volley sends this as a GET built from the uid and the URL-encoded
			// link and title. Both status branches toast the server's info text. The error
			// listener is empty, so network failures show nothing.
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Constants.Collect_add_URL+"&id="+ Util.getUid(mContext)+"&url="+URLEncoder.encode(ndb.link_url)+"&title="+URLEncoder.encode(ndb.title), null,
					new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					
					try {
						int status = response.getInt("status");
						if (status==1) {
							Toast.makeText(getBaseContext(), response.getString("info"), Toast.LENGTH_LONG).show();
						}else {
							Toast.makeText(getBaseContext(), response.getString("info"), Toast.LENGTH_LONG).show();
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
		case R.id.com_bottom_image3:
		case R.id.com_bottom_name_3:
			// Opens the contact picker with its search row hidden. Selection is tracked by each
			// Friend's isChose flag, not by the ListView's checked state.
			final Dialog dialog2 = createAppDialog2(R.layout.msg_chose,R.anim.dialog_anim_enter, Gravity.CENTER);
			LinearLayout searchLayout  = (LinearLayout)dialog2.findViewById(R.id.searchLayout);
			searchLayout.setVisibility(View.GONE);
	        TextView textTitle = (TextView) dialog2.findViewById(R.id.com_title_title);
			EditText searchText = (EditText)dialog2.findViewById(R.id.searchText);
			listView = (ListView)dialog2.findViewById(R.id.listView);
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					
					Friend f = NotifyDetailActivity.this.contactsadapter.getItem(position);
					// Flips the tapped contact's flag and mirrors it in friendlist, then redraws
					// so the adapter shows the new state.
					f.isChose = !f.isChose;
					if (f.isChose) {
						friendlist.add(f);	
					}else {				
						friendlist.remove(f);
					}
					NotifyDetailActivity.this.contactsadapter.notifyDataSetChanged();
				}
			});
			TextView subbtn = (TextView) dialog2.findViewById(R.id.com_title_right);
			subbtn.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// Collects the ids of the chosen contacts and forwards only when at least one
					// exists. The dialog is dismissed either way.
					for (Friend temp : friendlist) {
						if (temp.isChose) {
							NotifyDetailActivity.this.leader_uids.add(temp.id);
						}
					}
					if (NotifyDetailActivity.this.leader_uids.size()>0) {
						turnNotice(NotifyDetailActivity.this.leader_uids);
					}
			        dialog2.dismiss();
				}
			});
			ImageView leftBtn = (ImageView)dialog2.findViewById(R.id.com_title_back);
			leftBtn.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					// Hides rather than dismisses, so the dialog can still be shown again.
					dialog2.hide();
				}
			});
			// A new adapter is created each time the dialog opens. If contacts are cached it is
			// filled at once. Otherwise getNoticeDetail and then getContacts fill it and attach it
			// to listView when their responses arrive.
			contactsadapter = new ChoseAdapter(this,true);
			if (friends.size()>0) {
				this.contactsadapter.clear();
				this.contactsadapter.isRead  = true;
				this.contactsadapter.addAll(friends);
				contactsadapter.notifyDataSetChanged();
				this.listView.setAdapter(contactsadapter);

			}else {
				getNoticeDetail();
			}
			
			textTitle.setText("选择发送人");
			
			dialog2.show(); 
			break;
		default:
			break;
		}
	}
	
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Hands each download URL to an ACTION_VIEW intent so another app handles it.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
	
	final class DemoJavaScriptInterface {
		@JavascriptInterface
		public void clickOnAndroid(int number) {
			Toast.makeText(getBaseContext(), "clickOnAndroid" + number,Toast.LENGTH_LONG).show();
			
		}
		@JavascriptInterface
		public void OnTop(int number) {
			Toast.makeText(getBaseContext(), "你已经上天啦，歇一会儿吧~" ,Toast.LENGTH_LONG).show();
		}
		
		/**
		 * 与js交互时用到的方法，在js里直接调用的
		 */
		@JavascriptInterface
		public void openImage(String img) {
			// Wraps the single tapped image URL in a one-element array and opens the pager at
			// index 0.
			String[] mList = new String[1];
			mList[0] = img;
			Intent intent = new Intent(mContext, ImagePagerActivity.class);
			intent.putExtra("image_urls",mList);
			intent.putExtra("image_index", 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}
    public void getContacts() {
		HttpResClient.getMyContacts(Integer.parseInt(Util.getUid(mContext)), 0, 300, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(NotifyDetailActivity.this, "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Only status 1 is handled. Any other status leaves the list unchanged.
				int status = response.optInt("status");
				switch (status) {
				case 1:
					JSONArray jsonArray = response.optJSONArray("data");
					if (jsonArray != null && jsonArray.length()>0) {
						userTemps.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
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
							// Removes backslashes from the head image URL before storing it.
							user.head = jsonArray.optJSONObject(i).optString("head").replace("\\", "");
							user.sex = jsonArray.optJSONObject(i).optString("sex");
							user.birthday = jsonArray.optJSONObject(i).optString("birthday");
							// Drops the logged-in user from the contact list.
							if (user.uid!=Integer.parseInt(Util.getUid(mContext))) {
								userTemps.add(user);
							}
						}
					}
					Friend[] usersArray = new Friend[userTemps.size()];
					for (int i = 0;i < userTemps.size(); i++) {
						// The display name is realname when it is non-empty. In that case username
						// goes to nickname; otherwise username is used both as the name and as the
						// username field.
						if (userTemps.get(i).realname!=null && !userTemps.get(i).realname.equals("")) {
							usersArray[i] = new Friend(userTemps.get(i).realname);
						}else {
							usersArray[i] = new Friend(userTemps.get(i).username);
						}
						
						if (userTemps.get(i).realname!=null && !userTemps.get(i).realname.equals("")) {
							usersArray[i].nickname = userTemps.get(i).username;
						}else {
							usersArray[i].username = userTemps.get(i).username;
						}
						
						// Takes the read flag from the first recipient with the same id. Each
						// non-matching recipient checked before a match sets -1. For example, with
						// recipient ids [5, 9], contact 9 gets -1 and then recipient 9's flag,
						// while contact 7 ends at -1. If there are no recipients, isRead keeps
						// Friend's default.
						for (int a = 0; a < readfriendTemps.size(); a++) {
							if (readfriendTemps.get(a).id==userTemps.get(i).uid) {
								usersArray[i].isRead = readfriendTemps.get(a).isRead;
								break;
							}else {
								usersArray[i].isRead = -1;	
							}
						}
		
						
						usersArray[i].setUserHead(userTemps.get(i).head);
						usersArray[i].setId(userTemps.get(i).uid);
					}
					
					// Sorts with PinyinComparator, then replaces friends and refills and
					// reattaches the adapter created by the latest dialog open.
					Arrays.sort(usersArray, new PinyinComparator());
					friends.clear();
					friends = new ArrayList<Friend>(Arrays.asList(usersArray));
					contactsadapter.clear();
					contactsadapter.addAll(friends);
					contactsadapter.notifyDataSetChanged();
					listView.setAdapter(contactsadapter);
					break;

				default:
					break;
				}
			}
		});
	}
    public void turnNotice(List<Integer> leader_uids) {
    	// Reuses the page-load progress dialog, which exists only after webViewTask has run.
    	if (mPrgDlg != null) {
			mPrgDlg.setMessage("正在转发.....");
			mPrgDlg.show();
		}
    	
		// Sends the sender uid, the notice id as a string and the selected user ids.
		HttpResClient.turnNotice(Constants.loginUser.uid,ndb.getId()+"",leader_uids, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (mPrgDlg != null) {
					mPrgDlg.dismiss();
				}
				Toast.makeText(NotifyDetailActivity.this, "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// The JSONObject and String failure overloads both delegate here, so every failure
				// dismisses the dialog and shows the network toast.
				onFailure(statusCode, headers, throwable, (JSONArray) null);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				onFailure(statusCode, headers, throwable, (JSONArray) null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (mPrgDlg != null) {
					mPrgDlg.dismiss();
				}
				// Only status 1 shows the success dialog. Other statuses just dismiss the progress
				// dialog.
				int status = response.optInt("status");
				switch (status) {
				case 1:
					AlertDialogCustom dialog = new AlertDialogCustom(NotifyDetailActivity.this).builder()
							.setTitle("温馨提示").setMsg("转发成功")
							.setPositiveButton("我知道了", new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// On confirm, finishes every non-null activity in
									// PublicWay.activityList, resets the Bimp selection state and
									// then finishes this activity.
									for (int i = 0; i < PublicWay.activityList.size(); i++) {
										if (null != PublicWay.activityList.get(i)) {
											PublicWay.activityList.get(i).finish();
										}
									}
									Bimp.max = 0;
									Bimp.tempSelectBitmap.clear();
									NotifyDetailActivity.this.finish();
								}
							});
					dialog.show();
					break;

				default:
					break;
				}
			}
		});
	}
    public void getNoticeDetail() {
		HttpResClient.getNoticeDetail(Constants.loginUser.uid, ndb.getId()+"", new JsonHttpResponseHandler() {	
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(NotifyDetailActivity.this, "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				int status = response.optInt("status");
				switch (status) {
				case 1:
					JSONObject data = response.optJSONObject("data");
					// The recipient list is read from data.userlist in the response.
					JSONArray jsonArray = data.optJSONArray("userlist");
					// Only a non-empty recipient list fills readfriendTemps and goes on to
					// getContacts. With no recipients, the dialog stays empty.
					if (jsonArray.length()>0) {
						readfriendTemps.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							Friend user = new Friend();
							user.id = jsonArray.optJSONObject(i).optInt("id");
							user.username = jsonArray.optJSONObject(i).optString("username");
							user.headImg = jsonArray.optJSONObject(i).optString("head");
							// The label comes from remark if it is non-empty, otherwise from
							// realname stored as nickname. If both are empty, only username is
							// set.
							if (!jsonArray.optJSONObject(i).optString("remark").isEmpty() && !jsonArray.optJSONObject(i).optString("remark").equals("")) {
								user.remark = jsonArray.optJSONObject(i).optString("remark");
							}else if (!jsonArray.optJSONObject(i).optString("realname").isEmpty() && !jsonArray.optJSONObject(i).optString("realname").equals("")) {
								user.nickname = jsonArray.optJSONObject(i).optString("realname");
							}
							
							// optInt returns 0 for a missing key, so a recipient without is_read
							// counts as unread (0). Values other than 1 or 0 become -1.
							if (jsonArray.optJSONObject(i).optInt("is_read")==1) {
								user.isRead = 1;
							}else if (jsonArray.optJSONObject(i).optInt("is_read")==0) {
								user.isRead = 0;
							}else {
								user.isRead = -1;
							}
							readfriendTemps.add(user);
						}
						getContacts();
					}
					break;
				case 0:				
					// Status 0 shows the server's info message.
					Toast.makeText(NotifyDetailActivity.this, response.optString("info"), Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
			}
		});
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back tears down the WebView the same way as the title back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			webView.destroy();
			webView = null;
			webOn = false;
			this.finish();
		}
		// Returns true for every key, so this activity consumes all key presses, not only back.
		return true;
	}
}
