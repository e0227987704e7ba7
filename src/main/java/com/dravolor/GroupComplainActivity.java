/*
 * Collects a complaint text for a group whose id arrives as an int extra "id", and submits it as a
 * GET request carrying uid, id and URL-encoded content. A toast appears only when the response
 * status is 1. The back arrow finishes the screen.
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dravolor.constant.Constants;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.Util;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupComplainActivity extends Activity implements View.OnClickListener {
	private Button btnSave;
	private EditText etContent;
	private Context mContext;
	private TextView titleTextView;
	private ImageView com_title_back;
	private Integer id;
	private RequestQueue mSingleQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_groups_complain);
		initViews();
        StatusBarCompat.compat(this, 0xFFEE2D2D);
		mContext = getBaseContext();
		btnSave.setOnClickListener(this);
		com_title_back.setOnClickListener(this);
		titleTextView.setText("投诉");

		Bundle bundle = getIntent().getExtras();
		// Without an "id" extra the field stays null, and string concatenation puts the word null
		// into the request.
		if (bundle != null && bundle.containsKey("id")) {
			id = bundle.getInt("id");
		}
		mSingleQueue = Volley.newRequestQueue(getApplicationContext());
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
			JsonObjectRequest jsonObjectRequest;
			// All values ride in the query string; only content is URL-encoded, using the
			// single-argument URLEncoder.encode.
			String url = "http://" + Constants.SERVER_NAME
					+ "/api/moudle/group/post_group.php?action=add_complaint&uid="+Util.getUid(mContext)+"&id="
					+ id + "&content="
					+ URLEncoder.encode(etContent.getText().toString());
			jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
					null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								// Any other status, a missing status (JSONException) or a network
								// error ends with no feedback to the user.
								if (response.getInt("status") == 1) {
									Toast.makeText(mContext, "提交成功",Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

						}
					});
			mSingleQueue.add(jsonObjectRequest);
			break;
		// There is no break here; control falls into default, which only breaks, so nothing else
		// runs.
		case R.id.com_title_back:
			finish();

		default:
			break;
		}

	}
}
