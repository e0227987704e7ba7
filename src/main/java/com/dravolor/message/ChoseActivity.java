/*
 * Lets the user pick contacts from the local user database and create a group chat room from them.
 * onCreate reads the optional "roomName" and "members" extras and calls get_contacts, which fills
 * the pinyin-sorted friends list shown by the adapter. Tapping a row toggles its isChose flag, and
 * the search box narrows the shown rows by username. When no roomName was passed, the title button
 * opens the name panel, and subBtn checks the name and sends the room settings through
 * HttpResClient.CreateGroup. On success, the selected friends are invited over XMPP, ChatActivity
 * opens with the room, and this activity finishes.
 */
package com.dravolor.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravolor.R;
import com.dravolor.bean.Friend;
import com.dravolor.bean.User;
import com.dravolor.constant.Constants;
import com.dravolor.message.adapter.ChoseAdapter;
import com.dravolor.message.base.InjectView;
import com.dravolor.message.dao.UserDbHelper;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.pic.ui.util.Tool;
import com.dravolor.util.PinyinComparator;
import com.dravolor.xmpp.XmppConnection;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;

/**
 * 联系人列表
 */
public class ChoseActivity extends ActionBarActivity {

    /**
     * Holds the rows currently on screen; searching replaces its contents while friends keeps the
     * full sorted list.
     */
    private ChoseAdapter adapter;
    /**
     * The click attribute names onClick, which tells these views apart by their ids.
     */
    @InjectView(id = R.id.com_title_back, click = "onClick")
    public ImageView leftBtn;
    @InjectView(id = R.id.com_title_search, click = "onClick")
    public TextView rightBtn;
    /**
     * No id is given here; onClick matches these two by R.id.subBtn and R.id.cancelBtn.
     */
    @InjectView(click = "onClick")
    public TextView subBtn, cancelBtn;

    @InjectView
    public ListView listView;
    @InjectView
    public EditText nameText, searchText;
    @InjectView
    public LinearLayout nameLayout;

