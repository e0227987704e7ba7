/*
 * Loads team data on every onStart with one Volley request and shows one group of it as a list
 * with a follow button on each row. The response holds named groups. By a keyword in each group
 * name, items fill this fragment's static a6List or the static lists of TeamNamedFragment and
 * TeamMedalFragment, so one request also refreshes those. After parsing, showList builds a new
 * adapter over a6List. A follow button sends a follow or unfollow request and, on status 1, flips
 * the row's label and the item's is_fav.
 */
package com.dravolor;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dravolor.bean.TeamBean;
import com.dravolor.constant.Constants;
import com.dravolor.util.ToastUtil;
import com.dravolor.util.Util;
import com.dravolor.util.ViewFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Team6Fragment extends Fragment {

	/**
	 * Created in onCreateView and shared by the list request and every follow request.
	 */
	private RequestQueue mSingleQueue;

	private LinearLayout loadingLinearLayout;
	private ImageView loadingImageView;
	RelativeLayout myRelativeLayout;
	Context myContext;

	// 存放数据
	static ArrayList<TeamBean> a6List = new ArrayList<TeamBean>();
	ListView mListView;
	SixGoodListAdapter myAdapter = null;
	private GridView mGridView;

	/**
	 * The loading image's background, set in onCreateView, which the fragment lifecycle runs
	 * before onStart uses it.
	 */
	private AnimationDrawable anim;

	@Override
	public void onStart() {
		super.onStart();

		// Emptied before the request so an old result is not shown while loading, and the list
		// still showing the old adapter is told. The matching group clears it again during parsing.
		if (a6List != null && !a6List.isEmpty())
			a6List.clear();
		if (myAdapter != null)
			myAdapter.notifyDataSetChanged();
		// The loading view stays until showList or the error listener stops the animation and
		// hides it.
		anim.start();
		// The URL is TEAM_brand_URL followed by "&uid=" and the user id.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Constants.TEAM_brand_URL + "&uid="
				+ Util.getUid(myContext), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					int status = jsonObject.getInt("status");
					// With any status other than 1 nothing is parsed, yet showList still runs and
					// shows a6List, which the clearing above has left empty.
					if (status == 1) {
						JSONArray mTempArray = jsonObject.getJSONArray("data");
						JSONArray jsonArray;
						String tempName;
						ArrayList<TeamBean> tempList = null;
						int Length = mTempArray.length();
						TeamBean tempBean;
						JSONObject tempZR = new JSONObject();
						JSONObject json;
						for (int i = 0; i < Length; i++) {
							json = mTempArray.getJSONObject(i);
							jsonArray = json.getJSONArray("list");
							tempName = json.getString("name");

							// 按分组名称把数据放入对应的列表
							if (tempName.contains("命名")) {
								// A list is cleared when its group arrives, so if two groups match
								// the same keyword only the later group's items remain. "命名" is
								// tested first, so a name containing more than one keyword fills
								// the named list.
								tempList = TeamNamedFragment.nameList;
								tempList.clear();
							} else if (tempName.contains("金牌")) {
								tempList = TeamMedalFragment.medalList;
								tempList.clear();
							} else if (tempName.contains("六好")) {
								tempList = a6List;
								tempList.clear();
							}

							int LengthList = jsonArray.length();
							// getString throws JSONException for a missing key, which ends all
							// parsing. Items and groups read before that stay in their lists.
							for (int j = 0; j < LengthList; j++) {
								tempZR = jsonArray.getJSONObject(j);

								tempBean = new TeamBean();
								tempBean.id = tempZR.getString("id");
								tempBean.name = tempZR.getString("name");
								tempBean.infor = tempZR.getString("infor");
								tempBean.content = tempZR.getString("content");
								tempBean.is_fav = tempZR.getString("is_fav");
								tempBean.unit_id = tempZR.getString("unit_id");
								tempBean.unit_name = tempZR.getString("unit_name");
								tempBean.tid = tempZR.getString("tid");
								tempBean.t_name = tempZR.getString("t_name");
								tempBean.do_tid = tempZR.getString("do_tid");
								tempBean.do_t_name = tempZR.getString("do_t_name");
								tempBean.logo = tempZR.getString("logo");
								tempBean.builttime = tempZR.getString("builttime");
								tempBean.builttime = tempZR.getString("createtime");
								tempBean.builttime = tempZR.getString("updatetime");
								tempList.add(tempBean);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after success and after a parse error alike.
				showList();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// The list keeps the visibility it had, so on a first load it stays hidden and
				// only the toast shows.
				Toast.makeText(myContext, "网络错误", Toast.LENGTH_SHORT).show();
				anim.stop();
				loadingLinearLayout.setVisibility(View.GONE);
			}
		});
		mSingleQueue.add(jsonObjectRequest);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The application context is used for the queue, the toasts, the Intents and the adapter's
		// inflation.
		myContext = getActivity().getApplicationContext();
		mSingleQueue = Volley.newRequestQueue(myContext);
		myRelativeLayout = (RelativeLayout) getLayoutInflater(savedInstanceState).inflate(R.layout.team_list_layout,
				null);
		loadingLinearLayout = (LinearLayout) myRelativeLayout.findViewById(R.id.loading_View);
		loadingImageView = (ImageView) myRelativeLayout.findViewById(R.id.loading_imageView_info);
		anim = (AnimationDrawable) loadingImageView.getBackground();
		mListView = (ListView) myRelativeLayout.findViewById(R.id.team_listView);
		// Kept hidden until showList has run.
		mListView.setVisibility(View.GONE);
		return myRelativeLayout;
	}

	void showList() {
		anim.stop();
		loadingLinearLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		// A new adapter is set on each load instead of notifying the old one. It reads a6List
		// directly, so later changes to the list appear on the next redraw.
		myAdapter = new SixGoodListAdapter(myContext);
		mListView.setAdapter(myAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
				// The chosen team's id is handed over through the static TeamDetailAvtivity.id,
				// which is set before the activity starts.
				TeamDetailAvtivity.id = a6List.get(position).id;
				Intent i = new Intent(myContext, TeamDetailAvtivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		});

	}

	// 自定义Adapter
	class SixGoodListAdapter extends BaseAdapter {
		private Context mContext;

		// 构造函数
		public SixGoodListAdapter(Context context) {
			mContext = context;
		}

		@Override
		// 返回ListView Item条目的总数
		public int getCount() {
			return a6List.size();
		}

		@Override
		// 返回ListView条目是否都可用
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		// 根据ListView Item的position返回其位置
		public Object getItem(int position) {
			return position;
		}

		@Override
		// 根据ListView Item的position返回其ID
		public long getItemId(int position) {
			return position;
		}

		@Override
		// 获得每一个条目上的视图，每一个View对应ListView中的一个条目
		public View getView(final int position, View convertView, ViewGroup parent) {
			// 1.为每个Listitem条目填充布局
			// 2.填充View中的控件

			// 由于每一个Item条目都是相同的，因此只需要拿到条目的视图，就可以访问条目中的重复控件，不必重复填充每个条目的布局
			// 通过Item中tag找到对应的View View view=convertView.getTag
			// 这里利用了任何View都可以设置一个Object类型的Tag用来缓存View

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				// 通过View的静态方法from()或通过getLayoutInflater（）将具体的View做填充添加

				convertView = LayoutInflater.from(mContext).inflate(R.layout.team_list_item, null);
				holder.team_image = (ImageView) convertView.findViewById(R.id.team_image);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.type = (TextView) convertView.findViewById(R.id.type);
				holder.honor_name = (TextView) convertView.findViewById(R.id.honor_name);
				holder.team_image_concern = (TextView) (convertView.findViewById(R.id.team_image_concern));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 为条目中的控件赋值

			ViewFactory.getImageView(holder.team_image, a6List.get(position).logo);

			holder.title.setText(a6List.get(position).name);
			holder.type.setText("类型:" + a6List.get(position).do_t_name);
			holder.honor_name.setText("荣誉:" + a6List.get(position).t_name);
			// Only "0" means not followed; any other value shows the followed state.
			if (a6List.get(position).is_fav.equalsIgnoreCase("0")) {
				holder.team_image_concern.setText("+ 关注");
				holder.team_image_concern.setBackgroundResource(R.drawable.text_view_no_concern);
			} else {
				holder.team_image_concern.setText("√ 已关注");
				holder.team_image_concern.setBackgroundResource(R.drawable.text_view_yes_concern);
			}
			// A final copy, so the anonymous listeners below can update this row's button when the
			// response arrives.
			final ViewHolder holderTemp = holder; 
			holder.team_image_concern.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String addOrDeleteUrl;
					// is_fav picks the request. For id "12" with is_fav "0" the URL is
					// TEAM_fav_URL + "12&uid=" + uid; otherwise it is TEAM_dfav_URL with the same
					// tail.
					if (a6List.get(position).is_fav.equalsIgnoreCase("0")) {
						addOrDeleteUrl = Constants.TEAM_fav_URL + a6List.get(position).id + "&uid="
								+ Util.getUid(mContext);
					} else {
						addOrDeleteUrl = Constants.TEAM_dfav_URL + a6List.get(position).id + "&uid="
								+ Util.getUid(mContext);
					}
					JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(addOrDeleteUrl, null,
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject jsonObject) {
									int status;
									try {
										status = jsonObject.getInt("status");
										// is_fav is read again at response time, and both the
										// label and is_fav flip. A status other than 1, a parse
										// error or a network error leaves both unchanged, with no
										// message to the user.
										if (status == 1) {
											if (a6List.get(position).is_fav.equalsIgnoreCase("0")) {
												holderTemp.team_image_concern.setText("√ 已关注");
												holderTemp.team_image_concern
												.setBackgroundResource(R.drawable.text_view_yes_concern);
												a6List.get(position).is_fav = "1";
												ToastUtil.showToast(getActivity(), a6List.get(position).name + " 关注成功");
											} else {
												holderTemp.team_image_concern.setText("+ 关注");
												holderTemp.team_image_concern
														.setBackgroundResource(R.drawable.text_view_no_concern);
												a6List.get(position).is_fav = "0";
												ToastUtil.showToast(getActivity(), a6List.get(position).name + " 已取消关注");
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError volleyError) {
								}
							});

					mSingleQueue.add(jsonObjectRequest);
				}
			});

			return convertView;
		}

		public class ViewHolder {
			public ImageView team_image;
			public TextView title;
			public TextView type;
			public TextView honor_name;
			public TextView team_image_concern;
		}
	}
}
