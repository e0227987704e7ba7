/*
 * Base adapter for two-line lists. getView inflates msg_chat_item or reuses the given row, finds
 * its chatFrom and chatBody text views, and passes them with the item and the row to the
 * subclass's bind. The chat, conversation and room lists each supply their own bind.
 */
package com.dravolor.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dravolor.R;

/**
 * 两行列表(消息, 会话, 群组)的适配器, 行布局 msg_chat_item
 */
public abstract class MsgAdapter<T> extends ArrayAdapter<T> {

	public MsgAdapter(Context context) {
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.msg_chat_item, parent, false);
		bind(getItem(position), (TextView) convertView.findViewById(R.id.chatFrom),
				(TextView) convertView.findViewById(R.id.chatBody), convertView);
		return convertView;
	}

	/**
	 * Called for every row, recycled ones included, so an implementation must set every view it
	 * touches, or stale values from an earlier item remain.
	 */
	protected abstract void bind(T item, TextView fromView, TextView bodyView, View row);
}
