/*
 * Draws a horizontal divider by stretching the nine-patch asset fgsdk_hline.9.png across the full
 * screen width. Both constructors load the bitmap and display metrics that onDraw later reads.
 */
package com.syvinex.softsdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.syvinex.softsdk.Util;

public class LineImageView extends ImageView {
	private Bitmap bitmap;
	private DisplayMetrics displayMetrics;
	public LineImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// onDraw would otherwise be skipped, and the line would never be painted.
		setWillNotDraw(false);
		bitmap = Util.getImageFromAssetsFile(context, "fgsdk_hline.9.png");
		displayMetrics = context.getResources().getDisplayMetrics();
	}


	public LineImageView(Context context) {
		super(context);
		setWillNotDraw(false);
		bitmap = Util.getImageFromAssetsFile(context, "fgsdk_hline.9.png");
		displayMetrics = context.getResources().getDisplayMetrics();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		// The strip is the full screen width and 2 pixels tall at the view's top, and ignores the
		// view's own size. It is painted before super.onDraw, so any ImageView drawable lands on
		// top of it.
		RectF rectf = new RectF(0, 0, displayMetrics.widthPixels, 2);
		NinePatch np = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
		np.draw(canvas, rectf);
		super.onDraw(canvas);
	}

}
