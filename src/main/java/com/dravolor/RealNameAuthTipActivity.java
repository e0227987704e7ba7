/*
 * Shows a prompt screen whose button opens RealNameAuthActivity; the back arrow just closes the
 * prompt.
 */
package com.dravolor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravolor.pic.ui.StatusBarCompat;

public class RealNameAuthTipActivity extends Activity implements View.OnClickListener {

	private Button btnGoAuth;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real_name_auth_tip_activity);
		StatusBarCompat.compat(this, 0XFFEE2D2D);
		mContext = getBaseContext();
		TextView tit = (TextView) findViewById(R.id.com_title_title);
		tit.setText("");
		ImageView title_back = (ImageView) findViewById(R.id.com_title_back);
		title_back.setOnClickListener(this);
		initViews();
		btnGoAuth.setOnClickListener(this);
	}

	private void initViews() {
		// Only the button needs a field; the title views are used once in onCreate.
		this.btnGoAuth = (Button) findViewById(R.id.btn_tip_real_name);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.com_title_back:
			finish();
			break;
		case R.id.btn_tip_real_name:
			startActivity(new Intent(getApplicationContext(), RealNameAuthActivity.class));
			// Finishing here removes the prompt from the back stack, so leaving the verification
			// form does not return to it.
			finish();
			break;
		}
	}
}
