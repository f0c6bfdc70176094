/*
 * Stand-in for the flip-view library's FlipViewController (not served): a plain view that shows
 * one page of its adapter at a time and moves to the next or previous page on a horizontal swipe,
 * with no flip animation. Only what the app calls.
 */
package com.aphidmobile.flip;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class FlipViewController extends FrameLayout {

	public static final int HORIZONTAL = 1;

	public interface ViewFlipListener {
		void onViewFlipped(View view, int position);
	}

	private Adapter adapter;
	private ViewFlipListener listener;
	private int position;
	private float downX;
	private final int touchSlop;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			showPage(position);
		}
	};

	/**
	 * flipOrientation is ignored, and this stub only pages on horizontal swipes, while the
	 * library's controller also flips vertically.
	 */
	public FlipViewController(Context context, int flipOrientation) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		showPage(0);
	}

	public void setOnViewFlipListener(ViewFlipListener listener) {
		this.listener = listener;
	}

	/**
	 * Both lifecycle calls are empty here, whereas the library's controller resumes and pauses its
	 * OpenGL surface view in them.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	private View showPage(int index) {
		View convertView = getChildCount() > 0 ? getChildAt(0) : null;
		removeAllViews();
		if (adapter == null || adapter.getCount() == 0) {
			return null;
		}
		position = Math.max(0, Math.min(index, adapter.getCount() - 1));
		View page = adapter.getView(position, convertView, this);
		addView(page);
		return page;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
		}
		return event.getActionMasked() == MotionEvent.ACTION_MOVE
				&& Math.abs(event.getX() - downX) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP && adapter != null) {
			float dx = event.getX() - downX;
			int next = dx < -touchSlop ? position + 1 : dx > touchSlop ? position - 1 : position;
			if (next != position && next >= 0 && next < adapter.getCount()) {
				View page = showPage(next);
				if (listener != null) {
					listener.onViewFlipped(page, next);
				}
			}
		}
		return true;
	}
}
