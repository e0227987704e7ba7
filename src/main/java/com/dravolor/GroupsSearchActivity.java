/*
 * Searches groups by name and lists the matching names; tapping a row opens
 * GroupsDetailAllAvtivity with that group's id. onCreate wires the list to ChooseListAdapter and
 * loads once with an empty key. The search button reloads using the trimmed text from the field.
 * Each successful response replaces bean, and updateView hands bean.data to the adapter, which
 * redraws the list.
 */
package com.dravolor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dravolor.bean.GroupsSearchBean;
import com.dravolor.bean.GroupsSearchBean.DataBean;
import com.dravolor.constant.Constants;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.GsonUtil;
import com.dravolor.util.ToastUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 搜索协会
public class GroupsSearchActivity extends Activity implements View.OnClickListener {
	
	private Context mContext;
	private EditText et_search_key;
	/**
	 * Starts empty, so the first load sends an empty sinfo value.
	 */
	private String key = "";
	private RequestQueue mSingleQueue;
	private ImageButton ib_search_matter;
	private ListView listview;

	private List<DataBean> adapterlist = new ArrayList<DataBean>();
	private ChooseListAdapter adapter;

	/**
	 * Starts non-null, so bean exists before the first response arrives.
	 */
	private GroupsSearchBean bean = new GroupsSearchBean();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_groups_search);
		StatusBarCompat.compat(this, 0xFFEE2D2D);
		mContext = getBaseContext();
		
		TextView com_title_title = (TextView) findViewById(R.id.com_title_title);
		com_title_title.setText("搜索协会");
		ImageView com_title_back = (ImageView) findViewById(R.id.com_title_back);
		com_title_back.setOnClickListener(this);
		
		et_search_key = (EditText) findViewById(R.id.et_search_key);
		ib_search_matter = (ImageButton) findViewById(R.id.ib_search_matter);
		ib_search_matter.setOnClickListener(this);
		
		listview = (ListView) findViewById(R.id.choice_list);
		adapter = new ChooseListAdapter(mContext, adapterlist);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, GroupsDetailAllAvtivity.class);
				// position indexes bean.data, the same list the adapter was last given, so the row
				// and the id come from the same response.
				intent.putExtra("id", bean.data.get(position).id);
				// FLAG_ACTIVITY_CLEAR_TOP makes an existing detail activity in the task come to
				// the front, with the activities above it closed.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		mSingleQueue = Volley.newRequestQueue(getApplicationContext());
		loadFirstData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			finish();
			break;
		case R.id.ib_search_matter:
			key = et_search_key.getText().toString().trim();
			if (TextUtils.isEmpty(key)) {
				key = "";
			}
			loadFirstData();
			break;
		}
	}

	/**
	 * Requests entries 0 to 100 with tid=1, matching by name against key. URLEncoder.encode with
	 * one argument uses the platform default charset and turns spaces into '+', so "a b" is sent
	 * as "a+b".
	 */
	private void loadFirstData() {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET,
				"http://" + Constants.SERVER_NAME
						+ "/api/moudle/group/get_groups.php?action=all&start=0&end=100&tid=1&stype=name&sinfo=" + URLEncoder.encode(key), 
				null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// On a non-1 status the server's "info" text is shown as a toast, and
							// the current results stay on screen.
							if (response.getInt("status") == 1) {
								bean = GsonUtil.json2Bean(response.toString(), GroupsSearchBean.class);
								updateView();
							} else {
								ToastUtil.showToast(mContext, response.getString("info"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						
					}
				});
		mSingleQueue.add(jsonObjectRequest);
	}
	
	/**
	 * Gives the adapter the new bean.data list directly; the adapter then reads that list for its
	 * count, items and views.
	 */
	protected void updateView() {
        adapterlist = bean.data;
        adapter.notifyDataSetChanged(adapterlist);
	}
	
	public class ChooseListAdapter extends BaseAdapter {
		private List<DataBean> list = new ArrayList<DataBean>();
		private Context context;

		public ChooseListAdapter(Context context, List<DataBean> adapterlist) {
			this.context = context;
			this.list = adapterlist;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Swaps in the new list before notifying, so getCount and getView read the fresh results.
		 */
		public void notifyDataSetChanged(List<DataBean> adapterlist) {
			this.list = adapterlist;
			super.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call and convertView is not reused; with a null
			// parent the layout root's own layout params are dropped.
			View view = LayoutInflater.from(context).inflate(
					R.layout.choicesingle_list_adapter, null);
			TextView txt = (TextView) view.findViewById(R.id.textView1);
			txt.setText(list.get(position).name);
			return view;
		}
	}
}
