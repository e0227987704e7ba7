/*
 * Edits a publicity announcement and sends it to the server as a draft or as a published entry. An
 * optional serialized ReleaseBean.Bean extra "bb" switches to edit mode: its URL-decoded fields
 * fill the form on the first onResume, and its id is sent with action "edit"; without it the date
 * fields start at today and requests use action "add". Preview copies the form into a PreViewBean
 * for GlobalPreViewActivity. Save and publish post to the same endpoint through MultipartRequest
 * but differ in is_up, validation, extra fields and retry policy; both use the shared progress
 * dialog and finish the activity once the success dialog's button is pressed.
 */
package com.dravolor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dravolor.bean.BaseBean;
import com.dravolor.bean.PreViewBean;
import com.dravolor.bean.ReleaseBean;
import com.dravolor.constant.Constants;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.GsonUtil;
import com.dravolor.util.MultipartRequest;
import com.dravolor.util.Util;
import com.dravolor.widget.AlertDialogCustom;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PublicityReleaseActivity extends Activity implements
		View.OnClickListener {
	private Context mContext;
	private Activity myThis;
	Button b1, b2, b3;
	TextView t1, t2, t3;
	private TextView time, timeContent;
	LinearLayout mylinear1, mylinear2, mylinear3, mylinear4;
	TextView release_edit_time, release_timeout_time;
	EditText release_edit_title, release_edit_content;
	private ProgressDialog mPrgDlg = null;

	private ImageView mImageView;
	private RequestQueue mSingleQueue;
	/**
	 * Null means a new entry; when set, save and publish send its id with action "edit".
	 */
	ReleaseBean.Bean bb;
	/**
	 * Guards onResume so bb fills the form only once per instance.
	 */
	private boolean filled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View parentView = getLayoutInflater().inflate(
				R.layout.publicity_release_activity, null);
		setContentView(parentView);
		StatusBarCompat.compat(this, 0xFFEE2D2D);
		mContext = getBaseContext();
		myThis = this;
		mSingleQueue = Volley.newRequestQueue(getApplicationContext());
		if (getIntent().hasExtra("bb")) {
			bb = (ReleaseBean.Bean) getIntent().getSerializableExtra("bb");
			// The single-argument decode uses the platform default charset and turns '+' into a
			// space as well as resolving %XX escapes.
			bb.content = URLDecoder.decode(bb.content);
		}

		ImageView ImageBack = (ImageView) findViewById(R.id.com_title_back);
		ImageBack.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.com_title_title);
		title.setText("公示发布");
		ImageView imagebutton = (ImageView) findViewById(R.id.com_title_right);
		imagebutton.setBackgroundResource(R.drawable.message_save_entry);
		imagebutton.setOnClickListener(this);

		release_edit_title = (EditText) findViewById(R.id.release_edit_title);
		release_edit_time = (TextView) findViewById(R.id.release_edit_time);
		release_edit_time.setOnClickListener(this);
		Date d = new Date();
		// Both date fields start at today in yyyy-MM-dd form; onResume overwrites them when bb is
		// present.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dateNowStr = sdf.format(d);
		release_edit_time.setText(dateNowStr);
		release_timeout_time = (TextView) findViewById(R.id.release_timeout_time);
		release_timeout_time.setOnClickListener(this);
		release_timeout_time.setText(dateNowStr);
		release_edit_content = (EditText) findViewById(R.id.release_edit_content);
		release_edit_content.setMovementMethod(ScrollingMovementMethod
				.getInstance());
		// Puts the cursor after any existing text; the field is still empty here, so the position
		// is 0.
		release_edit_content.setSelection(release_edit_content.getText()
				.length(), release_edit_content.getText().length());

		mylinear1 = (LinearLayout) findViewById(R.id.com_bottom_1);
		mylinear2 = (LinearLayout) findViewById(R.id.com_bottom_2);
		mylinear3 = (LinearLayout) findViewById(R.id.com_bottom_3);
		mylinear4 = (LinearLayout) findViewById(R.id.com_bottom_4);
		// Only three bottom actions exist on this screen, so the fourth slot is hidden.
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
		b1.setBackgroundResource(R.drawable.detail_preview_off);
		t1.setTextColor(0xFF313131);
		b2.setBackgroundResource(R.drawable.detail_save_off);
		t2.setTextColor(0xFF313131);
		b3.setBackgroundResource(R.drawable.detail_release_off);
		t3.setTextColor(0xFF313131);
		// Back only closes this dialog; a request already queued keeps running, and its listener
		// still reacts to the result.
		mPrgDlg = new ProgressDialog(this) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					mPrgDlg.dismiss();
				}
				return super.onKeyDown(keyCode, event);
			}
		};
		mPrgDlg.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onResume() {
		// Fills the fields from bb on the first resume only, so what is typed survives a return
		// from the preview.
		if (bb != null && !filled) {
			filled = true;
			release_edit_title.setText(bb.title);
			release_edit_time.setText(bb.builttime);
			release_edit_content.setText(bb.content);
			release_timeout_time.setText(bb.endtime);
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			finish();
			break;
		case R.id.com_title_right:
			// The static flag is written before startActivity, so it already holds 1 when the new
			// screen is created.
			ReleaseSaveListFragment.releaseType = 1;
			Intent intent = new Intent(mContext, ReleaseSaveListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.com_bottom_1:
			// Preview sends the current text without any checks and does not include the end date.
			PreViewBean pb = new PreViewBean();
			pb.title_name = release_edit_title.getText().toString();
			pb.time = release_edit_time.getText().toString();
			pb.content = release_edit_content.getText().toString();
			pb.is_link = "0";
			Intent intent2 = new Intent(mContext, GlobalPreViewActivity.class);
			intent2.putExtra("pb", pb);
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent2);
			break;
		case R.id.com_bottom_2:
			// No image is sent: the "photo" part is given a null file.
			File file = null;
			Map<String, String> params = new HashMap<String, String>();
			if (bb != null) {
				params.put("id", bb.id);
				params.put("action", "edit");
			} else {
				params.put("action", "add");
			}
			params.put("uid", Util.getUid(mContext));
			params.put("title", release_edit_title.getText().toString());
			params.put("content", release_edit_content.getText().toString());
			params.put("is_link", "0");
			params.put("is_up", "0");
			params.put("builttime", release_edit_time.getText().toString());
			params.put("endtime", release_timeout_time.getText().toString());
			// Only save sends is_link, createtime and updatetime; publish leaves them out.
			params.put("createtime", "");
			params.put("updatetime", "");
			if (mPrgDlg != null) {
				mPrgDlg.setMessage("正在保存.....");
				mPrgDlg.show();
			}
			MultipartRequest multipartRequest = new MultipartRequest(
					Constants.PubLicity_release_edit,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							BaseBean baseBean = GsonUtil.json2Bean(response,
									BaseBean.class);
							// Status 1 closes the progress dialog and shows the confirmation, whose
							// button finishes the activity; any other status closes it and shows
							// the server's message.
							if (baseBean.getStatus() == 1) {
								AlertDialogCustom dialog = new AlertDialogCustom(
										PublicityReleaseActivity.this)
										.builder()
										.setTitle("温馨提示")
										.setMsg("保存成功")
										.setPositiveButton("我知道了",
												new View.OnClickListener() {

													@Override
													public void onClick(
															View v) {
														finish();
													}
												});
								if (mPrgDlg != null) {
									mPrgDlg.dismiss();
								}
								dialog.show();
							} else {
								if (mPrgDlg != null) {
									mPrgDlg.dismiss();
								}
								// Shows the server's own message for any status other than 1.
								Toast.makeText(mContext, baseBean.getInfo(),
										Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (mPrgDlg != null) {
								mPrgDlg.dismiss();
							}
							// Any network or server error takes this path; the dialog is closed
							// and the form stays as typed so the user can try again.
							Toast.makeText(mContext, "网络错误",
									Toast.LENGTH_SHORT).show();
						}
					}, "photo", file, params);
			mSingleQueue.add(multipartRequest);
			break;
		case R.id.com_bottom_3:
			// Publishing needs all four fields non-empty. The date fields start at today, so they
			// are empty only when bb supplied empty or null dates.
			if (release_edit_title.getText().toString().isEmpty()
					|| release_edit_time.getText().toString().isEmpty()
					|| release_edit_content.getText().toString().isEmpty()
					|| release_timeout_time.getText().toString().isEmpty()) {
				Toast.makeText(mContext, "请把信息输入完整", Toast.LENGTH_SHORT).show();
			} else {
				File file2 = null;
				Map<String, String> params2 = new HashMap<String, String>();
				if (bb != null) {
					params2.put("id", bb.id);
					params2.put("action", "edit");
				} else {
					params2.put("action", "add");
				}
				params2.put("uid", Util.getUid(mContext));
				params2.put("title", release_edit_title.getText().toString());
				params2.put("content", release_edit_content.getText().toString());
				params2.put("is_up", "1");
				params2.put("builttime", release_edit_time.getText().toString());
				params2.put("endtime", release_timeout_time.getText().toString());
				if (mPrgDlg != null) {
					mPrgDlg.setMessage("正在发布.....");
					mPrgDlg.show();
				}
				MultipartRequest multipartRequest2 = new MultipartRequest(
						Constants.PubLicity_release_edit,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								BaseBean baseBean = GsonUtil.json2Bean(response,
										BaseBean.class);
								if (baseBean.getStatus() == 1) {
									AlertDialogCustom dialog = new AlertDialogCustom(
											PublicityReleaseActivity.this)
											.builder()
											.setTitle("温馨提示")
											.setMsg("发布成功")
											.setPositiveButton("我知道了",
													new View.OnClickListener() {

														@Override
														public void onClick(
																View v) {
															finish();
														}
													});
									if (mPrgDlg != null) {
										mPrgDlg.dismiss();
									}
									dialog.show();
								} else {
									if (mPrgDlg != null) {
										mPrgDlg.dismiss();
									}
									Toast.makeText(mContext, baseBean.getInfo(),
											Toast.LENGTH_SHORT).show();
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								if (mPrgDlg != null) {
									mPrgDlg.dismiss();
								}
								Toast.makeText(mContext, "网络错误",
										Toast.LENGTH_SHORT).show();
							}
						}, "photo", file2, params2);
				// Allows 60 seconds with one retry, and the backoff multiplier 1.0 doubles the
				// retry's timeout to 120 seconds, so an error can take about three minutes to
				// appear. Save keeps the queue's default policy.
				multipartRequest2.setRetryPolicy(new DefaultRetryPolicy(60000,
						1, 1.0f));
				mSingleQueue.add(multipartRequest2);
			}
			break;
		case R.id.release_edit_time:
			Calendar c = Calendar.getInstance();
			// The picker opens at the current date, not at the value in the field. monthOfYear
			// counts from 0, so 1 is added, and the text is not zero-padded: month index 0 and day
			// 5 give "-1-5" after the year, unlike the yyyy-MM-dd default.
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					release_edit_time.setText(new StringBuilder().append(year)
							.append("-").append(monthOfYear + 1).append("-")
							.append(dayOfMonth));
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.release_timeout_time:
			Calendar ct = Calendar.getInstance();
			// Same conversion as the start date, written to the end-date field.
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					release_timeout_time.setText(new StringBuilder()
							.append(year).append("-").append(monthOfYear + 1)
							.append("-").append(dayOfMonth));
				}
			}, ct.get(Calendar.YEAR), ct.get(Calendar.MONTH),
					ct.get(Calendar.DAY_OF_MONTH)).show();
			break;
		default:
			break;
		}
	}

}
