/*
 * Moves the incoming page on each frame of pushPage's shadow animator. The float falls from half
 * the screen width to 0 and is applied as a negative offset for ANIM_OUT_LEFT and a positive one
 * for ANIM_OUT_RIGHT. Other directions leave the page unmoved.
 */
package com.jalvanex.qiyubrowser.core;

import android.animation.ValueAnimator;
import android.view.View;

class SlideUpdateListener implements ValueAnimator.AnimatorUpdateListener{
	final BrowserWindow window;
	final int direction;
	final View view;
	SlideUpdateListener(BrowserWindow window, int direction, View view) {
		this.window=window;
		this.direction=direction;
		this.view=view;
	}
	public void onAnimationUpdate(ValueAnimator animation) {
float value = ((Float) animation.getAnimatedValue()).floatValue();
			
			if(direction == BrowserWindow.ANIM_OUT_LEFT){
				view.setTranslationX(-value);
			} else if (direction == BrowserWindow.ANIM_OUT_RIGHT){
				view.setTranslationX(value);
			}
			
	}

}
