/*
 * Shows a plain EAP detail page: onCreate sets the layout, the status bar color, the title text
 * and the back button listener, and onClick finishes the activity when that button is pressed.
 */
package com.dravolor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dravolor.pic.ui.StatusBarCompat;

public class EAPDetailActivity extends Activity implements View.OnClickListener {
	private Context mContext;
	private ImageView mImageView;
	private RequestQueue mSingleQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eap_detail_activity);

		StatusBarCompat.compat(this, 0xffee2d2d);
		mContext = getBaseContext();
		mSingleQueue = Volley.newRequestQueue(getApplicationContext());
		// 标题栏返回键
		ImageView ImageBack = (ImageView) findViewById(R.id.com_title_back);
		ImageBack.setOnClickListener(this);
		((TextView) findViewById(R.id.com_title_title)).setText("EAP");

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		// Only the back button id is handled; any other view id falls through without effect.
		switch (v.getId()) {
		case R.id.com_title_back:
			finish();
			break;
		}
	}

}
