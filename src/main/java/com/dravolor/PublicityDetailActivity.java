/*
 * Shows one publicity entry's web page, read from the static myDetailBean, in a WebView with a
 * bottom bar for text size, bookmarking and suggestions. onCreate binds the views and builds a
 * Handler that passes a message's what value, times three, to the page function diaoqu. onResume
 * calls webViewTask, which sets up the WebView and loads the link, but the webOn flag lets that
 * happen only once per instance. After every finished page, a script makes each image call the
 * "demo" bridge, whose openImage starts ImagePagerActivity. myDetailBean must be set before this
 * activity resumes, because loading, bookmarking and suggesting all dereference it.
 */
package com.dravolor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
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
import com.dravolor.bean.PublicityBean;
import com.dravolor.constant.Constants;
import com.dravolor.demo.image.ImagePagerActivity;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.Util;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicityDetailActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Static and shared by every instance; this class only reads its link_url, title and id and
	 * never assigns it.
	 */
	public static PublicityBean myDetailBean;
	private Context mContext;
	private WebView webView;
	private Handler recordHandler;
	private Button Button1;
	private Button Button2;
	private Button Button3;
	private TextView TextView1, TextView2, TextView3;
	private LinearLayout LinearLayout1;
	private LinearLayout LinearLayout2;
	private LinearLayout LinearLayout3;
	private ImageView ImageBack;
	private ProgressDialog mPrgDlg = null;
	WebSettings settings;

	private ImageView mImageView;
	private RequestQueue mSingleQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.hall_detail_activity);
		StatusBarCompat.compat(this, 0xFFEE2D2D);
		// Because this is the base context rather than the activity, the activities started
		// through it get FLAG_ACTIVITY_NEW_TASK.
		mContext = getBaseContext();
		mSingleQueue = Volley.newRequestQueue(getApplicationContext());
		TextView titleView = (TextView) findViewById(R.id.com_title_title);
		titleView.setOnClickListener(this);
		titleView.setText("公示台");
		ImageBack = (ImageView) findViewById(R.id.com_title_back);
		ImageBack.setOnClickListener(this);

		LinearLayout1 = (LinearLayout) findViewById(R.id.com_bottom_1);
		LinearLayout1.setOnClickListener(this);
		LinearLayout2 = (LinearLayout) findViewById(R.id.com_bottom_2);
		LinearLayout2.setOnClickListener(this);
		LinearLayout3 = (LinearLayout) findViewById(R.id.com_bottom_3);
		LinearLayout3.setOnClickListener(this);
		Button1 = (Button) findViewById(R.id.com_bottom_image1);
		Button2 = (Button) findViewById(R.id.com_bottom_image2);
		Button3 = (Button) findViewById(R.id.com_bottom_image3);
		TextView1 = (TextView) findViewById(R.id.com_bottom_name_1);
		TextView2 = (TextView) findViewById(R.id.com_bottom_name_2);
		TextView3 = (TextView) findViewById(R.id.com_bottom_name_3);
		TextView1.setText("字号");
		TextView2.setText("收藏");
		TextView3.setText("意见箱");
		Button1.setBackgroundResource(R.drawable.detail_size_off);
		TextView1.setTextColor(0xFF313131);
		Button2.setBackgroundResource(R.drawable.detail_collect_off);
		TextView2.setTextColor(0xFF313131);
		Button3.setBackgroundResource(R.drawable.detail_idea_off);
		TextView3.setTextColor(0xFF313131);
		if (webView == null) {
			webView = (WebView) findViewById(R.id.detail_web_webview);
		}
		// The script argument is what times three: a message with what 5 runs diaoqu(15) on the
		// current page.
		recordHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int volume = msg.what;
				webView.loadUrl("javascript: diaoqu(" + (volume * 3) + ")");
			}
		};
	}

	@Override
	public void onPause() {
		super.onPause();
		// The page restarts on each pause; the next onResume does not load it again because webOn
		// is already true.
		webView.reload();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on the first show and after every return from another screen, but only the first
		// call gets past the webOn guard.
		webViewTask();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pauses, detaches, hides and then destroys the WebView; any exception in these steps is
		// swallowed, so the progress dialog below is still dismissed.
		if (webView != null) {
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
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
		if (mPrgDlg != null)
			mPrgDlg.dismiss();
	}

	/**
	 * Set by the first webViewTask call and never cleared, so settings, listeners and the first
	 * load happen once per instance.
	 */
	boolean webOn = false;

	@SuppressLint("JavascriptInterface")
	@SuppressWarnings({ "deprecation", "unused" })
	private void webViewTask() {
		if (webOn == false) {
			webOn = true;
		} else
			return;
		settings = webView.getSettings();
		// Every load goes to the network.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDomStorageEnabled(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setDisplayZoomControls(false);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(false);
		settings.setDefaultTextEncodingName("UTF-8");
		webView.setDownloadListener(new MyWebViewDownLoadListener());
		// Pressing back while this dialog shows stops the page load as well as closing the dialog.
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
		webView.loadUrl(myDetailBean.link_url);
		webView.setWebChromeClient(new WebChromeClient() {
		});
		webView.setWebViewClient(new WebViewClient() {
			// Returning true for every URL keeps navigation inside this handler: http and https
			// links load in this same view, and any other scheme, such as mailto or tel, is
			// ignored.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isWebUrl(url)) {
					webView.loadUrl(url);
				}
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (mPrgDlg != null) {
					mPrgDlg.setMessage("正在加载.....");
					mPrgDlg.show();
				}
				super.onPageStarted(view, url, favicon);
			}

			// A new page has none of the earlier onclick handlers, so the image script runs again
			// after every load.
			public void onPageFinished(WebView view, String url) {
				addImageClickListner();
				if (mPrgDlg != null) {
					mPrgDlg.dismiss();
				}
				super.onPageFinished(view, url);
			}
		});
		// The name "demo" must match window.demo in the script injected by addImageClickListner.
		webView.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");
	}

	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme)
				|| "https".equalsIgnoreCase(scheme);
	}

	// Makes every image on the page open in the native image viewer when tapped
	private void addImageClickListner() {
		// Binds only the img elements present when the script runs; images added to the page later
		// get no handler.
		webView.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++)  " + "{"
				+ "    objs[i].onclick=function()  " + "    {  "
				+ "        window.demo.openImage(this.src);  " + "    }  "
				+ "}" + "})()");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.com_title_title:
			break;
		case R.id.com_bottom_1:
			// Each tap moves one step through SMALLER, NORMAL, LARGER, LARGEST and back to
			// SMALLER; any other size, such as SMALLEST, stays unchanged. settings is non-null
			// here because webViewTask ran in onResume.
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
		case R.id.com_bottom_2:
			// With a null body this request is a GET whose query string carries the user id and
			// the URL-encoded link and title; both status branches show the server's info text,
			// and a network error shows nothing.
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Constants.Collect_add_URL + "&id=" + Util.getUid(mContext)
							+ "&url=" + URLEncoder.encode(myDetailBean.link_url)
							+ "&title=" + URLEncoder.encode(myDetailBean.title),
					null, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								if (response.getInt("status") == 1) {
									Toast.makeText(getBaseContext(),
											response.getString("info"),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getBaseContext(),
											response.getString("info"),
											Toast.LENGTH_SHORT).show();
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
		case R.id.com_bottom_3:
			Intent intent = new Intent(mContext,
					PublicitySuggestionActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("w_p_id", myDetailBean.id);
			startActivity(intent);
			break;
		case R.id.com_title_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * WebView calls these methods from page script, on a thread other than the main thread.
	 */
	final class DemoJavaScriptInterface {
		@JavascriptInterface
		public void clickOnAndroid(int number) {
			Toast.makeText(getBaseContext(), "clickOnAndroid" + number,
					Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public void OnTop(int number) {
			Toast.makeText(getBaseContext(), "你已经上天啦，歇一会儿吧~",
					Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public void openImage(String img) {
			// Wraps the tapped image in a one-element array, so the pager opens on index 0 with
			// only that image.
			String[] urls = { img };

			Intent intent = new Intent(mContext, ImagePagerActivity.class);
			intent.putExtra("image_urls", urls);
			intent.putExtra("image_index", 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Downloads are not saved here: their URL goes to an ACTION_VIEW intent for another app to
	 * handle.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
}
