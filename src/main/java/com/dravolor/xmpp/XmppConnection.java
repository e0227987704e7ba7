/*
 * Keeps one Smack connection for the app through the getInstance singleton. login opens it and
 * registers listeners that record incoming chat and group messages, join rooms on invitation, and
 * send the user back to login when the account signs in elsewhere. Joined rooms and recorded
 * messages sit in a map and a list that background threads share, each guarded by its own lock,
 * and closeConnection clears both. Each recorded message sends the ChatNewMsg local broadcast;
 * messages are read through getMessages and getConversations.
 */
package com.dravolor.xmpp;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dravolor.LApplication;
import com.dravolor.LoginActivity;
import com.dravolor.bean.Friend;
import com.dravolor.constant.Constants;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.VCard;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * XMPP连接(单例): 登录, 好友, 名片, 单聊和群聊消息
 */
public class XmppConnection {
	private static XmppConnection xmppConnection = new XmppConnection();
	private XMPPConnection connection;
	private String user;
	/** 已加入的房间, 键为小写房间名 */
	private final Map<String, MultiUserChat> rooms = new HashMap<String, MultiUserChat>();
	/** 本次登录收发的消息 */
	private final List<Msg> msgs = new ArrayList<Msg>();

	/** 一条消息: chatName 为对方用户名或房间名, chatType 1 为群聊 */
	public static class Msg {
		public String chatName, from, body;
		public int chatType;
		/**
		 * Stamped with the local clock when the record is made.
		 */
		public long time = System.currentTimeMillis();

		Msg(String chatName, int chatType, String from, String body) {
			this.chatName = chatName;
			this.chatType = chatType;
			this.from = from;
			this.body = body;
		}
	}

	public static XmppConnection getInstance() {
		return xmppConnection;
	}

	public XMPPConnection getConnection() {
		return connection;
	}

	public static String getFullUsername(String user) {
		// Appends the server domain: user u1 becomes u1@ followed by SERVER_NAME.
		return user + "@" + Constants.SERVER_NAME;
	}

	public static String getFullRoomname(String room) {
		return room + "@conference." + Constants.SERVER_NAME;
	}

