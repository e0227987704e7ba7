/*
 * Lists the honour wall's groups. One Volley request fetches Medal_GROUP_URL, the reply is parsed
 * into groupList, and the group names fill a simple ArrayAdapter. The tap handler copies the
 * tapped group's id and name into a fresh MedalBean1.
 */
package com.dravolor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dravolor.bean.MedalBean1;
import com.dravolor.bean.MedalBean2;
import com.dravolor.constant.Constants;
import com.dravolor.message.ActionBarActivity;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The honour wall's groups. A tap hands the group to MedalListActivity2, as its static Bean and
 * the extra w_h_t_p_b_id.
 */
public class MedalListActivity1 extends ActionBarActivity {
	/**
	 * Holds the last parsed reply. A list position doubles as an index into its data list.
	 */
	MedalBean2 groupList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_activity);
		StatusBarCompat.compat(this, 0xFFEE2D2D);
		initTitle();
		((TextView) findViewById(R.id.com_title_title)).setText("荣誉墙");
		final ListView mListView = (ListView) findViewById(R.id.group_listView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions match indexes into groupList.data because the names were added in the
				// same order. Rows exist only after the adapter is set, which happens after
				// groupList is parsed.
				MedalBean1 bean = new MedalBean1();
				bean.id = groupList.data.get(position).id;
				bean.name = groupList.data.get(position).name;
				MedalListActivity2.Bean = bean;
				Intent intent = new Intent(MedalListActivity1.this, MedalListActivity2.class);
				intent.putExtra("w_h_t_p_b_id", bean.id);
				startActivity(intent);
			}
		});
		Volley.newRequestQueue(getApplicationContext()).add(new JsonObjectRequest(Constants.Medal_GROUP_URL, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						groupList = GsonUtil.json2Bean(response.toString(), MedalBean2.class);
						// A status other than 1, or a missing data list, leaves the list without
						// an adapter and shows a parse-error toast.
						if (groupList.getStatus() == 1 && groupList.data != null) {
							ArrayList<String> names = new ArrayList<String>();
							for (MedalBean2.DataBean d : groupList.data) {
								names.add(d.name);
							}
							mListView.setAdapter(new ArrayAdapter<String>(MedalListActivity1.this, R.layout.medal_list_item2, R.id.title, names));
						} else {
							Toast.makeText(MedalListActivity1.this, "数据解析错误", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(MedalListActivity1.this, "网络错误", Toast.LENGTH_SHORT).show();
					}
				}));
	}
}
