/*
 * Draws a SmartImageView's image clipped to a circle: each onDraw resets one reused Path to a
 * circle inside the current bounds and clips the canvas to it while the superclass draws.
 */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * 圆形图片：SmartImageView 的图片裁成圆形显示（头像、红点）
 */
public class CircleSmartImageView extends SmartImageView {
	private final Path path = new Path();

	public CircleSmartImageView(Context context) {
		super(context);
	}

	public CircleSmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleSmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		path.reset();
		// The radius is half the shorter side, so a 100 by 60 view gets a circle of radius 30
		// centred at (50, 30).
		path.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		// The save and restore pair limits the clip to this one draw pass.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
