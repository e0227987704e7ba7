/*
 * Searches by keyword within the category described by a GlobalDetailBean passed under "gdb",
 * whose from, id and link_url drive the whole screen. The search button sends a Volley GET to
 * gdb.link_url with the encoded keyword appended. On status 1 the JSON is parsed into a team
 * result (GlobalSearchTeamBean, when gdb.id is "100") or a general result (GlobalSearchBean).
 * updateView then binds the matching adapter and opens TeamDetailAvtivity or GlobalDetailActivity
 * on tap. Both tsb and gsb persist between searches, and updateView reads the one chosen by the
 * same id test.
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
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dravolor.bean.GlobalDetailBean;
import com.dravolor.bean.GlobalSearchBean;
import com.dravolor.bean.GlobalSearchTeamBean;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.GsonUtil;
import com.dravolor.util.ToastUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalSearchActivity extends Activity implements
		View.OnClickListener {
	private EditText et_search_key;
	private ImageButton ib_search_matter;
	private Context mContext;
	private GlobalDetailBean gdb;
	private ListView listview;
	private ComListAdapter ComAdapter;
	private TListAdapter TeamAdapter;
	private GlobalSearchBean gsb;
	private RequestQueue mSingleQueue;
	private GlobalSearchTeamBean tsb;
	private String key = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.global_search_layout);
		StatusBarCompat.compat(this, 0xFFEE2D2D);
		mContext = getBaseContext();
		Intent intent = getIntent();
		// gdb must be present: its from sets the title, link_url prefixes every request and id
		// selects team versus general mode.
		gdb = (GlobalDetailBean) intent.getSerializableExtra("gdb");

		TextView title1 = (TextView) findViewById(R.id.com_title_title);
		title1.setText(gdb.from);
		ImageView com_title_back = (ImageView) findViewById(R.id.com_title_back);
		com_title_back.setOnClickListener(this);
		et_search_key = (EditText) findViewById(R.id.et_search_key);
		ib_search_matter = (ImageButton) findViewById(R.id.ib_search_matter);
		ib_search_matter.setOnClickListener(this);
		// One queue per activity instance, reused for every search.
		mSingleQueue = Volley.newRequestQueue(getApplicationContext());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			finish();
			break;

		case R.id.ib_search_matter:
			JsonObjectRequest jsonObjectRequest;
			key = et_search_key.getText().toString().trim();
			// An empty keyword only shows a toast; execution continues and the request is still
			// sent with an empty query.
			if (TextUtils.isEmpty(key)) {
				key = "";
				Toast.makeText(mContext, "输入不能为空", Toast.LENGTH_SHORT).show();
			}
			// The encoded keyword is appended directly, so link_url must already end where the
			// value belongs, e.g. key "a b" is appended as a+b.
			String url = gdb.link_url+URLEncoder.encode(key);
			jsonObjectRequest = new JsonObjectRequest(
					 Request.Method.GET, url,
					null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								// Only status 1 counts as success; a missing status makes getInt
								// throw, which the catch below only logs.
								if (response.getInt("status") == 1) {
									// The same "100" test in updateView picks which bean to read,
									// so each response updates only tsb or only gsb.
									if (gdb.id.equalsIgnoreCase("100")) {
										tsb = GsonUtil.json2Bean(
												response.toString(),
												GlobalSearchTeamBean.class);

									} else {
										gsb = GsonUtil.json2Bean(
												response.toString(),
												GlobalSearchBean.class);
									}
									updateView();
								} else {
									ToastUtil.showToast(mContext,
											"搜索结果为空");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}, new Response.ErrorListener() {
						// Network and parse errors are ignored, with no message shown.
						@Override
						public void onErrorResponse(VolleyError error) {

						}
					});
			mSingleQueue.add(jsonObjectRequest);
			break;
		}
	}

	protected void updateView() {
		if (gdb.id.equalsIgnoreCase("100")) {
			// A null bean, null list or empty list ends here with a toast, leaving any earlier
			// results in the list.
			if (tsb == null || tsb.data == null || tsb.data.isEmpty()) {
				Toast.makeText(mContext, "搜索结果为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// A new adapter is built for every successful search rather than swapping data into
			// the old one.
			listview = (ListView) findViewById(R.id.global_choice_list);
			TeamAdapter = new TListAdapter(mContext, tsb.data);
			listview.setAdapter(TeamAdapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The team id reaches TeamDetailAvtivity through its static id field, set
					// before startActivity, not as an Intent extra.
					TeamDetailAvtivity.id = tsb.data.get(position).id;
					Intent intent = new Intent(mContext,
							TeamDetailAvtivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
		} else {
			if (gsb == null || gsb.data == null || gsb.data.isEmpty()) {
				Toast.makeText(mContext, "搜索为空", Toast.LENGTH_SHORT).show();
				return;
			}
			listview = (ListView) findViewById(R.id.global_choice_list);
			ComAdapter = new ComListAdapter(mContext, gsb.data);
			listview.setAdapter(ComAdapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A fresh bean is built from the tapped item, with from and title both taken
					// from its title; its id is left unset.
					GlobalDetailBean gdb = new GlobalDetailBean();
					gdb.from = gsb.data.get(position).title;
					gdb.title = gsb.data.get(position).title;
					gdb.link_url = gsb.data.get(position).link_url;
					Intent intent = new Intent(mContext,
							GlobalDetailActivity.class);
					intent.putExtra("gdb", gdb);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Lists general results by title; getView ignores convertView and inflates a new row for every
	 * position.
	 */
	public class ComListAdapter extends BaseAdapter {
		private List<GlobalSearchBean.DataBean> list = new ArrayList<GlobalSearchBean.DataBean>();
		private Context context;

		public ComListAdapter(Context context,
				List<GlobalSearchBean.DataBean> adapterlist) {
			this.context = context;
			// The field's initial empty list is replaced by the caller's list itself, so the
			// adapter shares gsb.data.
			this.list = adapterlist;
		}

		public int getCount() {
			return list.size();
		}

		/**
		 * Overload taking a replacement list before notifying; the no-argument inherited version
		 * only redraws the current list.
		 */
		public void notifyDataSetChanged(
				List<GlobalSearchBean.DataBean> adapterlist) {
			this.list = adapterlist;
			super.notifyDataSetChanged();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * The row position doubles as the item id, so ids are not stable across data changes.
		 */
		public long getItemId(int position) {
			 	return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.choicesingle_list_adapter, null);
			TextView txt = (TextView) view.findViewById(R.id.textView1);
			txt.setText(list.get(position).title);
			return view;
		}
	}

	/**
	 * Same row layout and behaviour as ComListAdapter, but for team results, showing each item's
	 * name.
	 */
	public class TListAdapter extends BaseAdapter {
		private List<GlobalSearchTeamBean.DataBean> list = new ArrayList<GlobalSearchTeamBean.DataBean>();
		private Context context;

		public TListAdapter(Context context,
				List<GlobalSearchTeamBean.DataBean> list) {
			this.context = context;
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public void notifyDataSetChanged(
				List<GlobalSearchTeamBean.DataBean> adapterlist) {
			list = adapterlist;
			super.notifyDataSetChanged();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.choicesingle_list_adapter, null);
			TextView txt = (TextView) view.findViewById(R.id.textView1);
			txt.setText(list.get(position).name);
			return view;
		}
	}

}
