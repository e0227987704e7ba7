/*
 * Hosts a web page in a WebView and links it to native code. onResume calls webViewTask, which
 * sets up the WebView once and loads Constants.Play_URL with the user id appended. Links with the
 * same scheme and host as that URL stay in the view; other links go to external apps. After each
 * page finishes, a script binds the page's byt element to OnBack, which closes the activity.
 * onDestroy detaches and destroys the WebView and closes the progress dialog.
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
import android.widget.Toast;

import com.dravolor.constant.Constants;
import com.dravolor.demo.image.ImagePagerActivity;
import com.dravolor.util.Util;

/**
 * 玩法
 * 
 */
public class PlayWebViewActivity extends Activity implements View.OnClickListener {
	private Context mContext;
	private ImageView mImageView;
	private WebView webView;
	private Activity mActivity;
	private ProgressDialog mPrgDlg = null;
	private Handler recordHandler;
	WebSettings settings;
	/**
	 * Set by the first webViewTask call, so later resumes neither reconfigure the WebView nor
	 * reload the start URL.
	 */
	boolean webOn = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_webview_activity);
		mContext = getBaseContext();
		mActivity = this;

		if (webView == null) {
			webView = (WebView) findViewById(R.id.play_web_webview);
		}
		// Passes the message's what value, tripled, to the page's diaoqu function: what = 5 runs
		// diaoqu(15).
		recordHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				int volume = msg.what;
				// 给H5传音量
				webView.loadUrl("javascript: diaoqu(" + volume * 3 + ")");
			};
		};
	}
	 @Override
	    public void onPause() {
	        super.onPause();
	        // The page currently shown is reloaded each time the activity pauses.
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
				// WebView.onPause exists only from API 11, hence the version check.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					webView.onPause();
				}
				webView.getSettings().setDisplayZoomControls(false);
				// The WebView is detached before destroy. Any exception here is ignored, so the
				// progress dialog below is still closed.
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
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存,永远都是获取数据
		settings.setDomStorageEnabled(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setDisplayZoomControls(false);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(true);
		settings.setDefaultTextEncodingName("UTF-8");

		webView.setDownloadListener(new MyWebViewDownLoadListener());
		// Back pressed while loading stops the page load and closes the dialog before the default
		// key handling runs.
		mPrgDlg = new ProgressDialog(this) {
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					webView.stopLoading();
					mPrgDlg.dismiss();
				}
				return super.onKeyDown(keyCode, event);
			}

		};
		mPrgDlg.setCanceledOnTouchOutside(false);
			
		// The user id string is appended directly to Play_URL.
		webView.loadUrl(Constants.Play_URL + Util.getUid(mContext));
			webView.setWebChromeClient(new WebChromeClient() {
			});

		// 设置Web视图
		webView.setWebViewClient(new WebViewClient() {
			// Returning true stops the WebView from loading the URL itself. Play pages are loaded
			// explicitly in this view; other links go to any app handling ACTION_VIEW and are
			// dropped if no app can open them.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isPlayPage(url)) {
					webView.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
					}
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

			public void onPageFinished(WebView view, String url) {
				if (mPrgDlg != null) {
					mPrgDlg.dismiss();
				}
				super.onPageFinished(view, url);
                // Clicking the element with id byt then calls demo.OnBack(0); pages without that
                // element get no binding.
                String script = "document.getElementById('byt').onclick=function(){window.demo.OnBack(0);}";
                webView.loadUrl("javascript:" + script);
			}
		});
			
            // Reachable from page scripts as window.demo; only the methods marked
            // @JavascriptInterface are exposed.
            webView.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");


	}
	}
	
	/**
	 * True only when url has the same scheme and host as Play_URL, compared case-insensitively.
	 * Path, port and query are ignored, so a link differing only in path counts, while an https
	 * link against an http base does not.
	 */
	private boolean isPlayPage(String url) {
		if (url == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		Uri base = Uri.parse(Constants.Play_URL);
		String targetScheme = target.getScheme();
		String baseScheme = base.getScheme();
		if (targetScheme == null || baseScheme == null
				|| !targetScheme.equalsIgnoreCase(baseScheme)) {
			return false;
		}
		String targetHost = target.getHost();
		String baseHost = base.getHost();
		if (targetHost == null || baseHost == null) {
			// When either host is missing, they match only if both are missing.
			return targetHost == null && baseHost == null;
		}
		return targetHost.equalsIgnoreCase(baseHost);
	}

	/**
	 * Images inserted into the page after this script runs get no handler.
	 */
	private void addImageClickListner() {  
	    // 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，函数的功能是在图片点击的时候调用本地java接口并传递url过去  
	         webView.loadUrl("javascript:(function(){" +  
	                 "var objs = document.getElementsByTagName(\"img\"); " +  
	                 "for(var i=0;i<objs.length;i++) " +  
	                 " {" +  
	                 "    objs[i].onclick=function() " +  
	                 "    {  " +  
	                 "        window.demo.openImage(this.src);  " +  
	                 "    }  " +  
	                 "}" +  
	                 "})()");  
	}  

        final class DemoJavaScriptInterface {

            @JavascriptInterface
            public void clickOnAndroid(int number) {
                Toast.makeText(getBaseContext(), "clickOnAndroid"+number, Toast.LENGTH_SHORT).show();

            }
            @JavascriptInterface
            public void OnTop(int number) {
          
                Toast.makeText(getBaseContext(),"你已经上天啦，歇一会儿吧~", Toast.LENGTH_SHORT).show();

            }
            @JavascriptInterface
            public void OnBack(int number) {
              
                Toast.makeText(getBaseContext(), "玩儿累了吧，歇一会儿吧~", Toast.LENGTH_SHORT).show();
            	PlayWebViewActivity.this.mActivity.finish();

            }
            @JavascriptInterface
            public void openImage(String img){  
                // 点击图片时打开图片浏览页面
                String[] url = new String[]{img};
                // Opens the image viewer on a one-element url array at index 0.
                // FLAG_ACTIVITY_NEW_TASK is needed because mContext is the base context, not an
                // Activity.
                Intent intent  = new Intent(mContext,ImagePagerActivity.class);
         		intent.putExtra("image_urls", url);
         		intent.putExtra("image_index", 0);
         		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }  

      
        }
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads are handed to whichever app opens the URL rather than saved by the
			// WebView. When no app can open it, nothing happens.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The back id finishes the activity; other ids are ignored.
		switch (v.getId()) {
		case R.id.com_title_back:
			finish();
			break;


		default:
			break;
		}
	}
}
