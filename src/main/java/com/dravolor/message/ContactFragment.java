/*
 * Shows the locally stored contacts as a pinyin-sorted list with text search and a letter side
 * bar. onViewCreated calls initView to bind views, set the adapter and add the listeners, then
 * calls initData, which loads rows through getLocalContacts; friendChange reloads the same way.
 * Tapping a row opens FriendActivity for that contact. Touching a side-bar letter scrolls to the
 * first shown row whose pinyin starts with that letter. The search box filters the static
 * friendList by username.
 */
package com.dravolor.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dravolor.R;
import com.dravolor.bean.Friend;
import com.dravolor.bean.User;
import com.dravolor.message.adapter.ContactsAdapter;
import com.dravolor.message.dao.UserDbHelper;
import com.dravolor.swipemenulistview.SwipeMenuListView;
import com.dravolor.util.MySideBar;
import com.dravolor.util.PinyinComparator;
import com.dravolor.util.PinyinUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录界面
 * 
 */
public class ContactFragment extends Fragment implements MySideBar.OnTouchingLetterChangedListener {

    private ContactsAdapter adapter;
    SwipeMenuListView listView;
    TextView newCountView;
    MySideBar sideBar;
    public EditText searchText;
    Map<String, String> map = new HashMap<String, String>();

    /**
     * Both lists are static, so they are shared by all fragment instances. friendList is replaced
     * on each reload, and the search handler always reads the current one; a click reads the row shown.
     */
    private static List<Friend> friendList = new ArrayList<Friend>();
    private static List<User> userList = new ArrayList<User>();
    /**
     * friendTemps holds the latest search matches; userTemps holds the last database read used to
     * build friendList.
     */
    List<Friend> friendTemps = new ArrayList<Friend>();
    List<User> userTemps = new ArrayList<User>();
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        View view = inflater.inflate(R.layout.msg_contacts, container, false);

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because getLocalContacts fills the adapter that initView
        // creates.
        initView(view);
        initData();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void initView(View view) {
        searchText = (EditText) view.findViewById(R.id.searchText);
        listView = (SwipeMenuListView) view.findViewById(R.id.listView);
        sideBar = (MySideBar) view.findViewById(R.id.sideBar);
        adapter = new ContactsAdapter(getActivity());
        listView.setAdapter(adapter);
        sideBar.setOnTouchingLetterChangedListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), FriendActivity.class);
                // getLocalContacts put User.username into nickname and User.realname into
                // username, so "chatName" receives the stored username and "realname" receives the
                // real name.
                intent.putExtra("chatName", adapter.getItem(position).nickname);
                intent.putExtra("realname", adapter.getItem(position).username);
                getActivity().startActivity(intent);

            }
        });
        searchText.addTextChangedListener(new TextWatcher() {

            @SuppressWarnings("unchecked")
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds the shown rows from either the matching subset or the whole list, so an
                // empty box restores every contact.
                adapter.clear();
                if (!s.toString().equals("")) {
                    friendTemps.clear();
                    for (Friend friend : friendList) {
                        if (friend.username.contains(s.toString()))
                            friendTemps.add(friend);
                    }
                    adapter.addAll(friendTemps);
                } else
                    adapter.addAll(friendList);
                adapter.notifyDataSetChanged();
            }
        });

    }
    public void initData() {
        getLocalContacts();
    }

    /**
     * 好友变化时
     */
    public void friendChange() {
        getLocalContacts();
    }


    @Override
    public void onTouchingLetterChanged(String s) {
        // Only a positive index scrolls the list, because 0 is returned both for "no match" and
        // for a match in the first row.
        if (alphaIndexer(s) > 0) { // 存在此拼音首字母
            int position = alphaIndexer(s); // 首字母的位置
            listView.setSelection(position);
        }
    }
    /**
     * Scans the rows shown and compares the upper-cased pinyin of each username with the letter.
     * It returns the first matching index, or 0.
     */
    public int alphaIndexer(String s) {
        int position = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // The upper-cased pinyin is compared with s as given, so only an upper-case letter can
            // match. For example, "Z" matches a name whose pinyin begins with "zhang".
            String alpha = PinyinUtils.getPingYin(adapter.getItem(i).username)
                    .toUpperCase();
            if (alpha.startsWith(s)) {
                position = i;
                break;
            }
        }
        return position;
    }


    /****************** 通讯录处理************************************************************/
    /* 非服务端处理 */
    /**
     * 获取所有好友列表
     */
    public void getLocalContacts() {
        // Rebuilds the list from the database on every call, sorts it by pinyin and replaces the
        // adapter rows.
        userTemps = UserDbHelper.getInstance(getActivity()).getAll();
        Friend[] usersArray = new Friend[userTemps.size()];
        for (int i = 0; i < userTemps.size(); i++) {
            // The Friend's username comes from the User's realname, and its nickname from the
            // User's username; the search and side bar then work on this realname-based field.
            usersArray[i] = new Friend(userTemps.get(i).realname);
            usersArray[i].nickname = userTemps.get(i).username;
            usersArray[i].setUserHead(userTemps.get(i).head);
        }
        // 数组排序
        Arrays.sort(usersArray, new PinyinComparator());
        friendList.clear();
        // A fresh ArrayList is needed because the Arrays.asList view cannot grow; any reader of
        // the field sees the new list after this line.
        friendList = new ArrayList<Friend>(Arrays.asList(usersArray));
        adapter.clear();
        adapter.addAll(friendList);
        adapter.notifyDataSetChanged();
    }
}
