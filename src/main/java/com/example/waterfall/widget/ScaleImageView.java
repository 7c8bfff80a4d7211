/*
 * ImageView for waterfall items; it adds only the XML inflation constructor and has no behaviour
 * of its own.
 */
package com.example.waterfall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 瀑布流中的图片。
 */
public class ScaleImageView extends ImageView {

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
