/*
 * A Gallery that takes a touch gesture from its children once the finger has moved more than
 * OFFSETX pixels horizontally from where it went down.
 */
package com.bratelin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 横向滑动超过一定距离时拦截触摸事件的Gallery
 *
 */
public class ImageGallery extends Gallery {

	private static final int OFFSETX = 50;
	public ImageGallery(Context context, AttributeSet attrSet) {
		super(context, attrSet);
	}
	
	float startX;
	
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		if(ev.getAction()==MotionEvent.ACTION_DOWN){
			startX=ev.getX();
		}else if(Math.abs(startX-ev.getX())>OFFSETX){//滑动距离足够大时拦截
			return true;
		}
        return super.onInterceptTouchEvent(ev);
    }
}
