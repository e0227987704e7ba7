/*
 * Shows a group's current members in a list and, when the "is_admin" argument is 1, lets a long
 * press remove a member through a server request. onCreate reads "is_admin" and "id" from the
 * arguments. The hosting GroupsMemberListActivity pushes data in through
 * updateView(GroupsMemberBean), which keeps the bean and hands its user list to the adapter, so
 * long-press positions in bean.data.user line up with the rows shown. After a successful delete,
 * the fragment asks the activity to reload both lists with get_member_list(0) and
 * get_member_list(1), which in turn feed updateView again.
 */
package com.dravolor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dravolor.GroupsMemberListActivity;
import com.dravolor.R;
import com.dravolor.bean.BaseBean;
import com.dravolor.bean.GroupsMemberBean;
import com.dravolor.constant.Constants;
import com.dravolor.util.GsonUtil;
import com.dravolor.util.Util;
import com.dravolor.util.ViewFactory;
import com.dravolor.widget.AlertDialogCustom;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupsMemberListAllFragment extends Fragment  implements View.OnClickListener {
	private final String TAG = GroupsMemberListAllFragment.class.getName();
	private View view;
	private ListView listview;
	public MyListAdapter myAdapter;
	private Context mContext;
	private RequestQueue mSingleQueue;
    private EditText et_search_key;
    private ImageButton ib_search_matter;
    private String key = "";
    private int id,is_admin;
    private GroupsMemberBean bean;
    boolean pageEnd = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps id, is_admin and bean across configuration changes. The
		// arguments Bundle must be set, and a missing key reads as 0, which means not admin.
		this.setRetainInstance(true);
		is_admin = getArguments().getInt("is_admin");
		id = getArguments().getInt("id");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The application context is used for the adapter, toasts and the request queue, so none
		// of them holds the Activity.
		mContext = getActivity().getApplicationContext();

		view = inflater.inflate(R.layout.layout_groups_member_list_all, container, false);
        /*搜索图标*/
        et_search_key = (EditText) view.findViewById(R.id.et_search_key);
        ib_search_matter = (ImageButton) view.findViewById(R.id.ib_search_matter);
        ib_search_matter.setOnClickListener(this);
        LinearLayout search_bar = (LinearLayout) view.findViewById(R.id.search_bar);
        search_bar.setVisibility(View.GONE);
		listview = (ListView) view.findViewById(R.id.choice_list);
		myAdapter = new MyListAdapter(mContext);
		listview.setAdapter(myAdapter);
		listview.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		// The long-press handler is only registered for admins; for everyone else a long press
		// does nothing here.
		if(is_admin==1){
			listview.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					// Relies on updateView having set bean before any long press. The current
					// user's id comes back from Util.getUid as a string and is parsed to compare
					// with the row's uid; a matching row only shows a notice, so admins cannot
					// remove themselves.
					if(bean.data.user.get(position).uid==Integer.parseInt(Util.getUid(mContext))){
						AlertDialogCustom dg = new AlertDialogCustom(getActivity()).builder()
								.setTitle("温馨提示")
								.setMsg("您不能删除自己!")
								.setPositiveButton("确认", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								});
						dg.show();
					}else {
						AlertDialogCustom dg = new AlertDialogCustom(getActivity()).builder()
								.setTitle("温馨提示")
								.setMsg("确定要删除协会成员" + bean.data.user.get(position).username + "吗？")
								.setNegativeButton("取消", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								}).setPositiveButton("确认", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// position is captured as final by this listener, so the uid is
								// read from bean when the user confirms; if bean was replaced in
								// between, it uses the new list's entry at that index.
								del_user(bean.data.user.get(position).uid);
							}
						});
						dg.show();
					}
					// Returning true consumes the long press, so the item click listener does not
					// also fire.
					return true;
				}
			});
		}
		// A new Volley queue is built each time the view is created; del_user depends on this
		// having run first.
		mSingleQueue= Volley.newRequestQueue(mContext.getApplicationContext());

		return view;
	}


	/**
	 * Sends a GET with action=del_user, the current user as uid, the group as id and the member to
	 * remove as auid. The response arrives asynchronously: status 1 triggers a reload of both
	 * lists, any other status toasts the server's "info" text, and a JSONException is only
	 * printed.
	 */
	protected void del_user(int auid) {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
				"http://" + Constants.SERVER_NAME + "/api/moudle/group/post_group.php?action=del_user&uid="+Util.getUid(mContext)+"&id="+id+"&auid="+auid,
				null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getInt("status") == 1) {
								BaseBean baseBean = GsonUtil.json2Bean(response.toString(), BaseBean.class);
								// getActivity() is null once the fragment is detached before the
								// response arrives; the guard skips the refresh then. The cast
								// requires the host to be GroupsMemberListActivity.
								if (getActivity() != null) {
									((GroupsMemberListActivity) getActivity()).get_member_list(0);
									((GroupsMemberListActivity) getActivity()).get_member_list(1);
								}
							}else Toast.makeText(mContext, response.getString("info"),Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

			// The error listener is empty, so network or HTTP failures show nothing to the user.
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		mSingleQueue.add(jsonObjectRequest);
	}

	public void updateView() {

	}

	/**
	 * Must run after onCreateView, because myAdapter is created there; bean and the adapter list
	 * end up referring to the same user list.
	 */
	public void updateView(GroupsMemberBean baseBean) {
		this.bean = baseBean;
		myAdapter.notifyDataSetChanged(baseBean.data.user);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        	case R.id.ib_search_matter://页面内搜索
				// The trimmed text is only stored in key; nothing in this class sends a search
				// with it.
				key = et_search_key.getText().toString().trim();
				if (TextUtils.isEmpty(key)) {
					key= "";
				}
				break;
        	default:break;
        	}
	}


	public class MyListAdapter extends BaseAdapter {
		private Context context;
		public List<GroupsMemberBean.UserBean> list = new ArrayList<GroupsMemberBean.UserBean>();

		public MyListAdapter(Context mContext) {
			context = mContext;
		}

		/**
		 * Assigns the caller's list reference itself, so later changes to that list show up on the
		 * next redraw; a null list would make getCount throw.
		 */
		public void notifyDataSetChanged(List<GroupsMemberBean.UserBean> user) {
			list = user;
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they change whenever the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call instead of reusing convertView, so no state
			// from an earlier position carries over; the holder lives only for this call.
			View v = LayoutInflater.from(context).inflate(R.layout.item_groups_member_list_new, null);
			Viewholder holder = new Viewholder();
			holder.imageview_logo = (ImageView) v.findViewById(R.id.imageview_logo);
			holder.textview_name = (TextView) v.findViewById(R.id.txtview_name);
			ViewFactory.getImageView(holder.imageview_logo, list.get(position).head);
			holder.textview_name.setText(list.get(position).username);
			return v;
		}

		class Viewholder {
			private ImageView imageview_logo;
			private TextView textview_name;
			private Button btn_agree,btn_refuse;
		}
	}
}
