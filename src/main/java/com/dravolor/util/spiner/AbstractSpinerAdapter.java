/*
 * Serves as the base adapter for a drop-down list. refreshData swaps in a new list and selected
 * index and notifies the view. The count and items come from that list, and each row's id is its
 * position. Subclasses supply getView.
 */
package com.dravolor.util.spiner;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉列表适配器基类
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

	public interface IOnItemSelectListener {
		void onItemClick(int pos);
	}

	protected Context mContext;
	protected List<T> mObjects = new ArrayList<T>();
	protected int mSelectItem = 0;

	public AbstractSpinerAdapter(Context context) {
		mContext = context;
	}

	public void refreshData(List<T> objects, int selIndex) {
		// The list is kept by reference, not copied, so later changes to it show after the next
		// notify.
		mObjects = objects;
		mSelectItem = selIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public T getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
}
