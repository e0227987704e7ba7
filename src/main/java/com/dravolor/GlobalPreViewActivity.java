/*
 * Shows a PreViewBean (read from the launching Intent under "pb") in a WebView, loading either the
 * bean's link URL or the bundled Message.html page. WebView setup runs once, on the first
 * onResume, guarded by webOn. After every page finish, title, date and content (plus generated img
 * tags) are pushed into the page through its setTitle, setDate and setContext JavaScript
 * functions, each argument escaped by jsString. Image clicks call back through the "demo" bridge
 * to open ImagePagerActivity. The bottom button cycles the WebView text size, and onPause reloads
 * the page, so the injection runs again.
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

import com.dravolor.bean.PreViewBean;
import com.dravolor.demo.image.ImagePagerActivity;
import com.dravolor.pic.ui.StatusBarCompat;

public class GlobalPreViewActivity extends Activity implements View.OnClickListener {
	private ImageView ImageBack;
	private TextView	TextView1,TextView2,TextView3 ;
	private LinearLayout LinearLayout1,LinearLayout2,LinearLayout3 ;
	private Button Button1,Button2,Button3 ;
	private Context mContext;
	private WebView webView;
	private ProgressDialog mPrgDlg = null;
	WebSettings settings;
	private ImageView  mImageView ;  
	private Handler recordHandler;
    public  PreViewBean pb ;
	 
	 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// pb is read before any use; webViewTask dereferences pb.is_link, title_name, time,
		// content and imgPath, so the Intent must carry a PreViewBean under "pb".
		pb=(PreViewBean)getIntent().getSerializableExtra("pb");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hall_detail_activity);
        StatusBarCompat.compat(this, 0xFFEE2D2D);
		mContext = getBaseContext(); 
		TextView title1 = (TextView) findViewById(R.id.com_title_title);
		title1.setOnClickListener(this);
		
		title1.setText("预览");
		ImageBack = (ImageView) findViewById(R.id.com_title_back);
		ImageBack.setOnClickListener(this);
		
		LinearLayout1= (LinearLayout) findViewById(R.id.com_bottom_1);
		LinearLayout2= (LinearLayout) findViewById(R.id.com_bottom_2);
		// Only the first bottom bar stays visible, the font-size control; bars 2 and 3 are hidden.
		LinearLayout2.setVisibility(LinearLayout.GONE);
		LinearLayout3= (LinearLayout) findViewById(R.id.com_bottom_3);
		LinearLayout3.setVisibility(LinearLayout.GONE);
		
		Button1 = (Button) findViewById(R.id.com_bottom_image1);
		Button1.setOnClickListener(this);
    	TextView1= (TextView) findViewById(R.id.com_bottom_name_1);
		TextView1.setText("字号");
    	
		Button1.setBackgroundResource(R.drawable.detail_size_off); 
    	TextView1.setTextColor(0xFF313131);
		 // On a fresh instance webView is always null here, so the lookup runs once per onCreate.
		 if( webView == null ){
		 		webView = (WebView)findViewById(R.id.detail_web_webview);
		 }
   
		 
	}

	 @Override
	public void onPause() {
	    super.onPause();
      // A reload fires onPageStarted/onPageFinished again, which reshows the progress dialog and
      // re-injects title, date and content.
      webView.reload();
	 }

	 @Override
		public void onResume() {
	        super.onResume();
		    // Called on every resume, but webViewTask only configures and loads the first time,
		    // because webOn stays true afterwards.
		    webViewTask();
	  }
	 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if( webView != null ){
			try{
				// WebView.onPause exists only from API 11 (HONEYCOMB), hence the version check.
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) { webView.onPause(); }
				webView.getSettings().setDisplayZoomControls(false);
				// The view is detached from its parent before destroy(); if it has no parent the
				// cast or removeView throws, and the empty catch skips the remaining teardown
				// steps.
				ViewGroup parent = (ViewGroup)webView.getParent();
				parent.removeView(webView);
				webView.setVisibility(View.GONE);
				webView.destroy();
			}catch(Exception e){}
		}
		// The dialog belongs to this window, so it is dismissed here rather than left showing past
		// the activity's end.
		if( mPrgDlg != null ){
			mPrgDlg.dismiss();
		}
	}
		
	 @SuppressLint("JavascriptInterface")
	private void webViewTask(){
		 
		 // webOn makes this block one-shot; clearing it would stack a second ProgressDialog,
		 // WebViewClient and bridge onto the same WebView.
		 if( webOn == false ){
			 webOn = true;
			settings = webView.getSettings();
			// no cache load netData
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			// no start cache
			settings.setDomStorageEnabled(false);
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			settings.setPluginState(WebSettings.PluginState.ON);
			// disable zoom
			settings.setSupportZoom(false);
			// no ZoomController
			settings.setBuiltInZoomControls(false);

			settings.setDisplayZoomControls(false);
			settings.setDisplayZoomControls(false);
        	
			// enable JS
			settings.setJavaScriptEnabled(true);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			
			//设置本地访问权限
			settings.setAllowFileAccess(true);
			
			settings.setDefaultTextEncodingName("UTF-8"); 
			
			// Download links are not fetched here; MyWebViewDownLoadListener hands them to another
			// app via ACTION_VIEW.
			webView.setDownloadListener(new MyWebViewDownLoadListener());
	
			// 初始化加载框，返回键停止加载
			mPrgDlg = new ProgressDialog(this){
				
				@Override
				public boolean onKeyDown(int keyCode, KeyEvent event) {
					// Back while the dialog is up stops the current load as well as closing the
					// dialog; the key is still passed on to the default handling.
					if( keyCode == KeyEvent.KEYCODE_BACK ){
		        		webView.stopLoading();
						mPrgDlg.dismiss();
					}
					return super.onKeyDown(keyCode, event);
				}
				
			};
			mPrgDlg.setCanceledOnTouchOutside(false);
          
	        // Only the exact string "1" selects the remote link; any other value loads the bundled
	        // page, which must define setTitle, setDate and setContext for the later calls.
	        if ( pb.is_link.contentEquals("1"))
	        {
	        	
	        	webView.loadUrl(pb.link_url);
	        }
	        else
	        {
	        	 webView.loadUrl("file:///android_asset/Message.html"); 
	        }
			

			webView.setWebChromeClient(new WebChromeClient() {
			
			});
			
			// load Web
			 webView.setWebViewClient(new WebViewClient() {
               @Override
              public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	   // Every navigation is loaded into this same WebView, and returning true stops
            	   // the default handling of the URL.
            	   webView.loadUrl(url);
                return true;
               }
                
                
              // 页面开始时候显示加载框
	        	@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					
			    	// The dialog is shown for every page start, including in-page navigations and
			    	// the reload from onPause.
			    	if( mPrgDlg != null ){
			    		mPrgDlg.setMessage("正在加载.....");
			    		mPrgDlg.show();
			    	}
					
					super.onPageStarted(view, url, favicon);
				}

			// 页面结束时候撤销加载框
		    	@Override
				public void onPageFinished(WebView view, String url) {
	    			if( mPrgDlg != null ){
	    				mPrgDlg.dismiss();
	    			}
					super.onPageFinished(view, url);
					// The click script runs before setContext, so it binds only img elements
					// already in the DOM at that moment.
					addImageClickListner();
			        webView.loadUrl("javascript: setTitle('"+jsString(pb.title_name)+"')");
			        webView.loadUrl("javascript: setDate('"+    jsString(pb.time)  +"')");
			 
			        String img="";

	     	 		if( pb.imgPath!=null && pb.imgPath.length > 0 )
	     	 		{
	     	 			if( pb.imageFrom.equalsIgnoreCase("0")) 
		     	 		{
			     	 		for (int i = 0; i <pb.imgPath.length ; i++) {
			     	 			img += "<img src=\"file://" + pb.imgPath[i] + "\">";
			     			}
		    	 		}
			     	 	else if(pb.imageFrom.equalsIgnoreCase("1")) 
		     	 		{
			     	 		img ="<img src=\"" + pb.imgPath[0] + "\">";
			     	 		
		    	 		}
	     	 			
	     	 			
	     	 			// Content and tags are concatenated first and escaped as one string, so
	     	 			// the markup arrives intact as HTML inside setContext's argument.
	     	 			webView.loadUrl("javascript: setContext('"+  jsString(pb.content + img)  +"')");

	     	 		}
	     	 		else
	     	 		{
	     	 			webView.loadUrl("javascript: setContext('"+  jsString(pb.content)   +"')");
	     	 		}
	     	 		
		    	}
			     
			    
	            });
	      
				// The name "demo" must match window.demo in the injected click script; a bridge
				// added this way becomes visible to page scripts only after the next page load.
				webView.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");

	    }		
	 }
	 
	
		// 将文本转换为 JavaScript 单引号字符串字面量的内容
		private static String jsString(String s) {
			// String.valueOf turns a null argument into the four letters "null" instead of
			// throwing.
			String value = String.valueOf(s);
			StringBuilder sb = new StringBuilder(value.length());
			for (int i = 0; i < value.length(); i++) {
				char c = value.charAt(i);
				if (Character.isLetterOrDigit(c) || c == ' ') {
					sb.append(c);
				} else {
					sb.append(String.format("\\u%04x", (int) c));
				}
			}
			return sb.toString();
		}

		//javascript 点击图片
		private void addImageClickListner() {  
			// 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，在还是执行的时候调用本地接口传递url过去  
			webView.loadUrl("javascript:(function(){"  
			            + "var objs = document.getElementsByTagName(\"img\"); "  
			            + "for(var i=0;i<objs.length;i++)  " 
			            + "{"  
			            + "    objs[i].onclick=function()  "  
			            + "    {  "  
			            + "        window.demo.openImage(this.src);  "  
			            + "    }  "  
			            + "}"  
			            + "})()");  
		}     
		
	/**
	 * Set once by webViewTask and never cleared, so the WebView is configured only once per
	 * activity instance.
	 */
	boolean webOn = false;
	
    @Override
	public void onClick(View v) {
		int resId = v.getId();
		if( resId == R.id.com_bottom_image1 ){

			// settings is assigned in webViewTask, which runs on the first resume before any click
			// can arrive.
			WebSettings.TextSize ts = settings.getTextSize();
			// The sizes cycle SMALLER, NORMAL, LARGER, LARGEST, then back to SMALLER; any other
			// value such as SMALLEST matches no branch and stays as it is.
			if( ts == WebSettings.TextSize.SMALLER ) {
				settings.setTextSize(WebSettings.TextSize.NORMAL);
			}  else if( ts == WebSettings.TextSize.NORMAL ) {
				settings.setTextSize(WebSettings.TextSize.LARGER);
			} else if( ts == WebSettings.TextSize.LARGER ) {
				settings.setTextSize(WebSettings.TextSize.LARGEST);
			} else if( ts == WebSettings.TextSize.LARGEST ) {
				settings.setTextSize(WebSettings.TextSize.SMALLER);
			}
		} else if( resId == R.id.com_bottom_image2) {

		} else if( resId == R.id.com_title_back) {
			finish();
		} 
	}
	
	// 下载链接交给系统处理
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// The URL is given to whatever app answers ACTION_VIEW for it; contentLength and
			// mimetype are not used.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
		 
	}
		 
	final class DemoJavaScriptInterface { 
		@JavascriptInterface 
		public void clickOnAndroid(int number) {
			Toast.makeText(getBaseContext(), "clickOnAndroid"+number, Toast.LENGTH_SHORT).show(); 
		}
		
		@JavascriptInterface 
		public void OnTop(int number) {
			Toast.makeText(getBaseContext(), "你已经上天啦，歇一会儿吧~", Toast.LENGTH_SHORT).show(); 
		}
		 
		@JavascriptInterface  //打开图片浏览器
		public void openImage(String img) {

			// Only the tapped image is passed, as a one-element array with start index 0, so the
			// pager shows that single image.
			String[] url={img};
              Intent intent = new Intent(mContext , ImagePagerActivity.class);
              intent.putExtra("image_urls", url);
              intent.putExtra("image_index", 0);
              // mContext is the base context, not an Activity, so starting an activity from it
              // needs FLAG_ACTIVITY_NEW_TASK.
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              mContext.startActivity(intent);
		 
		 
		} 
	} 
	 
}