	/**
	 * 登录(后台线程调用), 成功返回true
	 */
	public boolean login(String user, String pwd) {
		// Drops any earlier session first, with its rooms and recorded messages.
		closeConnection();
		ConnectionConfiguration config = new ConnectionConfiguration(Constants.SERVER_HOST,
				Constants.SERVER_PORT, Constants.SERVER_NAME);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection conn = new XMPPConnection(config) {
			/**
			 * Smack's writer thread can miss the stop that shutdown gives it and never end the stream; the server then
			 * keeps the stream open and closing the reader waits for ever on the reading thread. If shutdown has not
			 * ended in two seconds, the writer and with it the socket are closed, which ends that read.
			 */
			@Override
			protected void shutdown(Presence unavailablePresence) {
				final Writer out = writer;
				// A daemon timer, so a pending close never keeps the process alive; it is
				// cancelled once shutdown returns in time.
				Timer timer = new Timer(true);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						try {
							out.close();
						} catch (IOException e) {
						}
					}
				}, 2000);
				super.shutdown(unavailablePresence);
				timer.cancel();
			}
		};
		try {
			conn.connect();
			// Listeners go on before login, so messages that arrive right after authentication are
			// recorded.
			conn.addPacketListener(msgListener, new PacketTypeFilter(Message.class));
			conn.addConnectionListener(conflictListener);
			MultiUserChat.addInvitationListener(conn, new InvitationListener() {
				@Override
				public void invitationReceived(Connection c, final String room, String inviter, String reason,
						String password, Message message) {
					// joinRoom blocks waiting for the server, so it runs on its own thread rather
					// than inside the callback.
					new Thread() {
						public void run() {
							joinRoom(StringUtils.parseName(room));
						}
					}.start();
				}
			});
			// Set before login so the invitation callback can join with this user; a failed login
			// is undone by closeConnection below.
			this.user = user;
			connection = conn;
			conn.login(user, pwd, "android");
			return true;
		} catch (XMPPException e) {
			closeConnection();
			return false;
		}
	}

	public void closeConnection() {
		if (connection != null)
			connection.disconnect();
		connection = null;
		synchronized (rooms) {
			rooms.clear();
		}
		synchronized (msgs) {
			msgs.clear();
		}
	}

	/**
	 * 双向好友(订阅状态为both)
	 */
	public List<Friend> getFriendBothList() {
		List<Friend> list = new ArrayList<Friend>();
		if (connection == null || !connection.isAuthenticated())
			return list;
		for (RosterEntry entry : connection.getRoster().getEntries()) {
			if (entry.getType() == RosterPacket.ItemType.both) {
				// Friend gets the local part of the JID; the full JID and roster nickname are kept
				// as well.
				Friend friend = new Friend(StringUtils.parseName(entry.getUser()), entry.getType());
				friend.jid = entry.getUser();
				friend.nickname = entry.getName();
				list.add(friend);
			}
		}
		return list;
	}

	/**
	 * 用户名片, 失败返回null
	 */
	public VCard getUserInfo(String username) {
		VCard vcard = new VCard();
		try {
			vcard.load(connection, getFullUsername(username));
		} catch (Exception e) {
			return null;
		}
		return vcard;
	}

	/**
	 * 加入房间(后台线程调用); 已有消息时不再取历史
	 */
	public boolean joinRoom(String roomName) {
		// The whole join holds the rooms lock, so an invitation and a user joining the same room
		// at once join it only once.
		synchronized (rooms) {
			MultiUserChat muc = rooms.get(roomName.toLowerCase());
			if (muc != null && muc.isJoined())
				return true;
			if (connection == null)
				return false;
			muc = new MultiUserChat(connection, getFullRoomname(roomName));
			DiscussionHistory history = new DiscussionHistory();
			// Any recorded group message for this room means history was already taken, so the
			// server is asked for none and nothing is recorded twice.
			if (!getMessages(roomName, 1).isEmpty())
				history.setMaxStanzas(0);
			try {
				// Joins with the user name as nickname; the room is stored under its lower-case
				// name only after a successful join.
				muc.join(user, null, history, SmackConfiguration.getPacketReplyTimeout());
			} catch (XMPPException e) {
				return false;
			}
			rooms.put(roomName.toLowerCase(), muc);
			return true;
		}
	}

	/**
	 * 发送消息; 群聊须先加入房间, 自己的群消息由房间回传后记录
	 */
	public boolean sendMessage(String chatName, int chatType, String body) {
		try {
			if (chatType == 1) {
				MultiUserChat muc;
				synchronized (rooms) {
					muc = rooms.get(chatName.toLowerCase());
				}
				if (muc == null)
					return false;
				muc.sendMessage(body);
			} else {
				Message message = new Message(getFullUsername(chatName), Message.Type.chat);
				message.setBody(body);
				// Any exception, including one from a null connection, makes this return false.
				connection.sendPacket(message);
				// One-to-one sends are recorded here, with the user as sender.
				addMsg(new Msg(chatName, 0, user, body));
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public List<Msg> getMessages(String chatName, int chatType) {
		List<Msg> list = new ArrayList<Msg>();
		synchronized (msgs) {
			for (Msg msg : msgs)
				if (msg.chatType == chatType && msg.chatName.equalsIgnoreCase(chatName))
					list.add(msg);
		}
		return list;
	}

	/**
	 * 最近会话: 每个会话的最后一条消息, 新的在前
	 */
	public List<Msg> getConversations() {
		List<Msg> list = new ArrayList<Msg>();
		synchronized (msgs) {
			// Walks newest first and keeps the first message seen per chat type and name: [A1, B1,
			// A2] gives [A2, B1].
			for (int i = msgs.size() - 1; i >= 0; i--) {
				Msg msg = msgs.get(i);
				boolean found = false;
				for (Msg m : list)
					found |= m.chatType == msg.chatType && m.chatName.equalsIgnoreCase(msg.chatName);
				if (!found)
					list.add(msg);
			}
		}
		return list;
	}

	private void addMsg(Msg msg) {
		synchronized (msgs) {
			msgs.add(msg);
		}
		// Sent after the lock is released and with no extras, so a receiver learns of new messages
		// only by reading them back from this class.
		LocalBroadcastManager.getInstance(LApplication.getInstance()).sendBroadcast(new Intent("ChatNewMsg"));
	}

	private final PacketListener msgListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			Message message = (Message) packet;
			String from = message.getFrom();
			if (message.getBody() == null || from == null)
				return;
			// In chat, chatName and from are both the sender's local part. In groupchat, from is
			// room@service/nick: the room's local part becomes chatName and the nick becomes from.
			// A message with no nick comes from the room itself and is skipped.
			if (message.getType() == Message.Type.chat)
				addMsg(new Msg(StringUtils.parseName(from), 0, StringUtils.parseName(from), message.getBody()));
			else if (message.getType() == Message.Type.groupchat && StringUtils.parseResource(from).length() > 0)
				addMsg(new Msg(StringUtils.parseName(from), 1, StringUtils.parseResource(from), message.getBody()));
		}
	};

	/** 账号在别处登录: 断开并回到登录界面 */
	private final AbstractConnectionListener conflictListener = new AbstractConnectionListener() {
		@Override
		public void connectionClosedOnError(Exception e) {
			// Only a stream error coded conflict, which XMPP sends when another login replaces
			// this session, triggers this; other errors are ignored here.
			if (e instanceof XMPPException && ((XMPPException) e).getStreamError() != null
					&& "conflict".equals(((XMPPException) e).getStreamError().getCode())) {
				closeConnection();
				Constants.USER_NAME = "";
				Context context = LApplication.getInstance();
				// FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application
				// context, not from an activity.
				context.startActivity(new Intent(context, LoginActivity.class).putExtra("isRelogin", true)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}
	};
}
