/*
 * A Gallery that advances by itself every five seconds while its window is visible and takes drag
 * gestures away from its parents. The runnable, posted on the view's own Handler, moves one item
 * right or jumps to item 0 when the public position equals the last adapter index, then reposts
 * itself. Visibility changes start and stop this loop. Each fling pages exactly one item through a
 * key event, and spacing is forced to zero.
 */
package com.syvinex.softsdk.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

public class AdGallery extends Gallery{
	
	private MotionEvent downEvent;
	/**
	 * The owner writes this from its selection listener; the runnable compares it with the last
	 * adapter index to decide when to wrap.
	 */
	public int position = 0;
	private static final long delayMillis = 5000;
	Handler handler = new Handler();
	Runnable runnable = new Runnable() { 
		public void run() {
				int count = getCount();
			try {
			    	if(count > 0){
			    		// With an adapter that reports Integer.MAX_VALUE items, this wrap happens
			    		// only at the very end of that range.
			    		if(position == getAdapter().getCount() - 1){
				    		setSelection(0); 
				    	}else{
				    		onScroll(null, null, 1.0f, 0.0f); 
			    			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null); // 向右翻页
				    	}
			    		handler.postDelayed(this, delayMillis); 
			    	}
		    } catch (Exception e) {  
		    	// Any failure, such as having no adapter, stops the loop until the window becomes
		    	// visible again.
		    	handler.removeCallbacks(runnable);  
		    }
		}
	};
	
	
	public AdGallery(Context context) {
		super(context);
		setFadingEdgeLength(0);
	}

	public AdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFadingEdgeLength(0);
	}

	public AdGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFadingEdgeLength(0);
	}
	
	

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;
		// Stops parent views such as scroll containers from intercepting the gesture while the
		// gallery handles it.
		getParent().requestDisallowInterceptTouchEvent(true);
		intercept = super.onInterceptTouchEvent(ev);
		// 移动超过阈值时拦截触摸事件
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// A copy is kept because the framework recycles the original event; later moves are
			// measured against this copy.
			downEvent = MotionEvent.obtain(ev);
			super.onTouchEvent(ev);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			if (Math.abs(ev.getX() - downEvent.getX()) > 20F || Math.abs( ev.getY() - downEvent.getY()) > 20F)
				intercept = true;
		}
		return intercept;
	}
	
	@Override
	public void setSpacing(int spacing) {
		super.setSpacing(0);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
        int kEvent;
        // A finger moving left to right, with e2 to the right of e1, selects the previous item. If
        // either event is null, the fling goes right.
        if (isScrollingLeft(e1, e2)) { 
            kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {  //向右翻页
            kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        onKeyDown(kEvent, null);
        return true;
    }
	
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
        return e1 != null && e2 != null && e2.getX() > e1.getX();
    }
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		switch (visibility) {
            case View.VISIBLE:
                handler.removeCallbacks(runnable); 
                // Removing the callback before posting keeps a single pending tick even if VISIBLE
                // is reported several times.
                handler.postDelayed(runnable, delayMillis); 
                break;
            case View.GONE:
                handler.removeCallbacks(runnable);
                break;
            // INVISIBLE leaves the loop running.
            default:
                break;
        }
	 }
	
	
	
}
