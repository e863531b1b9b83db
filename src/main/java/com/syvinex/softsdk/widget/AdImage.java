/*
 * An image view that, for about half of its instances, shows a bundled asset as its background and
 * resizes itself on every draw. Each instance opens the Recommend screen when a touch ends. The
 * random roll is made once in the constructor and kept in number, so onDraw repeats the same
 * choice for the view's whole life.
 */
package com.syvinex.softsdk.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.syvinex.softsdk.Util;

public class AdImage extends ImageView {
	private Context context;
	private int number = 0;
	private static final int PERCENTAGE = 50;
	public AdImage(Context context) {
		super(context);
		this.context = context;
		// (int)(Math.random()*100) gives 0 to 99; the test number <= 50 passes for 51 of those 100
		// values.
		number = (int) (Math.random()*100);
		if(number <= PERCENTAGE)
        setBackgroundDrawable(new BitmapDrawable(Util.getImageFromAssetsFile(context, "fgsdk_apps.png")));
	}

	public AdImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		number = (int) (Math.random()*100);
		if(number <= PERCENTAGE){
		setWillNotDraw(false);
		setBackgroundDrawable(new BitmapDrawable(Util.getImageFromAssetsFile(context, "fgsdk_apps.png")));
		}
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(number <= PERCENTAGE){
			// A value of 480 or less gives a 70 dp square, and above 480 gives 80 dp.
			if(Util.getDisplay(context) < 480 ){
				getLayoutParams().height = Util.DipToPixels(context,70);
				getLayoutParams().width = Util.DipToPixels(context,70);
			}else if(Util.getDisplay(context) == 480 ){
				getLayoutParams().height = Util.DipToPixels(context,70);
				getLayoutParams().width = Util.DipToPixels(context,70);
			}else if(Util.getDisplay(context) > 480 ){
				getLayoutParams().height = Util.DipToPixels(context,80);
				getLayoutParams().width = Util.DipToPixels(context,80);
			}
		}
		super.onDraw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 一次点击只在抬起时打开一次
		if (event.getAction() == MotionEvent.ACTION_UP) {
        Intent intent = new Intent(context, Recommend.class);
        intent.putExtra("type", "1");
        context.startActivity(intent);
		}
        // Every touch is consumed, so click listeners set from outside never fire.
        return true;
	}
	
}
