package com.dravolor.swipyrefreshlayoutdome.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dravolor.R;

/**
 * Holds one scrolling child (a list). Pulling it down at its top calls onRefresh with the first
 * index; pulling it up at its bottom calls onLoad with the next index. app:srl_direction limits
 * the pulls (top, bottom, both; default both). A spinner shows until setRefreshing(false).
 */
public class SwipyRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		void onRefresh(int index);

		void onLoad(int index);
	}

	private final SwipyRefreshLayoutDirection mDirection;
	private final int mTouchSlop, mTrigger;
	private ProgressBar mProgress;
	private OnRefreshListener mListener;
	private SwipyRefreshLayoutDirection mPulling;
	private boolean mRefreshing;
	private int mFirstIndex, mIndex;
	private float mDownY;

	public SwipyRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipyRefreshLayout);
		mDirection = SwipyRefreshLayoutDirection.getFromInt(a.getInt(R.styleable.SwipyRefreshLayout_srl_direction, 2));
		a.recycle();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTrigger = (int) (64 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mProgress = new ProgressBar(getContext());
		mProgress.setVisibility(GONE);
		addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL));
	}

	public void setFirstIndex(int index) {
		mFirstIndex = mIndex = index;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
		mProgress.setVisibility(refreshing ? VISIBLE : GONE);
	}

	/** Decides on a move whether the gesture is a pull this layout takes over. */
	private boolean track(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mPulling = null;
		} else if (mPulling == null && !mRefreshing && mListener != null
				&& ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float dy = ev.getY() - mDownY;
			View target = getChildAt(0);
			if (dy > mTouchSlop && mDirection != SwipyRefreshLayoutDirection.BOTTOM && !target.canScrollVertically(-1))
				mPulling = SwipyRefreshLayoutDirection.TOP;
			else if (dy < -mTouchSlop && mDirection != SwipyRefreshLayoutDirection.TOP && !target.canScrollVertically(1))
				mPulling = SwipyRefreshLayoutDirection.BOTTOM;
		}
		return mPulling != null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!track(ev))
			return ev.getActionMasked() == MotionEvent.ACTION_DOWN;
		float dy = ev.getY() - mDownY;
		View target = getChildAt(0);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			target.setTranslationY(dy / 2);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			target.setTranslationY(0);
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) / 2 > mTrigger) {
				boolean top = mPulling == SwipyRefreshLayoutDirection.TOP;
				((LayoutParams) mProgress.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL
						| (top ? Gravity.TOP : Gravity.BOTTOM);
				mProgress.requestLayout();
				setRefreshing(true);
				if (top)
					mListener.onRefresh(mIndex = mFirstIndex);
				else
					mListener.onLoad(++mIndex);
			}
			mPulling = null;
		}
		return true;
	}
}
