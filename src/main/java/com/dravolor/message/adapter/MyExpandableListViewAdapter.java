/*
 * Two-level list of Friend rows. group_list holds the groups, and item_list at the same index
 * holds that group's children. Every group needs an entry in item_list, because the child count
 * and child lookups index item_list by group position. Group and child rows share getRow and the
 * msg_contact_item layout, differing only in left indent. The layout's addView serves as the
 * read-status label. Ids are plain positions and hasStableIds is false.
 */
package com.dravolor.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravolor.R;
import com.dravolor.bean.Friend;
import com.dravolor.util.ViewFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读人列表: 组为领导, 子项为其转发的人; 显示姓名, 头像和阅读状态
 */
public class MyExpandableListViewAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * Public and filled from outside; item_list must stay index-aligned with this list.
	 */
	public List<Friend> group_list = new ArrayList<Friend>();
	public List<List<Friend>> item_list = new ArrayList<List<Friend>>();

	public MyExpandableListViewAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getGroupCount() {
		return group_list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return item_list.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group_list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return item_list.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return getRow(group_list.get(groupPosition), convertView, parent, 36);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return getRow(item_list.get(groupPosition).get(childPosition), convertView, parent, 72);
	}

	/**
	 * Uses nickname when it is non-empty, otherwise username. The label shows "已读" for isRead 1,
	 * "未读" for 0, and is blank for anything else.
	 */
	private View getRow(Friend f, View row, ViewGroup parent, int paddingLeftDp) {
		if (row == null)
			row = LayoutInflater.from(context).inflate(R.layout.msg_contact_item, parent, false);
		// Converts dp to pixels: 36 dp at density 2.0 gives 72 px for groups and 144 px for
		// children. Top and bottom padding become 0 and the right padding is kept.
		row.setPadding((int) (paddingLeftDp * context.getResources().getDisplayMetrics().density), 0,
				row.getPaddingRight(), 0);
		((TextView) row.findViewById(R.id.nameView)).setText(TextUtils.isEmpty(f.nickname) ? f.username : f.nickname);
		ImageView head = (ImageView) row.findViewById(R.id.headView);
		// An empty head URL sets the placeholder explicitly, so a reused row does not keep another
		// friend's avatar.
		if (TextUtils.isEmpty(f.userHead))
			head.setImageResource(R.drawable.empty_photo);
		else
			ViewFactory.getImageView(head, f.userHead);
		((TextView) row.findViewById(R.id.addView)).setText(f.isRead == 1 ? "已读" : f.isRead == 0 ? "未读" : "");
		return row;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
