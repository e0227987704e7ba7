/*
 * Shows a title plus either HTML text or a web page in a WebView, all taken from the launching
 * Intent's extras. onCreate sets up the WebView with UTF-8, JavaScript off and a single-column
 * layout, then reads the title, content and url keys. With no extras at all it shows a toast and
 * finishes. The back image in the title bar closes the activity through onClick.
 */
package com.dravolor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravolor.pic.ui.StatusBarCompat;

public class WebActivity extends Activity implements View.OnClickListener {
	/**
	 * Extras keys callers must use; each key is optional, but the extras bundle itself must be
	 * present.
	 */
	public static final String TITLE_FIELD = "titile";// 标题字段
	public static final String CONTENT_FIELD = "content";// 内容字段
	public static final String URL_FIELD = "url";// url字段

	private ImageView com_title_back;// 返回按钮
	private Context mContext;// 系统上下文
	private TextView titleTextView;// 标题控件
	private WebView webView;// webView控件，用来显示文本
	private String title;// 标题
	private String url;// 地址
	private String content;// 文本内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_activity);
		
		StatusBarCompat.compat(this,0xffee2d2d);
		
		mContext = this.getBaseContext();
		titleTextView = (TextView) this.findViewById(R.id.com_title_title);

		webView = (WebView) this.findViewById(R.id.web);

		// 设置内容使用的编码
		webView.getSettings().setDefaultTextEncodingName("UTF-8");

		// 禁用JavaScript
		webView.getSettings().setJavaScriptEnabled(false);
		// 设置WebView的字体大小
		webView.getSettings().setDefaultFixedFontSize(16);

		// 设置WebView的布局，适应屏幕
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 缩放至屏幕的大小
		webView.getSettings().setLoadWithOverviewMode(true);

		com_title_back = (ImageView) this.findViewById(R.id.com_title_back);
		com_title_back.setOnClickListener(this);

		Bundle bundle = this.getIntent().getExtras();// 获取Intent中传递的Extra数据
		if (bundle != null) {

			if (bundle.containsKey(TITLE_FIELD)) {// 如果包含标题字段，那么标题控件显示为该内容
				titleTextView.setText(bundle.getString(TITLE_FIELD));
			}
			if (bundle.containsKey(CONTENT_FIELD)) {// 如果包含内容字段，则加载该内容
				// Plain-text newlines become <br> so line breaks survive HTML rendering, e.g.
				// "a\nb" loads as "a<br>b".
				content = bundle.getString(CONTENT_FIELD);

				// 将"\n"换行符换成"<br>"html的换行符
				content = content.replace("\n", "<br>");
				// 加载内容
				webView.loadData(content, "text/html; charset=UTF-8", null);// 指定内容的编码格式，避免乱码
			}
			// Checked after content, so when both keys are given the URL load replaces the content
			// page.
			if (bundle.containsKey(URL_FIELD)) {// 如果包含url字段，那么加载该URL对应的网页数据
				webView.loadUrl(bundle.getString(URL_FIELD));
			}

		} else {
			Toast.makeText(getApplicationContext(), "参数错误", Toast.LENGTH_SHORT)
					.show();

			// 参数错误，关闭该窗口，到之前的窗口继续显示
			this.finish();
		}

	}

	// 点击事件处理
	@Override
	public void onClick(View v) {
		// Only the back button's id is handled; any other view id falls through the switch with no
		// effect.
		switch (v.getId()) {
		case R.id.com_title_back:
			this.finish();
			break;
		}

	}

}
