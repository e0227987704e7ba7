/*
 * Binds Friend items to msg_contact_item rows: name with optional remark, avatar or placeholder,
 * and an "add" view. The add view's visibility follows the adapter-wide isAdd flag. Recycled rows
 * are reused when a convertView is passed in.
 */
package com.dravolor.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravolor.R;
import com.dravolor.bean.Friend;
import com.dravolor.util.ViewFactory;

/**
 * 联系人列表适配器
 */
public class ContactsAdapter extends ArrayAdapter<Friend> {
	/** rows offer "添加" (search results) */
	public boolean isAdd = false;

	public ContactsAdapter(Context context) {
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.msg_contact_item, parent, false);
		Friend f = getItem(position);
		String name = f.username;
		// A non-empty remark is appended in parentheses; for example, username "u1" with remark
		// "r" shows "u1(r)".
		if (!TextUtils.isEmpty(f.remark))
			name += "(" + f.remark + ")";
		((TextView) convertView.findViewById(R.id.nameView)).setText(name);
		ImageView head = (ImageView) convertView.findViewById(R.id.headView);
		// An empty head URL sets the placeholder explicitly, which also replaces the image a
		// recycled row was still showing.
		if (TextUtils.isEmpty(f.userHead))
			head.setImageResource(R.drawable.empty_photo);
		else
			ViewFactory.getImageView(head, f.userHead);
		// isAdd applies to every row at once, not per friend.
		convertView.findViewById(R.id.addView).setVisibility(isAdd ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
