/*
 * Shows a contact's profile. It takes the stored user name and real name from the "chatName" and
 * "realname" extras, and loads the contact's stored record keyed by full JID. After a background
 * XMPP user-info fetch completes, it fills the detail fields from that record. The chat button
 * opens ChatActivity for the same contact and closes the profile.
 */
package com.dravolor.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravolor.LApplication;
import com.dravolor.R;
import com.dravolor.bean.User;
import com.dravolor.message.base.InjectView;
import com.dravolor.message.dao.UserDbHelper;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.CircularImage;
import com.dravolor.util.XmppLoadThread;
import com.dravolor.xmpp.XmppConnection;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FriendActivity extends ActionBarActivity {

	@InjectView(id = R.id.com_title_back, click = "onClick")
	ImageView backBtn;

	@InjectView(click = "onClick")
	TextView callBtn,send,sendMsg,sendEmail;

	@InjectView(click = "onClick")
	ImageView chatBtn;

	@InjectView
	CircularImage headView;

	@InjectView
	TextView nameView,phoneView,positionView,mobileView,realView,faxView,nickNameView;

	@InjectView(click = "onClick")
	Button operBtn;

	private String username,realname;
	/**
	 * A single Intent is reused by onClick for the chat screen.
	 */
	private Intent intent;
	private User friend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.msg_friend);
		StatusBarCompat.compat(this, 0xFFEE2D2D);

		initTitle();
		intent = new Intent();
		username = getIntent().getStringExtra("chatName");
        realname = getIntent().getStringExtra("realname");
		nameView.setText(username);
        realView.setText(realname);
        initData();
	}

	public void initData(){
		// The lookup uses the full JID built from the "chatName" value, and result() tolerates a
		// missing record.
		friend = UserDbHelper.getInstance(LApplication.getInstance()).getUser(XmppConnection.getFullUsername(username));
		// load() runs the server query in the background, and result() ignores the returned
		// object, filling the views from the database record instead.
		new XmppLoadThread(this) {

			@Override
			protected Object load() {
				return XmppConnection.getInstance().getUserInfo(username);
			}

			@Override
			protected void result(Object object) {
				if (friend != null){
					// Each view is written only when its field is non-null, so the layout's
					// defaults remain otherwise; mobile fills both the mobile and phone views.
					if (friend.unit_name != null)
						nickNameView.setText(friend.unit_name);
					if (friend.realname != null)
						realView.setText(friend.realname);
					if (friend.fax_number != null)
						faxView.setText(friend.fax_number);
					if (friend.mobile != null)
						mobileView.setText(friend.mobile);
					if (friend.position != null)
						positionView.setText(friend.position);
					if (friend.mobile != null)
						phoneView.setText(friend.mobile);
					// A stored head URL is loaded by ImageLoader; otherwise showHead draws the
					// avatar from the User record.
					if (friend.head != null)
						ImageLoader.getInstance().displayImage(friend.head, headView);
						else
							friend.showHead(headView);
				}


			}
		};
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			finish();
			break;
		case R.id.chatBtn:
			intent.setClass(this, ChatActivity.class);
			// Passes the same name pair this screen received, and finish() keeps the profile out
			// of the back stack.
			intent.putExtra("chatName", username);
            intent.putExtra("realname", realname);
			startActivity(intent);
			finish();
			break;
			default:
				break;
		}
	}


}
