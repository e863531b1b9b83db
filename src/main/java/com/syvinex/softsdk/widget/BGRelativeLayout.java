/*
 * A RelativeLayout that stretches the nine-patch asset fgsdk_bg.9.png over its full bounds before
 * drawing anything else; both activities in this package use it as their root view.
 */
package com.syvinex.softsdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.syvinex.softsdk.Util;

public class BGRelativeLayout extends RelativeLayout {
    Bitmap bitmap;

    public BGRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default, and clearing this flag lets the nine-patch be
        // painted.
        setWillNotDraw(false);
        bitmap = Util.getImageFromAssetsFile(context, "fgsdk_bg.9.png");
    }

    public BGRelativeLayout(Context context) {
        super(context);
        setWillNotDraw(false);
        bitmap = Util.getImageFromAssetsFile(context, "fgsdk_bg.9.png");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF rectf = new RectF(0,0,getWidth(),getHeight());
        // Rebuilt on every draw from the bitmap's own chunk, so the stretch areas follow the
        // asset.
        NinePatch np = new NinePatch(bitmap,bitmap.getNinePatchChunk(),null);
        np.draw(canvas, rectf);
        super.onDraw(canvas);
    }
}
