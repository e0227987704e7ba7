/*
 * Lets a user recover a password by answering a security question. Tapping the question row opens
 * a bottom wheel dialog whose items getUserAsk fetches from the server into ask_list and
 * AskAdapter. Confirming stores the chosen one-based question number in ask_id. Submitting needs a
 * username, an answer and a chosen question; checkUserAsk then asks the server to verify them and,
 * on a match, opens UpdatePsdActivity with the username and returned uid. The static isExit flag
 * makes the screen close itself on its next resume once it has been set to true.
 */
package com.dravolor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravolor.message.ActionBarActivity;
import com.dravolor.message.HttpResClient;
import com.dravolor.message.base.InjectView;
import com.dravolor.mine.UpdatePsdActivity;
import com.dravolor.util.wheel.OnWheelScrollListener;
import com.dravolor.util.wheel.WheelView;
import com.dravolor.util.wheel.adapters.AbstractWheelTextAdapter;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForgetPsdActivity extends ActionBarActivity {

	/**
	 * Each annotation names a view id; the back button, the submit button and the question row
	 * also name onClick as their click method.
	 */
	@InjectView(click = "onClick",id = R.id.com_title_back)
	public ImageView com_title_back;

	@InjectView(click = "onClick", id = R.id.yesterday)
	public TextView submitBtn;
	@InjectView(click = "onClick",id = R.id.reg_name_safe)
	public RelativeLayout reg_name_safe;
	@InjectView(id = R.id.reg_text_name_safe)
	public TextView reg_text_name_safe;
	@InjectView(id = R.id.again_text_password)
	public TextView again_text_password;

	@InjectView(id = R.id.reg_text_name_content_answer)
	public EditText reg_text_name_content_answer;
	@InjectView(id = R.id.reg_text_name_content)
	public EditText reg_text_name_content;
	private Dialog dialog;
	public AskAdapter askAdapter;
	public List<String> ask_list = new ArrayList<String>();
	public String username = "";
	public String answer = "";
	/**
	 * Zero means no question has been chosen yet; submit refuses to send while it stays zero.
	 */
	public int ask_id = 0;
	/**
	 * Static, so the value is shared across instances and checked in onResume.
	 */
	public static boolean isExit = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forget_psd_activity);
		
		askAdapter = new AskAdapter(this);
		((TextView) this.findViewById(R.id.com_title_title)).setText("忘记密码");
	}



	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before finishing so the next instance is not closed as well.
		if (isExit) {
			isExit = false;
			finish();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			finish();
			break;
			case R.id.reg_name_safe:
				// A new dialog is built on every tap and the question list is fetched again each
				// time.
				dialog = createAppDialog1(R.layout.genderwheel,
						R.style.AvatarDialog, Gravity.BOTTOM);
				final WheelView wheelView = (WheelView) dialog.findViewById(R.id.gender);
				TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
				TextView okbtn = (TextView) dialog.findViewById(R.id.ok);
				TextView title = (TextView)dialog.findViewById(R.id.title) ;
				title.setText("请选择安全问题");
				getUserAsk(wheelView);
				// Only updates the scrolling flag; selection is read when OK is pressed.
				wheelView.addScrollingListener(new OnWheelScrollListener() {
					public void onScrollingStarted(WheelView wheel) {
						scrolling = true;
					}

					public void onScrollingFinished(WheelView wheel) {
						scrolling = false;
					}
				});
				dialog.show();
				okbtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 安全问题编号从1开始
						ask_id = wheelView.getCurrentItem()+1;
						reg_text_name_safe.setText(askAdapter.getItemText(wheelView.getCurrentItem()));
						dialog.dismiss();
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				break;
			case R.id.yesterday:
				username = reg_text_name_content.getText().toString();
				answer = reg_text_name_content_answer.getText().toString();
				// A blank username or answer stops here with a toast, before the question check.
				if (username.isEmpty()||answer.isEmpty()
						||username.equals("")||answer.equals(""))
					Toast.makeText(ForgetPsdActivity.this, "用户名或安全问题答案不能为空", Toast.LENGTH_SHORT).show();
				else{
					if (ask_id!=0){
						checkUserAsk(username, answer);
					}else {
						Toast.makeText(ForgetPsdActivity.this, "先选择安全问题", Toast.LENGTH_SHORT).show();
					}
				}
				break;
		}
	}

	/**
	 * Loads the question names and attaches the adapter to the given wheel once the response
	 * arrives; until then the wheel has no adapter set by this method.
	 */
	public void getUserAsk(final WheelView v) {
		HttpResClient.getUserAsk(new JsonHttpResponseHandler() {
			/**
			 * Called when request succeeds
			 * 
			 * @param statusCode
			 *            http response status line
			 * @param headers
			 *            response headers if any
			 * @param response
			 *            parsed response if any
			 */
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				// optInt yields 0 when "status" is absent, which falls through the switch like any
				// status other than 1.
				int status = response.optInt("status");
				switch (status) {
					case 1:
						JSONArray jsonArray = response.optJSONArray("data");
						// The list is cleared only when the array has entries, so an empty array
						// leaves earlier names in place.
						if (jsonArray.length() > 0) {
							ask_list.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.optJSONObject(i);
								ask_list.add(jsonObject.optString("name"));
							}
						}
						break;
				}
				// Runs for every successful response, whatever the status, and hands the adapter
				// the same ask_list object rather than a copy.
				askAdapter.add(ask_list);
				v.setViewAdapter(askAdapter);
			}

			/**
			 * Called when request failed
			 *
			 * @param statusCode
			 *            http response status line
			 * @param headers
			 *            response headers if any
			 * @param responseString
			 *            string response if any
			 * @param throwable
			 */
			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});
	}
	private Boolean scrolling = false;
	/**
	 * Sends the username, answer and current ask_id; the result is read from the "check" field,
	 * not "status".
	 */
	public void checkUserAsk(final String username,String answer) {
		HttpResClient
				.checkUserAsk(username, answer, ask_id,
						new JsonHttpResponseHandler() {
							@Override
							public void onFailure(int statusCode, Header[] headers,
												  Throwable throwable, JSONArray errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								// This toast appears when the failure arrives with a JSON array
								// body.
								Toast.makeText(ForgetPsdActivity.this, "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);

								// Only a check value of 1 counts as a match; a missing field reads
								// as 0 and is reported as a wrong answer.
								int status = response.optInt("check");
								switch (status) {
									case 1:
										// Passed on with the username and a chatType of 1 to the
										// password update screen.
										int uid = response.optInt("id");
										Intent intent = new Intent();
										intent.setClass(getApplicationContext(),
												UpdatePsdActivity.class);
										intent.putExtra("username", username);
										intent.putExtra("uid", uid);
										intent.putExtra("chatType", 1);
										startActivity(intent);
										break;
									default:
										Toast.makeText(ForgetPsdActivity.this, "安全问题答案错误", Toast.LENGTH_SHORT).show();
										break;
								}
							}
						});
	}

	/**
	 * Feeds question names to the wheel, showing each in a country_layout row at text size 21.
	 */
	public class AskAdapter extends AbstractWheelTextAdapter {
		private List<String> list = new ArrayList<String>();

		protected AskAdapter(Context context) {
			super(context, R.layout.country_layout, NO_RESOURCE);
			setItemTextResource(R.id.country_name);
			setTextSize(21);
		}

		public void add(List<String> list) {
			// Replaces the stored list reference, so later changes to the passed list show in the
			// wheel.
			this.list = list;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		/**
		 * Gets items count
		 * 
		 * @return the count of wheel items
		 */
		public int getItemsCount() {
			// Returns 0 until getUserAsk has supplied names.
			return list.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return list.get(index);
		}
	}
}
