/*
 * Shows a web page whose address is url() followed by the user's uid, under the title from
 * title(). Subclasses override those two hooks to reuse the same screen for another page.
 */
package com.dravolor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dravolor.constant.Constants;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.Util;

/**
 * The questionnaire: the page url() + uid in a WebView with JavaScript, links stay in the view.
 * EAPActivity opens it when HomeActivity.qb has a questionnaire.
 */
public class AskActivity extends Activity implements View.OnClickListener {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_activity);
		StatusBarCompat.compat(this, 0xffee2d2d);
		findViewById(R.id.com_title_back).setOnClickListener(this);
		((TextView) findViewById(R.id.com_title_title)).setText(title());
		webView = (WebView) findViewById(R.id.web);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.setWebViewClient(new WebViewClient());
		// The uid is joined to url() with no separator, so the string from url() has to end
		// exactly where the uid belongs.
		webView.loadUrl(url() + Util.getUid(this));
	}

	String title() {
		return "问卷调查";
	}

	String url() {
		return Constants.Ask_Url;
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	/**
	 * Back first steps through the WebView's own history. The screen closes only when there is no
	 * earlier page.
	 */
	@Override
	public void onBackPressed() {
		if (webView.canGoBack())
			webView.goBack();
		else
			finish();
	}
}
