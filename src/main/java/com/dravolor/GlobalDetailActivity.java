/*
 * Shows one web page described by the GlobalDetailBean passed under "gdb". The title bar and
 * bottom bar are tailored to the bean's from label. onCreate only wires up the views; the WebView
 * is configured and the page loaded on the first onResume, guarded by webOn. The WebViewClient
 * routes tel: and http(s) links and drives the progress dialog. When show_pic is set, it also
 * injects script that sends image taps through the "demo" bridge to ImagePagerActivity. The bottom
 * bar cycles the text size and sends a collect request through a Volley queue.
 */
package com.dravolor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dravolor.bean.GlobalDetailBean;
import com.dravolor.constant.Constants;
import com.dravolor.demo.image.ImagePagerActivity;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.Util;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 此类用来显示某个详细信息
 */

public class GlobalDetailActivity extends Activity implements
		View.OnClickListener {
	private ProgressDialog mPrgDlg = null;

	public GlobalDetailBean gdb;

	private ImageView ImageBack;
	private TextView TextClose;
	private Button Button1;
	private Button Button2;
	private Button Button3;

	private TextView TextView1;
	private TextView TextView2;
	private TextView TextView3;

	private WebView webView;
	private Handler recordHandler;

	private LinearLayout LinearLayout1;
	private LinearLayout LinearLayout2;
	private LinearLayout LinearLayout3;

	WebSettings settings;

	private RequestQueue mSingleQueue;
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The bean is read before super.onCreate and used without checks, so the intent must
		// supply it with a non-null from.
		gdb = (GlobalDetailBean) getIntent().getSerializableExtra("gdb");
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.hall_detail_activity);
		StatusBarCompat.compat(this,  0xffee2d2d);
		mContext = getBaseContext();
		//专项活动的链接附加uid
		if(gdb.from.compareTo("专项活动")==0)
		{
			// For the 专项活动 label, "&uid=<uid>" is appended to the start URL. It is appended again
			// to later same-host links in shouldOverrideUrlLoading.
			gdb.link_url = gdb.link_url+"&uid="+Util.getUid(mContext);
		}
		mSingleQueue=Volley.newRequestQueue(getApplicationContext());
		TextView TitleTextPost = (TextView) findViewById(R.id.com_title_title);
		TitleTextPost.setOnClickListener(this);
		// Titles longer than 14 characters are cut to their first 14.
		if (gdb.from.length() > 14) {
			TitleTextPost.setText(gdb.from.subSequence(0, 14));
		} else {
			TitleTextPost.setText(gdb.from);
		}
		ImageBack = (ImageView) findViewById(R.id.com_title_back);
		ImageBack.setOnClickListener(this);
		// 如果是数据箱要增加ask按钮
		if (gdb.from.equalsIgnoreCase("数据箱")) {
			// The ask button appears only for the 数据箱 label, and only when both qb and the user
			// info mark that feature as on.
			if (HomeActivity.qb != null
					&& HomeActivity.qb.shujuxiang == 1
					&& HomeActivity.userinfor.shujuxiang.contentEquals("1")) {
				ImageView ImageRight = (ImageView) findViewById(R.id.com_title_right);
				ImageRight.setBackgroundResource(R.drawable.ask_image);
				ImageRight.setOnClickListener(this);
			}
		}

		// 以下窗口隐藏底部工具栏
		LinearLayout1 = (LinearLayout) findViewById(R.id.com_bottom_1);
		LinearLayout2 = (LinearLayout) findViewById(R.id.com_bottom_2);
		
		// An empty label or any label listed here hides the whole bottom bar. The 电子书屋 label also
		// shows a close text in the title bar, which onClick handles.
		if (gdb.from.equalsIgnoreCase("") 
				|| gdb.from.equalsIgnoreCase("航天新闻")
				|| gdb.from.equalsIgnoreCase("班组详情")
				|| gdb.from.equalsIgnoreCase("关于APP")
				|| gdb.from.equalsIgnoreCase("幸福路线图")
				|| gdb.from.equalsIgnoreCase("心情地图")
				|| gdb.from.equalsIgnoreCase("生活救助") 
				|| gdb.from.equalsIgnoreCase("电子书屋") 
				|| gdb.from.equalsIgnoreCase("心理测评")
				) {
			LinearLayout bottom_layout=(LinearLayout)findViewById(R.id.common_bottom_layout);
			bottom_layout.setVisibility(View.GONE);
			if(gdb.from.equalsIgnoreCase("电子书屋"))
			{
				TextClose=(TextView)findViewById(R.id.com_title_close);
				TextClose.setVisibility(View.VISIBLE);
				TextClose.setOnClickListener(this);
			}

		}
		
		// The third bottom slot is always hidden, leaving only the font-size and collect buttons.
		LinearLayout3 = (LinearLayout) findViewById(R.id.com_bottom_3);
		LinearLayout3.setVisibility(View.GONE);
		
		Button1 = (Button) findViewById(R.id.com_bottom_image1);
		Button1.setOnClickListener(this);
		Button2 = (Button) findViewById(R.id.com_bottom_image2);
		Button2.setOnClickListener(this);
		
		TextView1 = (TextView) findViewById(R.id.com_bottom_name_1);
		TextView2 = (TextView) findViewById(R.id.com_bottom_name_2);

		TextView1.setText("字号");
		TextView2.setText("收藏");


		Button1.setBackgroundResource(R.drawable.detail_size_off);
		TextView1.setTextColor(0xff313131);
		
		Button2.setBackgroundResource(R.drawable.detail_collect_off);
		TextView2.setTextColor(0xff313131); 


		if (webView == null) {
			webView = (WebView) findViewById(R.id.detail_web_webview);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Every pause reloads the current page. The following onResume does not load again because
		// webOn is already true.
		webView.reload();
	}

	/**
	 * Set on the first webViewTask run, so later onResume calls neither reconfigure the WebView
	 * nor reload link_url.
	 */
	boolean webOn = false;
	
	@Override
	public void onResume() {
		super.onResume();
		
		webViewTask();
	}

	/**
	 * Teardown pauses the WebView, detaches it from its parent, then destroys it. Any exception
	 * along the way is swallowed, so the progress dialog below is still dismissed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			try {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					webView.onPause();
				}
				webView.getSettings().setDisplayZoomControls(false);
				ViewGroup viewgroup = (ViewGroup) webView.getParent();
				viewgroup.removeView(webView);
				webView.setVisibility(View.GONE);
				webView.destroy();
			} catch (Exception e) {
			}
		}
		if (mPrgDlg != null) {
			mPrgDlg.dismiss();
		}
	}
	
	@SuppressLint("JavascriptInterface")
	private void webViewTask() {
		if (!webOn) {
			webOn = true;
			settings = webView.getSettings();
			// Pages are always fetched from the network. DOM storage stays off except for the 电子书屋
			// label, which turns it on along with zoom.
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			settings.setDomStorageEnabled(false);
			if(gdb.from.equalsIgnoreCase("电子书屋"))
			{
				settings.setJavaScriptCanOpenWindowsAutomatically(true);
				settings.setJavaScriptEnabled(true);
				settings.setSupportZoom(true);
				settings.setBuiltInZoomControls(true);
				settings.setUseWideViewPort(true);
				settings.setLoadWithOverviewMode(true);
				settings.setDomStorageEnabled(true);
			}
			else {
				settings.setUseWideViewPort(true);
				settings.setLoadWithOverviewMode(true);
				settings.setPluginState(WebSettings.PluginState.ON);
				settings.setSupportZoom(false);
				settings.setBuiltInZoomControls(false);
				settings.setDisplayZoomControls(false);
				settings.setJavaScriptEnabled(true);// 启用js
				settings.setJavaScriptCanOpenWindowsAutomatically(true);// 启用window.open
				settings.setAllowFileAccess(true);
				settings.setDefaultTextEncodingName("UTF-8");
				
			}
			webView.setDownloadListener(new MyWebViewDownLoadListener());
      
			
			// Back on the dialog stops the page load as well as closing the dialog. Touches
			// outside the dialog do not close it.
			mPrgDlg = new ProgressDialog(GlobalDetailActivity.this) {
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
			webView.loadUrl(gdb.link_url);

			webView.setWebChromeClient(new WebChromeClient() {
			});

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if(url.startsWith("tel:")){
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));  
						startActivity(intent);
					}else if(url.startsWith("http:") || url.startsWith("https:") ) {
						//专项活动的链接附加uid
						if(gdb.from.compareTo("专项活动")==0 && isLinkHost(url))
						{
							// isLinkHost limits the uid suffix to links on the start page's host.
							view.loadUrl(url+"&uid="+Util.getUid(mContext));
						}else {
							view.loadUrl(url);
						}
					}
					return true;
				}

				public void onPageStarted(WebView view, String url,Bitmap favicon) {
					if (mPrgDlg != null) {
						mPrgDlg.setMessage("正在加载.....");
						mPrgDlg.show();
					}
					super.onPageStarted(view, url, favicon);
				}

				public void onPageFinished(WebView view, String url) {
					// Image handlers are injected after every page finish, because each new page
					// has a fresh DOM.
					if (gdb.show_pic == true) {
						addImageClickListner();
					}
					if (mPrgDlg != null) {
						mPrgDlg.dismiss();
					}
					super.onPageFinished(view, url);
				}
			});

			// Exposes DemoJavaScriptInterface to page script as window.demo, which the injected
			// image script calls.
			webView.addJavascriptInterface(
					new DemoJavaScriptInterface(), "demo");
		}
	}

	private boolean isLinkHost(String url) {
		String host = Uri.parse(url).getHost();
		String linkHost = gdb.link_url == null ? null : Uri.parse(gdb.link_url).getHost();
		return host != null && host.equalsIgnoreCase(linkHost);
	}

	private void addImageClickListner() {
		// 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，在还是执行的时候调用本地接口传递url过去
		webView.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++)  " + "{    objs[i].onclick=function()  " + "    "
				+ "{          window.demo.openImage(this.src);     " + " }" + "  }" + "})()");
	}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.com_bottom_image1:
			// Each tap moves one step: SMALLER → NORMAL → LARGER → LARGEST → back to SMALLER. Any
			// other size, such as SMALLEST, is left unchanged.
			WebSettings.TextSize ts = settings.getTextSize();
			if (ts == WebSettings.TextSize.SMALLER) {
				settings.setTextSize(WebSettings.TextSize.NORMAL);
			} else if (ts == WebSettings.TextSize.NORMAL) {
				settings.setTextSize(WebSettings.TextSize.LARGER);
			} else if (ts == WebSettings.TextSize.LARGER) {
				settings.setTextSize(WebSettings.TextSize.LARGEST);
			} else if (ts == WebSettings.TextSize.LARGEST) {
				settings.setTextSize(WebSettings.TextSize.SMALLER);
			}

			break;
		case R.id.com_bottom_image2:
			// Sends the user id, the URL-encoded link and the title as query parameters. Both
			// status branches toast the server's info text, and a network error shows nothing.
			String getCollectURL=Constants.Collect_add_URL+"&id="+Util.getUid(mContext)+"&url="+URLEncoder.encode(gdb.link_url)+"&title="+URLEncoder.encode(gdb.title);
			JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(getCollectURL, null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject arg0) {
					try {
						if (arg0.getInt("status")==1) {
							Toast.makeText(getBaseContext(), arg0.getString("info"), Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(getBaseContext(), arg0.getString("info"), Toast.LENGTH_SHORT).show();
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
			
			break;
		case R.id.com_title_close:
			finish();
			break;
		case R.id.com_title_right:
			Intent intent = new Intent(mContext, BoxAskActivity.class);
			// mContext is the base context, not this activity, so starting an activity from it
			// needs FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.com_title_back:
			if(gdb.from.equalsIgnoreCase("电子书屋"))
			{
				// For this label, back jumps to the history entry just before the first occurrence
				// of the current URL. For history A,B,C,D,C at index 4, C first appears at 2, so
				// backi is -2 and the step of -3 lands on B. The activity finishes instead when
				// the current index is at most 1 or the target index would be 0 or less.
				WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
				int nowi=webView.copyBackForwardList().getCurrentIndex();
				String now=mWebBackForwardList.getItemAtIndex(nowi).getUrl();
				
				int backi=0;
				int backSize = mWebBackForwardList.getSize();
				String backtarget;
				for (int i = 0; i < backSize; i++) {
					backtarget=mWebBackForwardList.getItemAtIndex(i).getUrl();
					if(backtarget.equalsIgnoreCase(now))
					{
						backi=i-nowi;
						break;
					}
				}
				
				if (webView.canGoBack() && nowi>1 && (nowi+backi-1)>0) {
					webView.goBackOrForward(backi-1);
				}else {
					finish();
				}
			}
			else {
				finish();
			}
			break;
		}

	}

	/**
	 * @Description: js通信接口
	 */
	final class DemoJavaScriptInterface {

		DemoJavaScriptInterface() {
		}

		@JavascriptInterface
		public void clickOnAndroid(int number) {
			Toast.makeText(GlobalDetailActivity.this.getBaseContext(),
					"clickOnAndroid" + number, Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public void OnTop(int number) {
			Toast.makeText(GlobalDetailActivity.this.getBaseContext(),
					"你已经上天啦，歇一会儿吧~", Toast.LENGTH_SHORT).show();
		}

		/**
		 * Wraps the tapped image's src in a one-element array, so the pager opens on that image
		 * alone at index 0.
		 */
		@JavascriptInterface
		public void openImage(String img) {
			String[] url = new String[1];
			url[0] = img;
			Intent intent = new Intent(mContext, ImagePagerActivity.class);
			intent.putExtra("image_urls", url);
			intent.putExtra("image_index", 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}

	/*
	 * 使用外部程序打开webview中的下载链接
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {
		/**
		 * Hands each download URL to whichever app handles ACTION_VIEW for it. The user agent,
		 * MIME type and length are ignored.
		 */
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

}
