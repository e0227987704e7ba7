/*
 * Lets the user submit a real-name verification form (name, ID card number, mobile number,
 * company) as a Volley form POST. The save button stays disabled until the agreement checkbox is
 * ticked, and part of the agreement text is a link to the agreement page in WebActivity. On save,
 * checkForm marks every invalid field, and submit queues a StringRequest only when all fields
 * pass; the body comes from getPostMap. A JSON reply with status 1 shows a dialog that closes the
 * screen, and any other status shows the server's info text.
 */
package com.dravolor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dravolor.constant.Constants;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.Util;
import com.dravolor.widget.AlertDialogCustom;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameAuthActivity extends Activity implements View.OnClickListener {

	private TextView tvAgreeLink;
	private EditText txtRealName, txtCard, txtMobile, txtCompany;
	private Button btnSave;
	private CheckBox cbAgree;
	private Context mContext;
	private RequestQueue mSingleQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real_name_auth_activity);
		StatusBarCompat.compat(this, 0XFFEE2D2D);
		mContext = getBaseContext();
		TextView tit = (TextView) findViewById(R.id.com_title_title);
		tit.setText("实名认证");
		ImageView title_back = (ImageView) findViewById(R.id.com_title_back);
		title_back.setOnClickListener(this);
		initViews();
		btnSave.setOnClickListener(this);
		mSingleQueue = Volley.newRequestQueue(getApplicationContext());
		cbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Keeps the save button usable only while the agreement box is ticked.
				btnSave.setEnabled(isChecked);
			}
		});
		// setChecked(false) on a box that is already unchecked does not call the listener, so the
		// button is also disabled explicitly on the next line.
		cbAgree.setChecked(false);
		btnSave.setEnabled(false);
		SpannableString spanStr = new SpannableString("我已看过并接受航天职工之家实名认证协议");
		// Only the characters from index 7 to the end of the text are clickable; the first seven
		// stay plain text.
		spanStr.setSpan(new Clickable(), 7, spanStr.toString().length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvAgreeLink.setText(spanStr);
		// Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
		tvAgreeLink.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void initViews() {
		this.txtRealName = (EditText) findViewById(R.id.txt_real_name);
		this.txtCard = (EditText) findViewById(R.id.txt_card);
		this.txtMobile = (EditText) findViewById(R.id.txt_mobile);
		this.txtCompany = (EditText) findViewById(R.id.txt_company);
		this.btnSave = (Button) findViewById(R.id.btn_save_real_name);
		this.cbAgree = (CheckBox) findViewById(R.id.cb_real_name_aggree);
		this.tvAgreeLink = (TextView) findViewById(R.id.tv_real_name_agree_link);
	}

	class Clickable extends ClickableSpan {
		@Override
		public void onClick(View v) {
			// Opens article id 2 on the configured server in WebActivity, passing the page title
			// and URL as the titile and url extras.
			Intent i = new Intent(RealNameAuthActivity.this.getApplicationContext(), WebActivity.class);
			Bundle b = new Bundle();
			b.putString("titile", "航天职工之家实名认证协议");
			b.putString("url", "http://" + Constants.SERVER_NAME + "/api/moudle/slice/article.php?id="
					+ "2");
			i.putExtras(b);
			startActivity(i);
		}
	}

	private Boolean checkForm() {
		// Every field is checked even after an earlier one fails, so all errors show at once
		// rather than one per tap.
		Boolean ret = true;
		if (txtRealName.getText().toString().length() == 0) {
			ret = false;
			txtRealName.setError("必填");
		}
		if (txtCard.getText().toString().length() == 0) {
			ret = false;
			txtCard.setError("必填");
		} else if (!isIDCard(txtCard.getText().toString())) {
			ret = false;
			txtCard.setError("格式不正确");
		}
		if (txtMobile.getText().toString().length() == 0) {
			ret = false;
			txtMobile.setError("必填");
		} else if (!isMobile(txtMobile.getText().toString())) {
			ret = false;
			txtMobile.setError("格式不正确");
		}
		if (txtCompany.getText().toString().length() == 0) {
			ret = false;
			txtCompany.setError("必填");
		}
		return ret;
	}

	/**
	 * Called from getParams, so the field values are read when Volley builds the request body, not
	 * at the moment save is tapped.
	 */
	private Map<String, String> getPostMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "ca");
		map.put("uid", Util.getUid(mContext));
		map.put("realname", this.txtRealName.getText().toString());
		map.put("card", this.txtCard.getText().toString());
		map.put("mobile", this.txtMobile.getText().toString());
		map.put("company", this.txtCompany.getText().toString());
		return map;
	}

	private void submit() {
		if (checkForm()) {
			StringRequest st = new StringRequest(Method.POST, "http://" + Constants.SERVER_NAME + "/api/moudle/user/post_reg.php", new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						JSONObject jupdate = new JSONObject(response);
						// getInt throws JSONException when status is missing or not numeric, and
						// that case falls into the catch below.
						if (jupdate.getInt("status") == 1) {
							AlertDialogCustom builder = new AlertDialogCustom(
									RealNameAuthActivity.this)
									.builder()
									.setTitle("温馨提示")
									.setMsg("已提交成功")
									.setPositiveButton("我知道了",
											new View.OnClickListener() {
												@Override
												public void onClick(
														View v) {
													finish();
												}
											});
							builder.show();
						}
						else {
							Toast.makeText(RealNameAuthActivity.this.getApplicationContext(), jupdate.getString("info"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(RealNameAuthActivity.this.getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					Toast.makeText(RealNameAuthActivity.this.getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					return getPostMap();
				}
			};

			mSingleQueue.add(st);
		}
	}

	/**
	 * Eleven digits starting with 1, where the second digit is 3 to 9, and after 15 the third
	 * digit may be any digit but 4. For example 13812345678 matches, while 15412345678 and
	 * 12812345678 do not.
	 */
	public static final String REGEX_MOBILE = "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$";

	// 电话号码验证
	public static boolean isMobile(String str) {
		Pattern p = Pattern.compile(REGEX_MOBILE);
		Matcher m = p.matcher(str);
		// matches() requires the whole string to fit, so leading or trailing spaces make the check
		// fail.
		return m.matches();
	}

	/**
	 * Accepts 18 characters whose last may be a digit, X or x (for example 12345678901234567X), or
	 * exactly 15 digits; 16 or 17 digits fail.
	 */
	public static final String REGEX_ID_CARD = "(^\\d{17}[\\dXx]$)|(^\\d{15}$)";

	// 身份证验证
	public static boolean isIDCard(String str) {
		Pattern p = Pattern.compile(REGEX_ID_CARD);
		Matcher m = p.matcher(str);
		return m.matches();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.com_title_back:
			finish();
			break;
		case R.id.btn_save_real_name:
			// submit validates first and sends nothing if any field fails.
			submit();
			break;
		}
	}
	
}
