/*
 * Shows one group's member list, either as a single list or as two switchable tabs, depending on
 * the "is_admin" extra. onCreate builds the fragments and posts messages to mhandler. The handler
 * then issues Volley GET requests through the two get_member_list overloads. Their callbacks store
 * the parsed GroupsMemberBean and push it into the matching fragment. In the tabbed layout,
 * TabAdapter adds, shows or hides the fragments in R.id.tab_content under tags "Tag0" and "Tag1",
 * and each tab change queues a refresh for that tab. tabIndex is shared by the activity and
 * TabAdapter and is written to the saved state.
 */
package com.dravolor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dravolor.bean.GroupsMemberBean;
import com.dravolor.constant.Constants;
import com.dravolor.fragment.GroupsMemberListAllFragment;
import com.dravolor.fragment.GroupsMemberListNewFragment;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.GsonUtil;
import com.dravolor.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupsMemberListActivity extends FragmentActivity implements
		View.OnClickListener {
	private LinearLayout ll_radiogroup;
	/**
	 * is_admin picks the layout in onCreate: 0 gives the single list, 1 gives tabs, and any other
	 * value builds neither. id comes from the "gid" extra. uid is parsed from Util.getUid, and
	 * Integer.parseInt throws NumberFormatException if that text is not a number.
	 */
	private int is_admin, id, uid;// 审核权限,群id
	private Context mContext;
	private int gid;
	private RadioButton tab_rb_a, tab_rb_b;
	private RadioGroup radioGroup;
	private TabAdapter tabAdapter;

	/**
	 * Holds the most recent response whose is_member field is 0; only the tabbed layout fills it.
	 */
	private GroupsMemberBean applicantsBean;
	/**
	 * Holds the most recent response whose is_member field is 1, in either layout.
	 */
	private GroupsMemberBean membersBean;
	/**
	 * Created in both onCreate branches before any handler message runs, so every get_member_list
	 * call finds it set.
	 */
	private RequestQueue mSingleQueue;
	/**
	 * Assigned only in the single-list branch; the no-argument get_member_list updates this
	 * fragment.
	 */
	private GroupsMemberListAllFragment listAllFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_groups_member_list);
		StatusBarCompat.compat(this, 0xFFEE2D2D);
		mContext = getBaseContext();

		is_admin = this.getIntent().getIntExtra("is_admin", 0);
		id = this.getIntent().getIntExtra("gid", 0);
		uid = Integer.parseInt(Util.getUid(mContext));

		TextView com_title_title = (TextView) findViewById(R.id.com_title_title);
		com_title_title.setText("成员列表");
		ImageView com_title_back = (ImageView) findViewById(R.id.com_title_back);
		com_title_back.setOnClickListener(this);

		Bundle bundle = new Bundle();
		bundle.putInt("id", id);

		if (is_admin == 0) {
			bundle.putInt("is_admin", 0);
			listAllFragment = new GroupsMemberListAllFragment();
			listAllFragment.setArguments(bundle);

			ll_radiogroup = (LinearLayout) findViewById(R.id.ll_radiogroup);
			ll_radiogroup.setVisibility(View.GONE);
			mSingleQueue = Volley.newRequestQueue(getApplicationContext());

			// A freshly constructed fragment is not yet added, so on this path it is always
			// committed into tab_content.
			if (!listAllFragment.isAdded()) {
				getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.tab_content, listAllFragment,
								"Tag-GroupsMemberListAllFragment").commit();
			}

			// sendMessage queues onto the main looper, so the request starts after onCreate
			// returns. UpdateSingleFragment ignores arg1, so the value 3 has no effect.
			Message msg = mhandler.obtainMessage();
			msg.what = UpdateSingleFragment;
			msg.arg1 = 3;
			mhandler.sendMessage(msg);
		} else if (is_admin == 1) {
			bundle.putInt("is_admin", 1);
			GroupsMemberListNewFragment newFragment = new GroupsMemberListNewFragment();
			newFragment.setArguments(bundle);
			GroupsMemberListAllFragment allFragment = new GroupsMemberListAllFragment();
			allFragment.setArguments(bundle);

			// Order matters: index 0 is the applicants fragment and index 1 the all-members
			// fragment. The get_member_list(int) callbacks cast fragments.get(0) and get(1) by
			// these positions. TabAdapter also maps radio child index i to fragment i and tag
			// "Tag"+i.
			fragments.add(newFragment);
			fragments.add(allFragment);

			tabIndex = 0;

			ll_radiogroup = (LinearLayout) findViewById(R.id.ll_radiogroup);
			radioGroup = (RadioGroup) findViewById(R.id.tabs_rg);
			tab_rb_a = (RadioButton) findViewById(R.id.tab_rb_a);
			tab_rb_b = (RadioButton) findViewById(R.id.tab_rb_b);

			// This listener does nothing. TabAdapter's constructor later replaces it with itself,
			// so the setTabSelection call below only checks a button and does not switch
			// fragments.
			radioGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {

						}
					});
			// Restores the tab chosen before recreation; onSaveInstanceState writes it under
			// "index".
			if (savedInstanceState != null) {
				tabIndex = savedInstanceState.getInt("index", 0);
			}
			setTabSelection(tabIndex);

			mSingleQueue = Volley.newRequestQueue(getApplicationContext());
			// The five-argument constructor sets up the fragments for tabIndex and queues a
			// refresh for every tab.
			tabAdapter = new TabAdapter(this, fragments, R.id.tab_content,
					radioGroup, tabIndex);
		}
	}

	/**
	 * Message code for the single-list refresh; it differs from UpdateInfo (10), so the switch can
	 * tell them apart.
	 */
	private static final int UpdateSingleFragment = 123;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread. Any exception thrown while handling a message is caught and discarded.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case UpdateSingleFragment:
					get_member_list();
					break;
				// arg1 names the list to fetch: 0 for applicants, 1 for members. Any other value
				// does nothing.
				case UpdateInfo:
					int arg1 = msg.arg1;
					switch (arg1) {
					case 0:
						get_member_list(0);
						break;
					case 1:
						get_member_list(1);
						break;
					}
					break;
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Fetches entries start=0 to end=10 with is_member=1 for the single-list layout. Only a
	 * response whose own is_member field is 1 reaches listAllFragment; other values are dropped.
	 */
	public void get_member_list() {
		int is_member = 1;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET,
				"http://"
						+ Constants.SERVER_NAME
						+ "/api/moudle/group/get_group.php?action=list_user&is_member="
						+ is_member + "&start=0&end=10&uid=" + uid + "&id="
						+ id,
				null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						synchronized (this) {
							try {
								GroupsMemberBean tmpBean = GsonUtil.json2Bean(
										response.toString(),
										GroupsMemberBean.class);
								// A status other than 1 still updates the view, but with an
								// emptied user list, so the fragment shows no members.
								if (response.getInt("status") == 1) {
									switch (tmpBean.is_member) {
									case 1:
										membersBean = tmpBean;
										listAllFragment.updateView(membersBean);
										break;
									}
								} else {
									switch (tmpBean.is_member) {
									case 1:
										membersBean = tmpBean;
										membersBean.data.user = new ArrayList<>();
										listAllFragment.updateView(membersBean);
										break;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					// Network errors are ignored, leaving the current lists and labels unchanged.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});

		mSingleQueue.add(jsonObjectRequest);
	}

	/**
	 * The is_member argument only goes into the URL; the response's own is_member field decides
	 * what gets updated. For example, a request with 0 whose response carries is_member 0 sets
	 * applicantsBean, refreshes fragments.get(0), and relabels tab_rb_a with the returned user
	 * count.
	 */
	public void get_member_list(final int is_member) {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET,
				"http://"
						+ Constants.SERVER_NAME
						+ "/api/moudle/group/get_group.php?action=list_user&is_member="
						+ is_member + "&start=0&end=10&uid=" + uid + "&id="
						+ id,
				null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						synchronized (this) {
							try {
								GroupsMemberBean tmpBean = GsonUtil.json2Bean(
										response.toString(),
										GroupsMemberBean.class);
								if (response.getInt("status") == 1) {
									switch (tmpBean.is_member) {
									case 0:
										applicantsBean = tmpBean;
										((GroupsMemberListNewFragment) fragments
												.get(0)).updateView(applicantsBean);
										// The count in the label is the size of the returned user
										// list, not a separate total from the server.
										tab_rb_a.setText("新成员申请（"
												+ applicantsBean.data.user.size() + "）");
										break;
									case 1:
										membersBean = tmpBean;
										// updateView runs only once the fragment has built
										// myAdapter; otherwise only the bean and the tab label
										// change.
										if (((GroupsMemberListAllFragment) fragments
												.get(1)).myAdapter != null) {
											((GroupsMemberListAllFragment) fragments
													.get(1)).updateView(membersBean);
										}
										tab_rb_b.setText("全体成员（"
												+ membersBean.data.user.size() + "）");
										break;
									}
								} else {
									switch (tmpBean.is_member) {
									case 0:
										applicantsBean = tmpBean;
										applicantsBean.data.user = new ArrayList<>();
										((GroupsMemberListNewFragment) fragments
												.get(0)).updateView(applicantsBean);
										tab_rb_a.setText("新成员申请（"
												+ applicantsBean.data.user.size() + "）");
										break;
									case 1:
										membersBean = tmpBean;
										// With a non-1 status the members fragment is updated
										// without the myAdapter check, and the label shows a count
										// of 0.
										membersBean.data.user = new ArrayList<>();
										((GroupsMemberListAllFragment) fragments
												.get(1)).updateView(membersBean);
										tab_rb_b.setText("全体成员（"
												+ membersBean.data.user.size() + "）");
										break;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});

		mSingleQueue.add(jsonObjectRequest);
	}

	/**
	 * Switches which fragment is visible in the content container when a radio button is checked.
	 * The fragment at index i is kept under tag "Tag"+i, so later lookups find the instance the
	 * FragmentManager already holds.
	 */
	public class TabAdapter implements RadioGroup.OnCheckedChangeListener {
		private List<Fragment> fragments;
		private RadioGroup tabRadioGroup;
		private FragmentActivity context;
		private int currentTab = 0;
		private int layout_content_id = 0;
		public Fragment subFragment;

		public TabAdapter(FragmentActivity context, List<Fragment> fragments,
				int layout_content_id, RadioGroup rgs) {
			this.fragments = fragments;
			this.tabRadioGroup = rgs;
			this.context = context;
			this.layout_content_id = layout_content_id;
			subFragment = this.context.getSupportFragmentManager()
					.findFragmentByTag("Tag1");
			if (subFragment == null) {
				subFragment = fragments.get(0);
			}
			synchronized (this) {
				if (!subFragment.isAdded()) {
					this.context.getSupportFragmentManager()
							.beginTransaction()
							.add(layout_content_id, subFragment, "Tag" + 1)
							.commit();
				} else {
					this.context.getSupportFragmentManager()
							.beginTransaction().show(subFragment).commit();
				}
			}
			Message msg = mhandler.obtainMessage();
			msg.what = UpdateInfo;
			msg.arg1 = 1;
			mhandler.sendMessage(msg);
			currentTab = 1;
			rgs.setOnCheckedChangeListener(this);
		}

		/**
		 * Walks every fragment. The one at tabIndex is added or shown, and every other one is
		 * added hidden or hidden. An UpdateInfo message is queued for each index, so both tab
		 * labels get counts at startup. For example, with tabIndex 0: Tag0 is shown, Tag1 is added
		 * hidden, and messages with arg1 0 and 1 are sent.
		 */
		public TabAdapter(FragmentActivity context, List<Fragment> fragments,
				int layout_content_id, RadioGroup rgs, int tabIndex) {

			this.fragments = fragments;
			this.tabRadioGroup = rgs;
			this.context = context;
			this.layout_content_id = layout_content_id;

			for (int i = 0; i < fragments.size(); i++) {
				if (tabIndex == i) {
					// After recreation the FragmentManager has already restored the tagged
					// fragment, so it is reused rather than added a second time.
					subFragment = this.context
							.getSupportFragmentManager().findFragmentByTag(
									"Tag" + i);
					if (subFragment == null) {
						subFragment = fragments.get(i);
					}
					synchronized (this) {
						if (!subFragment.isAdded()) {

							this.context
									.getSupportFragmentManager()
									.beginTransaction()
									.add(layout_content_id, subFragment,
											"Tag" + i).commit();
						} else {
							this.context.getSupportFragmentManager()
									.beginTransaction().show(subFragment)
									.commit();
						}
					}

					Message msg = mhandler.obtainMessage();
					msg.what = UpdateInfo;
					msg.arg1 = i;
					mhandler.sendMessage(msg);
					currentTab = i;
				} else {
					subFragment = this.context
							.getSupportFragmentManager().findFragmentByTag(
									"Tag" + i);
					if (subFragment == null) {
						subFragment = fragments.get(i);
						synchronized (this) {
							if (!subFragment.isAdded()) {
								this.context
										.getSupportFragmentManager()
										.beginTransaction()
										.add(layout_content_id, subFragment,
												"Tag" + i).hide(subFragment)
										.commit();
							} else {
								this.context.getSupportFragmentManager()
										.beginTransaction().hide(subFragment)
										.commit();
							}
						}

					} else {
						this.context.getSupportFragmentManager()
								.beginTransaction().hide(subFragment).commit();
					}
					Message msg = mhandler.obtainMessage();
					msg.what = UpdateInfo;
					msg.arg1 = i;
					mhandler.sendMessage(msg);
				}
			}
			// Registered after the initial setup; from here on, each checked-button change runs
			// onCheckedChanged.
			rgs.setOnCheckedChangeListener(this);
		}

		/**
		 * Finds the checked button's child position i, shows or adds fragment i, and hides every
		 * other fragment already held under its tag. It then queues a refresh of tab i.
		 */
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			for (int i = 0; i < group.getChildCount(); i++) {
				if (group.getChildAt(i).getId() == checkedId) {
					subFragment = this.context
							.getSupportFragmentManager().findFragmentByTag(
									"Tag" + i);
					if (subFragment == null) {
						subFragment = fragments.get(i);
					}
					if (!subFragment.isAdded()) {
						this.context.getSupportFragmentManager()
								.beginTransaction()
								.add(layout_content_id, subFragment, "Tag" + i)
								.commit();
					} else {
						this.context.getSupportFragmentManager()
								.beginTransaction().show(subFragment).commit();
					}
					Message msg = mhandler.obtainMessage();
					msg.what = UpdateInfo;
					msg.arg1 = i;
					mhandler.sendMessage(msg);
					currentTab = i;
					// Writes the activity's tabIndex, so onSaveInstanceState saves the tab the
					// user last chose.
					tabIndex = i;
				} else {
					subFragment = this.context
							.getSupportFragmentManager().findFragmentByTag(
									"Tag" + i);
					// A tab that has never been added has no tag entry yet, so there is nothing to
					// hide.
					if (subFragment != null) {
						this.context.getSupportFragmentManager()
								.beginTransaction().hide(subFragment).commit();
					}
				}
			}
		}

		public int getCurrentTab() {
			return currentTab;
		}
	}

	// Tab Fragment
	public List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Read when building TabAdapter and written by its onCheckedChanged; saved under "index".
	 */
	private int tabIndex = 0;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("index", tabIndex);
	}

	/**
	 * Message code for a per-tab refresh; arg1 carries the tab index.
	 */
	private static final int UpdateInfo = 10;

	/**
	 * Checks the radio button for index 0 or 1; any other index leaves the selection unchanged.
	 */
	private void setTabSelection(int index) {
		switch (index) {
		case 0:
			tab_rb_a.setChecked(true);
			break;
		case 1:
			tab_rb_b.setChecked(true);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the title-bar back icon is handled; it closes the activity.
		switch (v.getId()) {
		case R.id.com_title_back:
			finish();
			break;
		}
	}
}
