/*
 * Lists recent one-to-one and group conversations from XmppConnection.getConversations. Tapping a
 * row opens ChatActivity with the chatName, chatType and realname extras that activity reads. The
 * broadcast receiver is registered only between onResume and onPause. Because onResume reloads
 * before registering, messages that arrived while the fragment was paused still appear.
 */
package com.dravolor.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravolor.R;
import com.dravolor.bean.User;
import com.dravolor.message.adapter.MsgAdapter;
import com.dravolor.message.dao.UserDbHelper;
import com.dravolor.xmpp.XmppConnection;
import com.dravolor.xmpp.XmppConnection.Msg;

/**
 * 会话界面: 最近的单聊和群聊
 */
public class ConversationFragment extends Fragment {

	private MsgAdapter<Msg> adapter;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.msg_conversation, container, false);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		listView.setEmptyView(view.findViewById(R.id.emptyView));
		// The adapter is created when the view is created; refresh in onResume depends on it, and
		// onResume comes after onCreateView.
		adapter = new MsgAdapter<Msg>(getActivity()) {
			@Override
			protected void bind(Msg msg, TextView fromView, TextView bodyView, View row) {
				fromView.setText(getName(msg));
				// Group rows prefix the sender, for example "u1: hello"; one-to-one rows show only
				// the body.
				bodyView.setText(msg.chatType == 1 ? msg.from + ": " + msg.body : msg.body);
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Msg msg = adapter.getItem(position);
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("chatName", msg.chatName);
				intent.putExtra("chatType", msg.chatType);
				// Passes the same display name the row shows, so the chat title matches the list.
				intent.putExtra("realname", getName(msg));
				startActivity(intent);
			}
		});
		return view;
	}

	/** 单聊显示对方真实姓名(本地通讯录), 否则用户名或房间名 */
	private String getName(Msg msg) {
		if (msg.chatType == 1)
			return msg.chatName;
		// Looks up the contact by XmppConnection.getFullUsername(chatName). It falls back to
		// chatName when there is no contact, the realname is empty, or the realname is the literal
		// text "truename".
		User user = UserDbHelper.getInstance(getActivity()).getUser(XmppConnection.getFullUsername(msg.chatName));
		return user == null || TextUtils.isEmpty(user.realname) || user.realname.equals("truename") ? msg.chatName
				: user.realname;
	}

	private void refresh() {
		adapter.clear();
		adapter.addAll(XmppConnection.getInstance().getConversations());
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
		// Registered only after refresh, so a broadcast can't land before the first load.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("ChatNewMsg"));
	}

	@Override
	public void onPause() {
		// Unregistered on pause; the next onResume catches up with a full refresh.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		super.onPause();
	}
}
