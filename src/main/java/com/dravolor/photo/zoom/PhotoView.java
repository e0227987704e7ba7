package com.dravolor.photo.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.dravolor.photoview.gestures.GestureDetector;
import com.dravolor.photoview.gestures.OnGestureListener;

/**
 * An ImageView that fits its picture, zooms it (two fingers, or a double tap) up to three
 * times, and pans and flings it when zoomed. At the picture's side a drag goes to the parent
 * pager, so the next page can be swiped in.
 */
public class PhotoView extends ImageView implements OnGestureListener {
	private static final float MAX_SCALE = 3f;
	private final Matrix mBase = new Matrix(), mSupp = new Matrix(), mDraw = new Matrix();
	private final RectF mRect = new RectF();
	private final GestureDetector mDetector;
	private final android.view.GestureDetector mTapDetector;
	private OverScroller mScroller;

	public PhotoView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		mDetector = new ScaleDragDetector(context);
		mDetector.setOnGestureListener(this);
		mTapDetector = new android.view.GestureDetector(context,
				new android.view.GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						onScale(getScale() > 1.01f ? 1 / getScale() : 2, e.getX(), e.getY());
						return true;
					}
				});
	}

	private float getScale() {
		float[] v = new float[9];
		mSupp.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (mSupp != null) {
			mSupp.reset();
			update();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		update();
	}

	/** Fits the picture into the view, centred. */
	private void update() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0)
			return;
		mBase.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		apply();
	}

	/** Shows base + zoom, moved so that the picture covers the view, or is centred where smaller. */
	private void apply() {
		Drawable d = getDrawable();
		if (d == null)
			return;
		mDraw.set(mBase);
		mDraw.postConcat(mSupp);
		mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDraw.mapRect(mRect);
		float dx = fix(mRect.left, mRect.right, getWidth()), dy = fix(mRect.top, mRect.bottom, getHeight());
		mSupp.postTranslate(dx, dy);
		mDraw.postTranslate(dx, dy);
		mRect.offset(dx, dy);
		setImageMatrix(mDraw);
	}

	private static float fix(float start, float end, int size) {
		if (end - start <= size)
			return (size - end - start) / 2;
		if (start > 0)
			return -start;
		return end < size ? size - end : 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			if (mScroller != null)
				mScroller.forceFinished(true);
		}
		mTapDetector.onTouchEvent(ev);
		mDetector.onTouchEvent(ev);
		return true;
	}

	@Override
	public void onDrag(float dx, float dy) {
		if (mDetector.isScaling())
			return;
		mSupp.postTranslate(dx, dy);
		apply();
		if (getParent() != null && (dx > 0 && mRect.left >= 0 || dx < 0 && mRect.right <= getWidth()))
			getParent().requestDisallowInterceptTouchEvent(false);
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		final OverScroller scroller = mScroller = new OverScroller(getContext());
		scroller.fling(0, 0, (int) velocityX, (int) velocityY, (int) Math.min(0, getWidth() - mRect.right),
				(int) Math.max(0, -mRect.left), (int) Math.min(0, getHeight() - mRect.bottom),
				(int) Math.max(0, -mRect.top));
		SDK16.postOnAnimation(this, new Runnable() {
			private int lastX, lastY;

			@Override
			public void run() {
				if (!scroller.computeScrollOffset())
					return;
				mSupp.postTranslate(scroller.getCurrX() - lastX, scroller.getCurrY() - lastY);
				lastX = scroller.getCurrX();
				lastY = scroller.getCurrY();
				apply();
				SDK16.postOnAnimation(PhotoView.this, this);
			}
		});
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		float s = getScale();
		if (s * scaleFactor > MAX_SCALE)
			scaleFactor = MAX_SCALE / s;
		else if (s * scaleFactor < 1)
			scaleFactor = 1 / s;
		mSupp.postScale(scaleFactor, scaleFactor, focusX, focusY);
		apply();
	}

	/** Turns touches into drags (past the touch slop), flings and pinches. */
	private static class ScaleDragDetector implements GestureDetector, ScaleGestureDetector.OnScaleGestureListener {
		private final ScaleGestureDetector mScale;
		private final float mTouchSlop, mMinFling;
		private OnGestureListener mListener;
		private VelocityTracker mVelocity;
		private float mLastX, mLastY;
		private int mPointers;
		private boolean mDragging;

		ScaleDragDetector(Context context) {
			mScale = new ScaleGestureDetector(context, this);
			ViewConfiguration vc = ViewConfiguration.get(context);
			mTouchSlop = vc.getScaledTouchSlop();
			mMinFling = vc.getScaledMinimumFlingVelocity();
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			mScale.onTouchEvent(ev);
			float x = ev.getX(), y = ev.getY();
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mVelocity = VelocityTracker.obtain();
				mVelocity.addMovement(ev);
				mLastX = x;
				mLastY = y;
				mPointers = 1;
				mDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mVelocity == null)
					break;
				if (ev.getPointerCount() != mPointers) {
					// a finger came or went: go on from where the first one is now
					mPointers = ev.getPointerCount();
					mLastX = x;
					mLastY = y;
				}
				float dx = x - mLastX, dy = y - mLastY;
				if (!mDragging)
					mDragging = Math.hypot(dx, dy) >= mTouchSlop;
				if (mDragging) {
					mListener.onDrag(dx, dy);
					mLastX = x;
					mLastY = y;
					mVelocity.addMovement(ev);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mDragging && mVelocity != null) {
					mVelocity.addMovement(ev);
					mVelocity.computeCurrentVelocity(1000);
					float vx = mVelocity.getXVelocity(), vy = mVelocity.getYVelocity();
					if (Math.max(Math.abs(vx), Math.abs(vy)) >= mMinFling)
						mListener.onFling(mLastX, mLastY, vx, vy);
				}
				// fall through
			case MotionEvent.ACTION_CANCEL:
				if (mVelocity != null) {
					mVelocity.recycle();
					mVelocity = null;
				}
			}
			return true;
		}

		@Override
		public boolean isScaling() {
			return mScale.isInProgress();
		}

		@Override
		public void setOnGestureListener(OnGestureListener listener) {
			mListener = listener;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			mListener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}
	}
}
