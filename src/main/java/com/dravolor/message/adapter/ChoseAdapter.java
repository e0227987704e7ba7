/*
 * Binds Friend items to msg_chose_item rows: avatar, username, a checkbox from isChose and an
 * optional read-status label. Rows are reused when a recycled convertView is passed in. The label
 * appears only when isRead is true on the adapter.
 */
package com.dravolor.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravolor.R;
import com.dravolor.bean.Friend;
import com.dravolor.util.ViewFactory;

/**
 * 选择联系人列表：头像、名字、是否选中；isRead 为 true 时显示阅读状态
 */
public class ChoseAdapter extends ArrayAdapter<Friend> {
	/**
	 * Public and read on every getView, so changing it takes effect the next time the list
	 * redraws.
	 */
	public boolean isRead;

	public ChoseAdapter(Context context) {
		this(context, false);
	}

	public ChoseAdapter(Context context, boolean isRead) {
		super(context, 0);
		this.isRead = isRead;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.msg_chose_item, parent, false);
		}
		// The name, label and check state are written on every call, so a recycled row never keeps
		// another friend's values.
		Friend f = getItem(position);
		ViewFactory.getImageView((ImageView) convertView.findViewById(R.id.head), f.userHead);
		((TextView) convertView.findViewById(R.id.name)).setText(f.username);
		TextView read = (TextView) convertView.findViewById(R.id.read);
		// Blank when the adapter's flag is off or the friend's isRead is -1; 1 gives "已读" and any
		// other value, such as 0, gives "未读".
		read.setText(!isRead || f.isRead == -1 ? "" : f.isRead == 1 ? "已读" : "未读");
		((CheckBox) convertView.findViewById(R.id.check)).setChecked(f.isChose);
		return convertView;
	}
}
