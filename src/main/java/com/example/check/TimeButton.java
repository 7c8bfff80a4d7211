/*
 * Button that runs an outside click listener and then, when a length is set, disables itself and
 * counts down in whole seconds through a Handler. The constructor installs the button as its own
 * listener, and the overridden setOnClickListener only stores the caller's listener. As a result
 * the page's handler always runs first, and the countdown runs after it.
 */
package com.example.check;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * 倒计时按钮：点击时先执行页面自己的监听，再按setLenght设定的毫秒数倒计时；
 * 倒计时中不可点击，显示剩余秒数+textAfter，结束后显示textBefore。长度为0时不倒计时。
 */
public class TimeButton extends Button implements View.OnClickListener {
	/**
	 * Countdown length in milliseconds; 0 leaves this a plain button.
	 */
	private long lenght;
	private long remaining;
	private String textAfter = "";
	private String textBefore = "";
	private OnClickListener mOnClickListener;
	private final Handler handler = new Handler();
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Each tick removes 1000 ms: a length of 60000 shows 60, then 59 one second later, and
			// re-enables the button when remaining reaches 0.
			remaining -= 1000;
			if (remaining <= 0) {
				setEnabled(true);
				setText(textBefore);
			} else {
				setText(remaining / 1000 + textAfter);
				handler.postDelayed(this, 1000);
			}
		}
	};

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Calls the super method directly so the override below does not capture this class as the
		// outside listener.
		super.setOnClickListener(this);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		mOnClickListener = l;
	}

	@Override
	public void onClick(View v) {
		if (mOnClickListener != null) {
			mOnClickListener.onClick(v);
		}
		if (lenght > 0) {
			remaining = lenght;
			setEnabled(false);
			setText(remaining / 1000 + textAfter);
			// The button is disabled, so no second countdown can start while this one runs.
			handler.postDelayed(tick, 1000);
		}
	}

	public TimeButton setTextAfter(String text) {
		textAfter = text;
		return this;
	}

	public TimeButton setTextBefore(String text) {
		textBefore = text;
		setText(textBefore);
		return this;
	}

	public TimeButton setLenght(long lenght) {
		this.lenght = lenght;
		return this;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops the pending tick so the Handler stops updating a detached view.
		handler.removeCallbacks(tick);
		super.onDetachedFromWindow();
	}
}