    /**
     * friends is the full sorted contact list; friendlist is scratch space that the search handler
     * refills on every text change.
     */
    private List<Friend> friends = new ArrayList<Friend>(),
            friendlist = new ArrayList<Friend>();
    /**
     * A non-null value means an existing room was passed in; then the name panel is never shown
     * and subBtn does nothing.
     */
    private String roomName;
    /**
     * Names already in the room, taken from the intent; createGroup sends it as a string and then
     * appends invited usernames.
     */
    private List<String> members = new ArrayList<String>();
    /**
     * Static, so it is shared by all instances and replaced on each get_contacts call.
     */
    private static List<User> userList = new ArrayList<User>();
    private int inviteCount = 0;
    private boolean isChoseAll = false;
    List<User> userTemps = new ArrayList<User>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_chose);
        StatusBarCompat.compat(this, 0xFFEE2D2D);

        roomName = getIntent().getStringExtra("roomName");
        members = getIntent().getStringArrayListExtra("members");
        // Falls back to an empty list so createGroup can call toString and contains without a null
        // check.
        if (members == null){
            members = new ArrayList<>();
        }

        if (roomName != null){
            nameText.setText(roomName);
        }
        // The adapter has to exist before get_contacts, because that method clears and refills it.
        adapter = new ChoseAdapter(getApplicationContext());
        get_contacts();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Friend item = adapter.getItem(position);
                // Flips the selection flag on the tapped row, and redrawing makes the new state
                // visible.
                item.isChose = !item.isChose;
                adapter.notifyDataSetChanged();
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {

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
                // Clears the rows first and then adds either the matches or the full list. For
                // example, typing "li" keeps users whose username contains "li" (case-sensitive),
                // and clearing the box shows everyone again.
                adapter.clear();
                if (!s.toString().equals("")) {
                    friendlist.clear();
                    for (Friend user : friends) {
                        if (user.username.contains(s.toString()))
                            friendlist.add(user);
                    }
                    adapter.addAll(friendlist);
                } else
                    adapter.addAll(friends);
            }
        });

    }
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.com_title_back:
                finish();
                break;
            case R.id.com_title_search:
                // The panel opens only when a new room is being created.
                if (roomName == null)
                    nameLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.subBtn:
                if (roomName == null) {
                    String name = nameText.getText().toString();
                 // A name such as "Team 1" fails here because of the space, so the toast is shown
                 // and no request is sent.
                 if ((!isRoomName(name))) {
                        Tool.initToast(getApplicationContext(), "房间名只能使用中文,英文或者数字");
                    } else {

                        // The global account credentials in Constants act as the room owner's
                        // login for the request.
                        createGroup(Constants.USER_NAME, Constants.PWD,
                                name, members);
                    }
                }
                break;
            case R.id.cancelBtn:
                nameLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onResume() {
        nameText.clearFocus();
        searchText.clearFocus();
        super.onResume();
    }

    /**
     * Builds the room configuration as request parameters and posts it asynchronously. On failure
     * only the default handling runs, so the name panel stays open. The roomName parameter shadows
     * the field of the same name inside this method and its callbacks.
     */
    public void createGroup(String user,String pass, String roomName,List<String> members) {
        RequestParams params = new RequestParams();
        params.put("user",user);
        params.put("pass",pass);
        params.put("roomName",roomName);
        params.put("naturalName",roomName);
        params.put("description",roomName);
        params.put("persistent",true);
        params.put("maxUsers",300);
        params.put("publicRoom",true);
        params.put("moderated",false);
        params.put("membersOnly",true);
        params.put("canOccupantsInvite",false);
        params.put("canOccupantsChangeSubject",false);
        params.put("canOccupantsChangeSubject",false);
        params.put("loginRestrictedToNickname",true);
        params.put("registrationEnabled",true);
        params.put("logEnabled",true);
        params.put("canAnyoneDiscoverJID",false);
        // The list is sent in its toString form; for example, ["alice", "bob"] becomes "[alice,
        // bob]".
        params.put("member",members.toString());
        HttpResClient.CreateGroup(params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                nameLayout.setVisibility(View.GONE);
                // Joins the new room on the current XMPP connection, using the full room name
                // derived from the submitted name.
                MultiUserChat muc = new MultiUserChat(
                        XmppConnection.getInstance().getConnection(),
                        XmppConnection.getFullRoomname(roomName));

                for (Friend friend : friends) {
                    // Invites each selected friend whose nickname is not already in members, using
                    // the full JID built from the username, then records that username in members.
                    if (friend.isChose&&!members.contains(friend.nickname) ) {
                        muc.invite(XmppConnection.getFullUsername(friend.username),roomName);
                        members.add(friend.username);
                    }
                }
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ChatActivity.class);
                intent.putExtra("chatName", roomName);
                // The member list travels as a single string together with the room name and
                // chatType 1; finish() removes the chooser from the back stack.
                intent.putExtra("friends",members.toString());
                intent.putExtra("chatType", 1);
                startActivity(intent);
                finish();
            }
        });
    }


    public boolean isRoomName(String text) {
        Pattern p = Pattern.compile("^[a-zA-Z0-9\u4e00-\u9fa5]+$");
        Matcher m = p.matcher(text);
        return m.find();
    }


    /**
     * 获取所有好友列表
     */
    public void get_contacts() {
        // First pass: each stored User becomes a Friend carrying its username, jid, nickname and
        // head, with nothing selected.
        friends.clear();
        userList = UserDbHelper.getInstance(this).getAll();

        for (int i = 0; i < userList.size(); i++) {
            Friend friend = new Friend(userList.get(i).username);
            friend.jid = userList.get(i).jid;
            friend.nickname = userList.get(i).nickname;
            friend.userHead = userList.get(i).head;
            friend.isChose = false;
            friends.add(friend);
        }
        // Second pass: copies username, type, nickname and userHead into new Friend objects in an
        // array so that Arrays.sort can order them by pinyin.
        Friend[] usersArray = new Friend[friends.size()];
        for (int i = 0; i < friends.size(); i++) {
            usersArray[i] = new Friend(friends.get(i).username,
                    friends.get(i).type);
            usersArray[i].nickname = friends.get(i).nickname;
            usersArray[i].userHead = friends.get(i).userHead;
        }
        // 数组排序
        Arrays.sort(usersArray, new PinyinComparator());
        // Wrapped in a new ArrayList because Arrays.asList is fixed-size and backed by the array.
        friends = new ArrayList<Friend>(Arrays.asList(usersArray));

        adapter.clear();
        adapter.addAll(friends);
        // Attaches the adapter only after it is filled, and the notify call redraws it with the
        // sorted rows.
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
