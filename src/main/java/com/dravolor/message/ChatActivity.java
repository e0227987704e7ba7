/*
 * Shows one chat's messages, taken from the XmppConnection singleton, and sends new ones. The
 * intent supplies chatName, chatType (1 for a group room, otherwise one-to-one) and an optional
 * realname for the title. The view fields are filled by ActionBarActivity once setContentView has
 * run, so they can only be used after that call. Each local "ChatNewMsg" broadcast reloads the
 * whole list through refresh. For a group chat, onCreate also joins the room and shows a toast if
 * joining fails.
 */
package com.dravolor.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravolor.R;
import com.dravolor.constant.Constants;
import com.dravolor.message.adapter.MsgAdapter;
import com.dravolor.message.base.InjectView;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.pic.ui.util.Tool;
import com.dravolor.util.XmppLoadThread;
import com.dravolor.xmpp.XmppConnection;

/**
 * 聊天界面: 单聊(chatName为对方用户名)或群聊(chatType为1, chatName为房间名)
 */
public class ChatActivity extends ActionBarActivity {

	@InjectView(id = R.id.com_title_back, click = "onClick")
	ImageView backBtn;
	@InjectView(id = R.id.com_title_title)
	TextView titleView;
	/**
	 * No id is given here or on the next two fields, so each view is found by the field's own name
	 * (msgList, msgText, sendBtn).
	 */
	@InjectView
	ListView msgList;
	@InjectView
	EditText msgText;
	@InjectView(click = "onClick")
	Button sendBtn;

	private String chatName;
	/**
	 * Read from the "chatType" extra with a default of 0; only the value 1 makes this a group chat
	 * and triggers joinRoom.
	 */
	private int chatType;
	private MsgAdapter<XmppConnection.Msg> adapter;
	/**
	 * Any "ChatNewMsg" broadcast reloads the list, whichever chat the new message belongs to.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before titleView and the other injected fields are used, because they are
		// filled only after setContentView.
		setContentView(R.layout.msg_chat);
		StatusBarCompat.compat(this, 0xFFEE2D2D);
		chatName = getIntent().getStringExtra("chatName");
		chatType = getIntent().getIntExtra("chatType", 0);
		String realname = getIntent().getStringExtra("realname");
		// With no realname extra, or an empty one, the title falls back to the raw chatName.
		titleView.setText(TextUtils.isEmpty(realname) ? chatName : realname);
		adapter = new MsgAdapter<XmppConnection.Msg>(this) {
			@Override
			protected void bind(XmppConnection.Msg msg, TextView fromView, TextView bodyView, View item) {
				// Right-aligns messages whose sender equals Constants.USER_NAME, ignoring case,
				// and left-aligns all others. The row is cast to LinearLayout, so the root of
				// msg_chat_item must be one.
				fromView.setText(msg.from);
				bodyView.setText(msg.body);
				((LinearLayout) item).setGravity(
						msg.from.equalsIgnoreCase(Constants.USER_NAME) ? Gravity.RIGHT : Gravity.LEFT);
			}
		};
		msgList.setAdapter(adapter);
		// Registered here and removed in onDestroy, so new messages keep refreshing the list even
		// while the activity is paused.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("ChatNewMsg"));
		refresh();
		if (chatType == 1)
			new XmppLoadThread(this) {
				@Override
				protected Object load() {
					return XmppConnection.getInstance().joinRoom(chatName);
				}

				@Override
				protected void result(Object object) {
					// joinRoom's result reaches this method as an Object; a false value only shows
					// a toast, and the chat stays open.
					if (!(Boolean) object)
						Tool.initToast(ChatActivity.this, "加入群组失败");
				}
			};
	}

	/**
	 * Replaces the whole list: it clears the adapter, then adds every message that getMessages
	 * returns for this name and type.
	 */
	private void refresh() {
		adapter.clear();
		adapter.addAll(XmppConnection.getInstance().getMessages(chatName, chatType));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			finish();
			break;
		case R.id.sendBtn:
			String body = msgText.getText().toString();
			// Blank input does nothing: no send and no toast.
			if (TextUtils.isEmpty(body))
				return;
			// The input is cleared only when sendMessage reports success, so after a failure the
			// text stays for another try.
			if (XmppConnection.getInstance().sendMessage(chatName, chatType, body))
				msgText.setText("");
			else
				Tool.initToast(this, "发送失败");
			break;
		}
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}
}
