/*
 * Reuses the group complaint layout under the title "满意度测评"; the submit button only shows a "暂无"
 * toast and the back arrow finishes the screen. An optional int "id" extra is read into a field.
 */
package com.dravolor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravolor.pic.ui.StatusBarCompat;

//集团满意度评价页面
public class GroupSatisficationTestActivity extends Activity implements View.OnClickListener {
	private Button btnSave;
	private EditText etContent;
	private Context mContext;
	private TextView titleTextView;
	private ImageView com_title_back;
	private Integer id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shares the complaint layout, so the view ids looked up in initViews come from
		// layout_groups_complain.
		setContentView(R.layout.layout_groups_complain);
		initViews();
        StatusBarCompat.compat(this, 0xFFEE2D2D);
		mContext = getBaseContext();
		btnSave.setOnClickListener(this);
		com_title_back.setOnClickListener(this);
		titleTextView.setText("满意度测评");//title

		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("id")) {
			id = bundle.getInt("id");
		}
	}

	private void initViews() {
		btnSave = (Button) findViewById(R.id.btn_group_compain);
		etContent = (EditText) findViewById(R.id.et_group_compain_content);
		titleTextView = (TextView) findViewById(R.id.com_title_title);
		com_title_back = (ImageView) findViewById(R.id.com_title_back);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_group_compain:
			Toast.makeText(mContext, "暂无", Toast.LENGTH_SHORT).show();
			break;
		// finish() falls through into default, which just breaks.
		case R.id.com_title_back:
			finish();
		default:
			break;
		}
	}
}
