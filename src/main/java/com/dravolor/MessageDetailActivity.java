/*
 * Shows the page at the link_url of the GlobalDetailBean passed in as "gdb", inside a WebView with
 * a bottom bar for changing text size and saving the page to a collection. The first onResume sets
 * up the WebView once and loads the link. After that, the WebViewClient keeps http and https
 * navigation inside the view, shows a progress dialog while a page loads and, when the page
 * finishes, injects script that sends any image click to the "demo" JavaScript interface. That
 * interface opens ImagePagerActivity for the clicked image. The back icon or back key destroys the
 * WebView and finishes the activity.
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
import com.dravolor.bean.GlobalDetailBean;
import com.dravolor.constant.Constants;
import com.dravolor.demo.image.ImagePagerActivity;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.Util;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MessageDetailActivity extends Activity implements View.OnClickListener {
	private WebView webView;

	/**
	 * handleMessage calls the page's diaoqu function with msg.what times three. For example, what
	 * 4 produces diaoqu(12).
	 */
	private Handler recordHandler; // js Thread与ui thread的桥梁

	GlobalDetailBean gdb;
	private RequestQueue mSingleQueue;
	private ImageView ImageBack;

	private LinearLayout LinearLayout1;
	private LinearLayout LinearLayout2;
	private LinearLayout LinearLayout3;

	private Button Button1;
	private Button Button2;
	private Button Button3;

	private TextView TextView1;
	private TextView TextView2;
	private TextView TextView3;

	private Context mContext;
	@SuppressWarnings("unused")
	private ImageView mImageView;
	/**
	 * Created once in webViewTask. It is shown when a page starts loading and dismissed when the
	 * page finishes, when back is pressed inside the dialog, or when the activity is destroyed.
	 */
	private ProgressDialog mPrgDlg = null;

	WebSettings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hall_detail_activity);

		StatusBarCompat.compat(this, 0xFFEE2D2D);

		mContext = this.getBaseContext();
		mSingleQueue = Volley.newRequestQueue(getApplicationContext());

		// The "gdb" extra must be present. from becomes the title text, link_url is the page to
		// load, and title is sent when the page is saved.
		gdb = (GlobalDetailBean) getIntent().getSerializableExtra("gdb");
		TextView title = (TextView) findViewById(R.id.com_title_title);
		title.setOnClickListener(this);
		title.setText(gdb.from);

		ImageBack = (ImageView) findViewById(R.id.com_title_back);
		ImageBack.setOnClickListener(this);

		LinearLayout1 = (LinearLayout) findViewById(R.id.com_bottom_1);
		LinearLayout1.setOnClickListener(this);

		LinearLayout2 = (LinearLayout) findViewById(R.id.com_bottom_2);
		LinearLayout2.setOnClickListener(this);

		LinearLayout3 = (LinearLayout) findViewById(R.id.com_bottom_3);
		LinearLayout3.setOnClickListener(this);
		// The third bottom item is hidden and its button has no branch in onClick.
		LinearLayout3.setVisibility(View.GONE);

		Button1 = ((Button) findViewById(R.id.com_bottom_image1));
		Button1.setOnClickListener(this);

		Button2 = ((Button) findViewById(R.id.com_bottom_image2));
		Button2.setOnClickListener(this);

		Button3 = ((Button) findViewById(R.id.com_bottom_image3));
		Button3.setOnClickListener(this);

		TextView1 = ((TextView) findViewById(R.id.com_bottom_name_1));
		TextView2 = ((TextView) findViewById(R.id.com_bottom_name_2));
		TextView3 = ((TextView) findViewById(R.id.com_bottom_name_3));

		TextView1.setText("字号");
		TextView2.setText("收藏");
		TextView3.setText("分享");
		Button1.setBackgroundResource(R.drawable.detail_size_off);
		TextView1.setTextColor(0xFF313131);

		Button2.setBackgroundResource(R.drawable.detail_collect_off);
		TextView2.setTextColor(0xFF313131);

		Button3.setBackgroundResource(R.drawable.detail_share_off);
		TextView3.setTextColor(0xFF313131);

		if (webView == null)
			webView = (WebView) findViewById(R.id.detail_web_webview);
		recordHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int volume = msg.what;
				// 调用页面中的 diaoqu 函数
				webView.loadUrl("javascript: diaoqu(" + volume * 3 + ")");
			}
		};
	}

	@Override
	public void onPause() {
		// Each time the activity leaves the foreground, the current page reloads. The reload runs
		// onPageFinished again, which shows the dialog and re-injects the image script.
		super.onPause();
		if (webView != null)
			webView.reload();
	}

	/**
	 * Set to true once the WebView has been set up, so later onResume calls do not set it up or
	 * load the link again.
	 */
	boolean webOn = false;

	@Override
	public void onResume() {
		super.onResume();
		webViewTask();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			try {
				// WebView.onPause is public only from API 11 (Honeycomb) onward, hence the version
				// check.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					webView.onPause();
				webView.getSettings().setDisplayZoomControls(false);
				// Any exception during teardown is swallowed by the catch, so the progress dialog
				// is still dismissed afterwards.
				ViewGroup viewgroup = (ViewGroup) webView.getParent();
				viewgroup.removeView(webView);
				webView.setVisibility(View.GONE);
				webView.destroy();
			} catch (Exception ex) {
			}
		}
		if (mPrgDlg != null)
			mPrgDlg.dismiss();
	}

	@SuppressLint("JavascriptInterface")
	private void webViewTask() {
		if (!webOn) {
			webOn = true;
			settings = webView.getSettings();
			// LOAD_NO_CACHE fetches every load from the network, including the reloads done in
			// onPause.
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			settings.setDomStorageEnabled(false);
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			settings.setPluginState(WebSettings.PluginState.ON);
			settings.setSupportZoom(false);
			settings.setBuiltInZoomControls(false);
			settings.setDisplayZoomControls(false);
			// JavaScript must be enabled for the injected image script, the "demo" interface and
			// the diaoqu calls to run.
			settings.setJavaScriptEnabled(true);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setAllowFileAccess(false);
			settings.setDefaultTextEncodingName("UTF-8");
			webView.setDownloadListener(new MyWebViewDownLoadListener());
			// Pressing back while the dialog is showing stops the page load and dismisses the
			// dialog, then falls through to the default key handling.
			mPrgDlg = new ProgressDialog(MessageDetailActivity.this) {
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
			// load in current
			WebViewClient wvc = new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true for every URL means the WebView never navigates on its own.
					// http and https links load in this view, and any other scheme is dropped. For
					// example, "tel:123" has the scheme "tel", so nothing happens.
					String scheme = url == null ? null : Uri.parse(url).getScheme();
					if ("http".equalsIgnoreCase(scheme)
							|| "https".equalsIgnoreCase(scheme))
						webView.loadUrl(url);
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					if (mPrgDlg != null) {
						mPrgDlg.setMessage("正在加载.....");
						mPrgDlg.show();
					}
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// The script is injected again after every finished page, because a new page
					// brings new img elements without handlers.
					addImageClickListner();
					if (mPrgDlg != null)
						mPrgDlg.dismiss();
					super.onPageFinished(view, url);
				}
			};

			webView.setWebViewClient(wvc);
			// The name "demo" must match window.demo in the script that addImageClickListner
			// injects.
			webView.addJavascriptInterface(new DemoJavaScriptInterface(),
					"demo");
		}
	}

	// 注入js函数监听
	private void addImageClickListner() {
		// Sets onclick on each img present at the time the script runs, passing the image's src to
		// openImage.
		webView.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++)  " + "{"
				+ "    objs[i].onclick=function()  " + "    {  "
				+ "        window.demo.openImage(this.src);  " + "    }  " + "}"
				+ "})()");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.com_bottom_image1) {
			// Cycles the text size SMALLER → NORMAL → LARGER → LARGEST → SMALLER. Any other size,
			// such as SMALLEST, stays unchanged. settings is only set in webViewTask, so this
			// relies on onResume having run.
			WebSettings.TextSize ts = settings.getTextSize();
			if (ts == WebSettings.TextSize.SMALLER)
				settings.setTextSize(WebSettings.TextSize.NORMAL);
			else if (ts == WebSettings.TextSize.NORMAL)
				settings.setTextSize(WebSettings.TextSize.LARGER);
			else if (ts == WebSettings.TextSize.LARGER)
				settings.setTextSize(WebSettings.TextSize.LARGEST);
			else if (ts == WebSettings.TextSize.LARGEST)
				settings.setTextSize(WebSettings.TextSize.SMALLER);
		} else if (id == R.id.com_bottom_image2) {
			// The request URL carries the user id and the encoded link and title. The one-argument
			// URLEncoder.encode uses the platform's default charset.
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Constants.Collect_add_URL + "&id="
							+ Util.getUid(mContext) + "&url="
							+ URLEncoder.encode(gdb.link_url) + "&title="
							+ URLEncoder.encode(gdb.title), null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								// Both branches show the server's info text. If status or info is
								// missing, a JSONException is thrown and only a stack trace is
								// printed, with no toast.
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
		} else if (id == R.id.com_title_back) {
			// Clearing webOn along with the WebView means a later webViewTask would set up again
			// from the start.
			webView.destroy();
			webView = null;
			webOn = false;
			this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so all key events are consumed here. Only the back key does
		// anything.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			webView.destroy();
			webView = null;
			webOn = false;
			this.finish();
		}
		return true;
	}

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

		// 添加浏览大图
		@JavascriptInterface
		public void openImage(String img) {
			// The pager receives a one-element array starting at index 0, so only the clicked
			// image is shown.
			String[] url = new String[1];
			url[0] = img;
			Intent intent = new Intent(mContext, ImagePagerActivity.class);
			intent.putExtra("image_urls", url);
			intent.putExtra("image_index", 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// mContext is the base context, so FLAG_ACTIVITY_NEW_TASK is needed to start the pager
			// from it.
			mContext.startActivity(intent);
		}
	}

	// 监听下载动作
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads are not saved by the WebView. The URL is handed to whatever app handles
			// ACTION_VIEW for it.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
}
