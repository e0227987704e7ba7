/*
 * Shows who has read a notice as a two-level expandable list. onCreate reads the notice id from
 * the launching Intent, starts the request through getNoticeDetail and wires the list's click
 * handlers. When the server answers with status 1, the callback turns each leaderlist entry into a
 * group Friend and its userlist into that group's children, then gives both lists to the adapter
 * and attaches it. group_list and item_list are parallel by index: child list n belongs to group
 * n, and the group-click listener relies on that pairing.
 */
package com.dravolor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dravolor.bean.Friend;
import com.dravolor.message.ActionBarActivity;
import com.dravolor.message.HttpResClient;
import com.dravolor.message.adapter.MyExpandableListViewAdapter;
import com.dravolor.message.base.InjectView;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.Util;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifyPerActivity extends ActionBarActivity implements View.OnClickListener {
    @InjectView(id = R.id.save_listView)
    public  ExpandableListView listview;
    private HorizontalScrollView mHorizontalScrollView;
    private ImageView mImageView;
    private float mCurrentCheckedRadioLeft;
    private ArrayList<View> mViews;
    private ViewPager mViewPager;
    private RadioGroup mRadioGroup;
    private RadioButton mRadioButton1,mRadioButton2;
    private ArrayList<Fragment> fragmentList;
    private static int releaseSaveList;
    public String id;
    private ExpandableListView expandableListView;
    private List<List<Integer>> gr_list2;
    private List<List<Integer>> item_list2;
    private List<Friend> group_list;
    private List<Friend> item_lt;
    /**
     * Child rows per group: entry n holds the userlist of group n, or an empty list when that
     * leader has none, so its indices line up with group_list.
     */
    private List<List<Friend>> item_list;
    private MyExpandableListViewAdapter adapter;
    Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notify_per_activity);
        StatusBarCompat.compat(this, 0xffEE2D2D);
        id= getIntent().getStringExtra("id");
        ImageView back = (ImageView) findViewById(R.id.com_title_back);
        back.setOnClickListener(this);
        
        // getNoticeDetail reads the user id through Util.getUid(mContext), so this must be
        // assigned before the call below.
        mContext = getBaseContext();

        ((TextView) findViewById(R.id.com_title_title)).setText("阅读人列表");
        group_list=new ArrayList<Friend>();
        item_lt=new ArrayList<Friend>();
        item_list=new ArrayList<List<Friend>>();
        // The response is handled later in a callback that reads expandableListView and adapter,
        // which are assigned further down in this method.
        getNoticeDetail(id);
        expandableListView =(ExpandableListView)findViewById(R.id.save_listView);
        // Passing null removes the default expand/collapse arrow.
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
            @SuppressLint("NewApi") 
			@Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                // Returning true consumes the click, so the group cannot expand; that happens
                // before any data has arrived and for any leader whose child list is empty.
                // Returning false keeps the normal expand/collapse behaviour.
                if (item_list.isEmpty())
                    return true;
                if (item_list.get(groupPosition).isEmpty()
                        || item_list.get(groupPosition).size() == 0) {
                    return true;
                }
                return false;
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Returning false leaves child clicks to default handling; no action is tied to a
                // reader row.
                return false;
            }
        });
        // Starts empty; its group_list and item_list fields are only set in the request callback.
        adapter = new MyExpandableListViewAdapter(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.com_title_back:
                this.finish();
                break;

        }

    }

    /**
     * 填充适配器中的数据
     */
    public void getNoticeDetail(String id){
        // Integer.parseInt throws NumberFormatException if the stored user id string is not
        // numeric.
        HttpResClient.getNoticeTurn(Integer.parseInt(Util.getUid(mContext)), id, new JsonHttpResponseHandler(){

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(NotifyPerActivity.this, "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // optInt yields 0 when status is missing or not a number, so only an explicit 1 is
                // processed; any other value leaves the screen unchanged.
                int status = response.optInt("status");
                switch (status){
                    case 1:
                        // An absent or empty leaderlist leaves the current lists and adapter
                        // untouched.
                        JSONArray jsonArray=response.optJSONObject("data").optJSONArray("leaderlist");
                        if(jsonArray!=null&&jsonArray.length()>0){
                            group_list.clear();
                            for(int i=0;i<jsonArray.length();i++){
                                Friend friend=new Friend();
                                friend.id=jsonArray.optJSONObject(i).optInt("id");
                                friend.username=jsonArray.optJSONObject(i).optString("username");
                                friend.userHead=jsonArray.optJSONObject(i).optString("head");
                                friend.nickname=jsonArray.optJSONObject(i).optString("realname");
                                // Exactly 1 or 0 are kept as they are, and any other number
                                // becomes -1. A missing or non-numeric is_read reads as 0 through
                                // optInt.
                                if (jsonArray.optJSONObject(i).optInt("is_read")==1){
                                    friend.isRead=1;
                                }else if(jsonArray.optJSONObject(i).optInt("is_read")==0){
                                    friend.isRead=0;
                                }else{
                                    friend.isRead=-1;
                                }
                                group_list.add(friend);
                                // A missing or empty userlist still adds an empty list, so
                                // item_list stays aligned with group_list.
                                JSONArray userlist=jsonArray.optJSONObject(i).optJSONArray("userlist");
                                if(userlist!=null&&userlist.length()>0){
                                    item_lt=new ArrayList<Friend>();
                                    for(int j=0;j<userlist.length();j++){
                                        Friend friend1=new Friend();
                                        // Reading stops at the first user without an id key, and
                                        // users after it are dropped. Example: ids present at
                                        // positions 0 and 1 but absent at 2 gives the group two
                                        // children, even if position 3 has an id.
                                        if(!userlist.optJSONObject(j).has("id")){
                                            break;
                                        }
                                        friend1.id=userlist.optJSONObject(j).optInt("id");
                                        friend1.username=userlist.optJSONObject(j).optString("username");
                                        friend1.userHead=userlist.optJSONObject(j).optString("head");
                                        friend1.nickname=userlist.optJSONObject(j).optString("realname");
                                        if(userlist.optJSONObject(j).optInt("is_read")==1){
                                            friend1.isRead=1;
                                        }else if(userlist.optJSONObject(j).optInt("is_read")==0){
                                            friend1.isRead=0;
                                        }else{
                                            friend1.isRead=-1;
                                        }

                                        item_lt.add(friend1);
                                    }
                                    item_list.add(item_lt);
                                }else{
                                    item_list.add(new ArrayList<Friend>());
                                }

                            }
                            // The adapter receives these same list objects rather than copies, and
                            // setAdapter runs again on each successful response.
                            adapter.group_list=group_list;
                            adapter.item_list=item_list;
                            expandableListView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                }
            }
        });
    }
}
