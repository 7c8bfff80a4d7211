/*
 * ListView for use inside a ScrollView. It can cap its measured height and, once a parent
 * ScrollView is set, keeps that parent from intercepting down and move events so the list scrolls
 * by itself.
 */
package com.example.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * ScrollView中的ListView：列表滑动时父ScrollView不拦截触摸，高度不超过maxHeight。
 */
public class InnerListView extends ListView {
	private ScrollView parentScrollView;
	/**
	 * -1 means no cap; any value of 0 or more caps the height.
	 */
	private int maxHeight = -1;

	public InnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParentScrollView(ScrollView parentScrollView) {
		this.parentScrollView = parentScrollView;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (maxHeight > -1) {
			// AT_MOST lets the list be shorter than maxHeight but never taller: maxHeight 300 with
			// 500 px of rows measures 300.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (parentScrollView != null) {
			// On up or cancel this is false, so the parent can intercept again once the gesture
			// ends.
			boolean down = ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE;
			parentScrollView.requestDisallowInterceptTouchEvent(down);
		}
		return super.onInterceptTouchEvent(ev);
	}
}
