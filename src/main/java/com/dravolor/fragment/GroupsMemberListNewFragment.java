/*
 * Lists people who applied to join a group and, for a group admin, lets each row approve or reject
 * one applicant through a server request. onCreate reads the group "id" from the arguments. The
 * hosting GroupsMemberListActivity supplies data through updateView(GroupsMemberBean), which keeps
 * the bean and hands its user list to the adapter. Each row shows or hides its approve and refuse
 * buttons from bean.data.is_admin, and their dialogs read the name and uid from bean.data.user by
 * position. On status 1 both requests ask the activity to reload both lists with
 * get_member_list(0) and get_member_list(1); any other status shows the server's "info" text.
 */
package com.dravolor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class GroupsMemberListNewFragment extends Fragment {
	private final String TAG = GroupsMemberListNewFragment.class.getName();
	private View view;
	public MyListAdapter myAdapter = null;
	boolean pageEnd = false;
	private Context mContext;
	public int id;
	private GroupsMemberBean bean;
	private RequestQueue mSingleQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps id and bean across configuration changes.
		this.setRetainInstance(true);
        // The group id is sent as the id parameter in both requests; a missing key reads as 0.
        id = getArguments().getInt("id");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity().getApplicationContext();
		view = inflater.inflate(R.layout.layout_groups_member_list_new, container, false);

		ListView mListView = (ListView) view.findViewById(R.id.choice_list);
		myAdapter = new MyListAdapter(mContext);
		mListView.setAdapter(myAdapter);
		// The queue is created with the view, so agree_user and dis_agree_user can only run after
		// onCreateView.
		mSingleQueue= Volley.newRequestQueue(mContext.getApplicationContext());
		return view;
	}

	/**
	 * Redraws the rows from the current list without replacing it.
	 */
	public void updateView() {
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * Must run after onCreateView, which creates myAdapter; bean must be set before any row is
	 * drawn, because getView reads bean.data.is_admin.
	 */
	public void updateView(GroupsMemberBean baseBean) {
		this.bean = baseBean;
		myAdapter.notifyDataSetChanged(baseBean.data.user);
	}

	public class MyListAdapter extends BaseAdapter {
		private Context context;
		public List<GroupsMemberBean.UserBean> list = new ArrayList<GroupsMemberBean.UserBean>();

		public MyListAdapter(Context mContext) {
			context = mContext;
		}

		/**
		 * Assigns the caller's list reference itself rather than a copy; a null list would make
		 * getCount throw.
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
			// Row ids are positions, so they shift whenever the list changes.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = LayoutInflater.from(context).inflate(R.layout.item_groups_member_list_new, null);
			Viewholder holder = new Viewholder();
			holder.imageview_logo = (ImageView) v.findViewById(R.id.imageview_logo);
			holder.textview_name = (TextView) v.findViewById(R.id.txtview_name);
			holder.btn_agree = (Button) v.findViewById(R.id.btn_agree);
			holder.btn_refuse = (Button) v.findViewById(R.id.btn_refuse);
			// With is_admin 1 both buttons are shown and wired; any other value hides them, so
			// non-admins only see names and avatars.
			if(bean.data.is_admin==1){
				holder.btn_agree.setVisibility(View.VISIBLE);
				holder.btn_refuse.setVisibility(View.VISIBLE);
				holder.btn_agree.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialogCustom dg = new AlertDialogCustom(getActivity()).builder()
								.setTitle("温馨提示")
								.setMsg("同意"+bean.data.user.get(position).username+"加入协会？")
								.setNegativeButton("取消", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								}).setPositiveButton("确认", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// bean.data.user is the same list the adapter was given in
								// updateView, so position picks the applicant whose row was
								// tapped.
								agree_user(bean.data.user.get(position).uid);
							}
						});
						dg.show();
					}
				});
				holder.btn_refuse.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialogCustom dg = new AlertDialogCustom(getActivity()).builder()
								.setTitle("温馨提示")
								.setMsg("拒绝"+bean.data.user.get(position).username+"加入协会？")
								.setNegativeButton("取消", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								}).setPositiveButton("确认", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dis_agree_user(bean.data.user.get(position).uid);
							}
						});
						dg.show();
					}
				});
			}else {
				// INVISIBLE rather than GONE keeps the buttons' space, so rows keep the same
				// layout either way.
				holder.btn_agree.setVisibility(View.INVISIBLE);
				holder.btn_refuse.setVisibility(View.INVISIBLE);
			}
			ViewFactory.getImageView(holder.imageview_logo, list.get(position).head);
			holder.textview_name.setText(list.get(position).username);
			return v;
		}

		/**
		 * Sends a GET with action=agree_user, the current user as uid, the group as id and the
		 * applicant as auid, then handles the asynchronous JSON response.
		 */
		protected void agree_user(int auid) {
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
					"http://" + Constants.SERVER_NAME + "/api/moudle/group/post_group.php?action=agree_user&uid="+Util.getUid(mContext)+"&id="+id+"&auid="+auid,
					null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								if (response.getInt("status") == 1) {
									BaseBean baseBean = GsonUtil.json2Bean(response.toString(), BaseBean.class);
									// The fragment may be detached by the time the response
									// arrives, leaving getActivity() null; the refresh is skipped
									// then. The cast requires the host to be
									// GroupsMemberListActivity.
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

				// Network and HTTP errors reach this empty listener, so the user gets no feedback
				// for them.
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
			mSingleQueue.add(jsonObjectRequest);
		}

		/**
		 * Same flow as agree_user but with action=dis_agree_user, which rejects the applicant;
		 * success reloads both lists and other statuses toast the server's "info" text.
		 */
		protected void dis_agree_user(int auid) {
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
					"http://" + Constants.SERVER_NAME + "/api/moudle/group/post_group.php?action=dis_agree_user&uid="+Util.getUid(mContext)+"&id="+id+"&auid="+auid,
					null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								if (response.getInt("status") == 1) {
									BaseBean baseBean = GsonUtil.json2Bean(response.toString(), BaseBean.class);
									if (getActivity() != null) {
										((GroupsMemberListActivity) getActivity()).get_member_list(0);
										((GroupsMemberListActivity) getActivity()).get_member_list(1);
									}
								}else Toast.makeText(mContext, response.getString("info"),Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								// A malformed response, such as a missing status or info field, is
								// only printed, so nothing changes on screen.
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
			mSingleQueue.add(jsonObjectRequest);
		}

		class Viewholder {
			private ImageView imageview_logo;
			private TextView textview_name;
			private Button btn_agree,btn_refuse;
		}
	}

}
