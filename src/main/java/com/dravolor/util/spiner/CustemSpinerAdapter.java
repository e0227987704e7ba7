/*
 * Builds each spinner row as a padded TextView showing the item's toString, reusing the view
 * passed in when there is one.
 */
package com.dravolor.util.spiner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravolor.R;

/**
 * 下拉列表适配器，每行显示一项文字，选中项为红色
 */
public class CustemSpinerAdapter extends AbstractSpinerAdapter<CustemObject> {

	public CustemSpinerAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			// Padding is given in dp: at density 2, 12 and 10 become 24 and 20 px.
			float d = mContext.getResources().getDisplayMetrics().density;
			tv = new TextView(mContext);
			tv.setPadding((int) (12 * d), (int) (10 * d), (int) (12 * d), (int) (10 * d));
			tv.setTextSize(15);
		}
		tv.setText(getItem(pos).toString());
		tv.setTextColor(mContext.getResources().getColor(
				pos == mSelectItem ? R.color.color_base : R.color.text_dark));
		return tv;
	}
}
