/*
 * Sets up the screen for publishing a news link. It receives a ReleaseBean.Bean under the "bb"
 * intent extra, shows a scrollable text box, and builds a title bar plus a bottom bar of three
 * labelled actions. The title bar's back button closes the screen and its right icon opens
 * ReleaseSaveListActivity, with the activity itself acting as the click listener for the title and
 * bottom views.
 */
package com.dravolor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravolor.bean.ReleaseBean;
import com.dravolor.pic.ui.StatusBarCompat;

public class MessageReleaseRefActivity  extends Activity implements android.view.View.OnClickListener{
	private Context mContext;
	private Activity myThis;
	private EditText mImageView;
	EditText et;//输入框
	LinearLayout mylinear1, mylinear2, mylinear3, mylinear4;//底部
    TextView t1,t2,t3;
	Button b1, b2, b3;
	private View parentView;
	ReleaseBean.Bean bb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated into parentView first, so the root view is kept in a field, then
		// handed to setContentView.
		parentView = getLayoutInflater().inflate(R.layout.message_release_ref_activity, null);
		setContentView(parentView);
		bb = (ReleaseBean.Bean)getIntent().getSerializableExtra("bb");
		StatusBarCompat.compat(this, 0xFFEE2D2D);
		mContext = this.getBaseContext();  
		myThis = this;
		// 顶部控件
		ImageView title1 = (ImageView) findViewById(R.id.com_title_back);
		title1.setOnClickListener(this);
		
		TextView title = (TextView) findViewById(R.id.com_title_title);
		title.setText("添加新闻链接发布");
		
		ImageView title3 = (ImageView) findViewById(R.id.com_title_right);
		title3.setBackgroundResource(R.drawable.message_save_entry);
		title3.setOnClickListener(this);

		et =(EditText) findViewById(R.id.release_edit_content);
		// ScrollingMovementMethod lets the text box scroll its own content when the text is taller
		// than the box.
		et.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Puts the cursor after any text the field already holds, so typing continues at the end.
		et.setSelection(et.getText().length(), et.getText().length());//每次输入的字段都放到EditText里面的最后面
		
		// 底部控件
		mylinear1 = (LinearLayout) findViewById(R.id.com_bottom_1);
		mylinear2 = (LinearLayout) findViewById(R.id.com_bottom_2);
		mylinear3 = (LinearLayout) findViewById(R.id.com_bottom_3);
		mylinear4 = (LinearLayout) findViewById(R.id.com_bottom_4);
		// The fourth bottom slot is hidden, leaving preview, save and publish.
		mylinear4.setVisibility(View.GONE);
		mylinear1.setOnClickListener(this);
		mylinear2.setOnClickListener(this);
		mylinear3.setOnClickListener(this);

		b1 = (Button) findViewById(R.id.com_bottom_image1);
		b2 = (Button) findViewById(R.id.com_bottom_image2);
		b3 = (Button) findViewById(R.id.com_bottom_image3);
		
		t1 = (TextView) findViewById(R.id.com_bottom_name_1);
		t2 = (TextView) findViewById(R.id.com_bottom_name_2);
		t3 = (TextView) findViewById(R.id.com_bottom_name_3);
		
		t1.setText("预览");
		t2.setText("保存");
		t3.setText("发布");
		
		// All three actions start with their off icons and the same text color.
		b1.setBackgroundResource(R.drawable.detail_preview_off);
		t1.setTextColor(0xFF313131);
		b2.setBackgroundResource(R.drawable.detail_save_off);
		t2.setTextColor(0xFF313131);
		b3.setBackgroundResource(R.drawable.detail_release_off);
		t3.setTextColor(0xFF313131);
	}

	@Override
	public void onClick(View arg0) {
		// Only the two title-bar ids have cases; any other view passed here leaves the switch with
		// no effect.
		switch (arg0.getId()) {
		case R.id.com_title_back:
			finish();
			break;
		case R.id.com_title_right:
			Intent intent0 = new Intent(mContext, ReleaseSaveListActivity.class);
			intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent0);
			break;
		}
	}
}
