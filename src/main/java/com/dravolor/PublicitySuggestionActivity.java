/*
 * Collects free-text feedback tied to the w_p_id extra and posts it to the server as a Volley
 * multipart request. onCreate wires the back arrow, the text box and the submit view to onClick.
 * onClick checks the text, builds the form map and queues the request on mSingleQueue. The
 * response listener parses a BaseBean and, on status 1, shows a confirmation dialog whose button
 * closes the screen.
 */
package com.dravolor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dravolor.bean.BaseBean;
import com.dravolor.constant.Constants;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.GsonUtil;
import com.dravolor.util.MultipartRequest;
import com.dravolor.util.Util;
import com.dravolor.widget.AlertDialogCustom;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PublicitySuggestionActivity extends Activity implements
		View.OnClickListener {

	private EditText et;
	private boolean HasNet = false;
	private String suggestS = "";
	private ImageView newView;
	private Context mContext;
	private RequestQueue mSingleQueue;
	/**
	 * Read from the launching Intent in onCreate and sent unchanged as the w_p_id form field.
	 */
	private String w_p_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		StatusBarCompat.compat(this, 0XFFEE2D2D);
		setContentView(R.layout.publicity_suggestion);
		w_p_id = getIntent().getStringExtra("w_p_id");
		mContext = getBaseContext();
		// Queue that carries the feedback request; created once in each onCreate.
		mSingleQueue = Volley.newRequestQueue(getApplicationContext());
		ImageView title_back = (ImageView) findViewById(R.id.com_title_back);
		title_back.setOnClickListener(this);
		TextView tit = (TextView) findViewById(R.id.com_title_title);
		tit.setText("意见箱");
		et = (EditText) findViewById(R.id.suggestedit);
		et.setOnClickListener(this);

		TextView submit = (TextView) findViewById(R.id.submit);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.com_title_right:
			break;
		case R.id.com_title_back:
			finish();
			break;
		case R.id.submit:
			String edit = et.getText().toString();
			// Only a zero-length text is rejected; text made only of spaces passes this check and
			// is sent.
			if (edit.isEmpty()) {
				Toast.makeText(mContext, "不可以提交空白哦", Toast.LENGTH_SHORT).show();
			} else {
				// Form fields: action is fixed to add, uid comes from Util.getUid, and content is
				// the typed text.
				Map<String, String> params = new HashMap<String, String>();
				params.put("action", "add");
				params.put("w_p_id", w_p_id);
				params.put("uid", Util.getUid(mContext));
				params.put("content", et.getText().toString());
				File file = null;
				MultipartRequest multipartRequest = new MultipartRequest(
						Constants.PubLicity_Back_url,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								BaseBean bean = GsonUtil.json2Bean(response,
										BaseBean.class);
								// Any status other than 1 leaves the screen as it is, with no
								// message.
								if (bean.getStatus() == 1) {
									AlertDialogCustom builder = new AlertDialogCustom(
											PublicitySuggestionActivity.this)
											.builder()
											.setTitle("温馨提示")
											.setMsg("提交成功")
											.setPositiveButton(
													"我知道了",
													new View.OnClickListener() {
														@Override
														public void onClick(
																View v) {
															// The screen closes only after the user confirms the
															// dialog.
															finish();
														}
													});
									builder.show();
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError arg0) {

							}
						}, "photo", file, params);
				mSingleQueue.add(multipartRequest);
			}
			break;

		default:
			break;
		}

	}
}
