/*
 * Shows a server page for the current user in a WebView and keeps link navigation inside it. Setup
 * and the first load happen on the first onResume, and the webOn flag stops later resumes from
 * repeating them. A progress dialog is shown from each page start until that page finishes, and
 * downloads over http or https go to an external viewer. The page can call back into Java through
 * the object registered as "demo". The back key walks the WebView history before it closes the
 * activity.
 */
package com.dravolor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravolor.constant.Constants;
import com.dravolor.demo.image.ImagePagerActivity;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.Util;

public class SpecialWebViewActivity extends Activity implements View.OnClickListener {
	private Context mContext;
	private Activity myActivity;

	private WebView webView;
	private ProgressDialog mPrgDlg = null;
	private ImageView mImageView;

	private Handler recordHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_webview_activity);
		StatusBarCompat.compat(this, 0xFFEE2D2D);
		mContext = getBaseContext();
		myActivity = this;
		ImageView ImageBack = (ImageView) findViewById(R.id.com_title_back);
		ImageBack.setOnClickListener(this);
		TextView Title = (TextView) findViewById(R.id.com_title_title);
		Title.setText("专项活动");
		// In onCreate the field is still null for a new instance, so the view is looked up here.
		if (webView == null)
			webView = (WebView) findViewById(R.id.special_web_webview);

		// Created in onCreate, so it handles messages on the main thread, which WebView calls
		// need. It passes msg.what, tripled, to the page function diaoqu: a message with what 5
		// runs "javascript: diaoqu(15)".
		recordHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int volume = msg.what;
				webView.loadUrl("javascript: diaoqu(" + volume * 3 + ")");
			}
		};
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.reload();
	}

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
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					webView.onPause();
				}
				webView.getSettings().setDisplayZoomControls(false);
				// The WebView is removed from its parent before it is destroyed. Any exception
				// here, including one from a null parent, is swallowed so the dialog below is
				// still dismissed.
				ViewGroup vg = (ViewGroup) (webView.getParent());
				vg.removeView(webView);
				webView.setVisibility(View.GONE);
				webView.destroy();
			} catch (Exception ex) {
			}
		}
		// The dialog exists only once webViewTask has run, so it is null if the activity is
		// destroyed before its first resume.
		if (mPrgDlg != null)
			mPrgDlg.dismiss();
	}

	private class MyWebViewDownLoadListener implements DownloadListener {
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
			// Only http and https downloads are handed to an external viewer. Any other scheme, a
			// null URL, or one that no app opens, is dropped without notice.
			if (!isWebUrl(url))
				return;
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		}
	}

	private static boolean isWebUrl(String url) {
		if (url == null)
			return false;
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	WebSettings settings;
	boolean webOn = false;

	@SuppressLint("JavascriptInterface")
	private void webViewTask() {
		// onResume calls this each time the activity returns to the front; the flag limits setup
		// and the first load to once per activity instance.
		if (webOn)
			return;
		webOn = true;
		settings = webView.getSettings();
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置缓存模式
		settings.setDomStorageEnabled(true);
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

		// While the dialog is showing it receives the back key, so this override is what lets the
		// user stop a slow load and dismiss it.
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
		// The user id is appended to the constant as is, with no separator added here.
		String url = Constants.Special_URl + Util.getUid(mContext);
		webView.loadUrl(url);

		WebChromeClient chromeClient = new WebChromeClient() {
		};
		webView.setWebChromeClient(chromeClient);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isWebUrl(url))
					webView.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (mPrgDlg != null) {
					mPrgDlg.setMessage("正在加载.....");
					mPrgDlg.show();
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (mPrgDlg != null)
					mPrgDlg.dismiss();
				super.onPageFinished(view, url);
			}

		});
		// Page scripts reach DemoJavaScriptInterface as window.demo, the name the injected image
		// script calls.
		webView.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");
	}

	/**
	 * Only images present when the script runs get a click handler; images added to the page later
	 * do not.
	 */
	private void addImageClickListner() {
		// Injects JavaScript that opens a tapped image through the "demo" interface.
		webView.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  {    objs[i].onclick=function()      {          window.demo.openImage(this.src);      }  }})()");
	}

	final class DemoJavaScriptInterface {

		@JavascriptInterface
		public void clickOnAndroid(int number) {
			Toast.makeText(getBaseContext(), "clickOnAndroid" + number, Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public void OnTop(int number) {
		}

		@JavascriptInterface
		public void OnBack(int number) {
			// Lets the page close the activity; the number argument is ignored.
			myActivity.finish();
		}

		/*
		 * 由于是网络图片，这里我直接用网络图片url了
		 * 
		 * @param img
		 */
		@JavascriptInterface
		public void openImage(String img) {
			// The single URL is sent as a one-item array with index 0, so the pager opens on that
			// image. FLAG_ACTIVITY_NEW_TASK is needed because mContext is the base context, not an
			// Activity.
			String[] urls = { img };
			Intent intent = new Intent(mContext, ImagePagerActivity.class);
			intent.putExtra("image_urls", urls);
			intent.putExtra("image_index", 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView history. On the first page the activity finishes,
		// and the event still goes to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK)
				this.finish();
			return super.onKeyDown(keyCode, event);
		}
	}

}
