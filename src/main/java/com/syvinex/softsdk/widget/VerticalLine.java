/*
 * Image view that first paints the vline nine-patch from assets, stretched over its full bounds,
 * then lets ImageView draw any image set on it on top.
 */
package com.syvinex.softsdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.syvinex.softsdk.Util;

/**
 * 竖线
 */
public class VerticalLine extends ImageView {

	Bitmap bitmap;

	public VerticalLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Ensures onDraw is called so the nine-patch gets painted.
		setWillNotDraw(false);
		this.bitmap = Util.getImageFromAssetsFile(context,
				"fgsdk_vline.9.png");
	}

	public VerticalLine(Context context) {
		super(context);
		setWillNotDraw(false);
		this.bitmap = Util.getImageFromAssetsFile(context,
				"fgsdk_vline.9.png");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		RectF rectf = new RectF(0, 0, getWidth(), getHeight());
		// A new NinePatch is built from the cached bitmap's chunk on every draw.
		NinePatch np = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
		np.draw(canvas, rectf);
		super.onDraw(canvas);
	}
}
