/*
 * ImageView that draws its bitmap clipped to a centred circle, with an optional ring around it.
 * The border width and colour come from the CircleImageView styleable and default to 0 and white.
 * Drawables that are not bitmaps, and views with a zero size, fall back to normal ImageView
 * drawing.
 */
package com.example.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.example.laixuan.R;

/**
 * 圆形图片，可带边框（border_width、border_color）。
 */
public class CircleImg extends ImageView {
	private int mBorderWidth;
	private int mBorderColor;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImg(Context context) {
		this(context, null);
	}

	public CircleImg(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The typed array is recycled right after the two reads, as TypedArray requires.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (!(drawable instanceof BitmapDrawable) || getWidth() == 0 || getHeight() == 0) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		// Half the shorter side: a 100x80 view gets radius 40.
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		// The bitmap is stretched to the full view size, ignoring aspect ratio, and a new scaled
		// copy is made on every draw.
		BitmapShader shader = new BitmapShader(Bitmap.createScaledBitmap(bitmap, getWidth(), getHeight(), true),
				Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setShader(shader);
		// The image circle is shrunk by the border width so the ring can sit outside it: radius 40
		// with border 4 gives an image radius of 36.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - mBorderWidth, mPaint);
		if (mBorderWidth > 0) {
			// The shader is cleared so the stroke is drawn in the plain border colour.
			mPaint.setShader(null);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(mBorderWidth);
			mPaint.setColor(mBorderColor);
			// A stroke is centred on its path, so radius 40 - 4/2 = 38 with width 4 covers 36 to
			// 40, filling the gap without leaving the view.
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - mBorderWidth / 2f, mPaint);
		}
	}
}
